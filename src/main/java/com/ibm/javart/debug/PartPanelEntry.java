/*
 * Holds one parsed panel row: its key, a part mapping, and a bypass flag, all fixed at
 * construction.
 */
package com.ibm.javart.debug;

import java.io.Serializable;

public abstract class PartPanelEntry implements Serializable {

	private static final long serialVersionUID = 70L;

	private final boolean bypassSource;
	private final String partMapping;
	private final String key;

	protected PartPanelEntry(String isSource, String key, String partMapping) {
		// Blank or whitespace-only mappings are stored as null, so callers test only for null.
		if (partMapping == null || partMapping.trim().length() <= 0) {
			this.partMapping = null;
		} else {
			this.partMapping = partMapping;
		}

		this.key = key;

		// The flag is set only for a non-null value other than "source" in any case; a null value
		// leaves it false.
		bypassSource = isSource != null && !isSource.equalsIgnoreCase("source");
	}

	public boolean bypassSource() {
		return bypassSource;
	}

	public String getPartMapping() {
		return partMapping;
	}

	public String getKey() {
		return key;
	}
}
