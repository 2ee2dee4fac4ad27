package com.ibm.javart;

/**
 * A second INTERVAL field held in the object; it starts as zero.
 */
public class SecondIntervalItem extends SecondIntervalValue {

	private static final long serialVersionUID = 70L;

	public SecondIntervalItem(String name, int nullStatus, int dayDigits, int hourDigits, int minuteDigits,
			int secondDigits, int fractionDigits, String signature) {
		super(name, nullStatus, dayDigits, hourDigits, minuteDigits, secondDigits, fractionDigits, signature);
		bytes = emptyBytes();
	}
}
