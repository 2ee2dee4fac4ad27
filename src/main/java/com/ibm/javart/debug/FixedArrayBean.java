package com.ibm.javart.debug;

import com.ibm.javart.OverlayContainer;

/**
 * Under the old resolution, one element of an array of structured records in a record that the
 * debugger's interpreter built: its nested fields are reached by name as a Map, "index|ARRAY.FIELD"
 * in the record. The record must be an IRuntimeOverlayContainer.
 */
public class FixedArrayBean extends StructuredItemBean {

	public FixedArrayBean(OverlayContainer container, String arrayName, int index) {
		super((IRuntimeOverlayContainer)container, arrayName, index);
	}
}
