package com.ibm.javart.debug;

import com.ibm.javart.Storage;

import java.util.Map;

/**
 * An overlay (fixed) record built by the debugger's interpreter, whose fields pages reach as a Map
 * by "[i[,j...]|]NAME" keys. The implementation is an OverlayContainer.
 */
public interface IRuntimeOverlayContainer extends Map, DebugContainer {

	/** The number of public fields, in the order they were added. */
	int publicFieldSize();

	/** The public field at position i (0-based). */
	Storage publicField(int i);

	/** True for a field shown as a Boolean (a check box) on a page. */
	boolean isForBoolean(Object field);

	/** True for a redefinition of a structured record that has no children of its own. */
	boolean isChildlessRedefine(Object field);

	/** True for a field whose text is kept in visual bidi order. */
	boolean isVisualBidi(Object field);
}
