/*
 * Panel whose rows hold three comma-separated fields, in order a source flag, a key and a part
 * mapping. Each row becomes a ServiceReferencePanelEntry.
 */
package com.ibm.javart.debug;

import com.ibm.egl.icu.util.StringTokenizer;

public class ServiceReferencePanel extends PartPanel {

	private static final long serialVersionUID = 70L;

	public ServiceReferencePanel(String data) {
		super(data);
	}

	protected PartPanelEntry parseEntry(StringTokenizer infoTokenizer) {
		String isSource = infoTokenizer.nextToken();
		String key = infoTokenizer.nextToken();
		// Tokens after the third one in a row are never read.
		String partMapping = infoTokenizer.nextToken();

		return new ServiceReferencePanelEntry(isSource, key, partMapping);
	}
}
