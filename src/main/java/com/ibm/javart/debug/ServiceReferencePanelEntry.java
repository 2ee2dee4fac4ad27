/*
 * Panel entry that adds nothing; it passes the source flag, key and mapping straight to
 * PartPanelEntry.
 */
package com.ibm.javart.debug;

public class ServiceReferencePanelEntry extends PartPanelEntry {

	private static final long serialVersionUID = 70L;

	public ServiceReferencePanelEntry(String isSource, String key,
			String partMapping) {
		super(isSource, key, partMapping);
	}
}
