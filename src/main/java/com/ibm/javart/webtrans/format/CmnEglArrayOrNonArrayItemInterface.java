package com.ibm.javart.webtrans.format;

import com.ibm.javart.JavartException;
import com.ibm.javart.Value;
import com.ibm.javart.resources.Program;

import java.io.Serializable;

/**
 * The field of a web-transaction UI record as the item formats see it: an array field, or a
 * single field taken as an array of one element. Every per-element member takes the 0-based
 * index of the element.
 */
public interface CmnEglArrayOrNonArrayItemInterface extends Serializable {

	/** The program of the record that holds the field. */
	Program getProgram();

	/** Throws EGL0144E when the index is not the index of an element. */
	void checkIndex(int index) throws JavartException;

	/** The text of the element. */
	String toString(int index) throws JavartException;

	/** Assigns the text to the element, converted to its type. */
	void setInputValue(int index, String string) throws JavartException;

	/** The number of elements. */
	int getOccurs();

	String name();

	boolean isDbcsItem();

	boolean isCharItem();

	/** The numeric value of the element as an int, 0 for other types. */
	int intValue(int index);

	void setModified(int index, boolean isModified);

	void setSelected(int index, boolean selected);

	boolean isSelected(int index);

	Value elementAt(int idx);

	/** The decimal places of a numeric field, 0 for other types. */
	int getDecimals();
}
