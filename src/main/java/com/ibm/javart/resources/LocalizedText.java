package com.ibm.javart.resources;

import java.io.Serializable;

/**
 * Locale-dependent settings of a run unit: the long date masks of the system date formats,
 * from properties vgj.datemask.gregorian.long and vgj.datemask.julian.long.
 */
public class LocalizedText implements Serializable {

	private static final long serialVersionUID = 70L;

	private final String longGregorianDateMask;
	private final String longJulianDateMask;

	public LocalizedText(JavartProperties properties) {
		longGregorianDateMask = properties.get("vgj.datemask.gregorian.long", "MM/dd/yyyy");
		longJulianDateMask = properties.get("vgj.datemask.julian.long", "yyyy/DDD");
	}

	public String getLongGregorianDateMask() {
		return longGregorianDateMask;
	}

	public String getLongJulianDateMask() {
		return longJulianDateMask;
	}
}
