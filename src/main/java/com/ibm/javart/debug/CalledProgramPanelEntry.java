/*
 * Panel entry for a called program; its constructor passes all three strings unchanged to
 * PartPanelEntry.
 */
package com.ibm.javart.debug;

public class CalledProgramPanelEntry extends PartPanelEntry {
	/** serialVersionUID */
    private static final long serialVersionUID = 70L;

    CalledProgramPanelEntry(String isSource, String key, String partMapping) {
		super(isSource, key, partMapping);
	}
}
