/*
 * A DynamicArray of UNICODE(n) items: the constructor passes everything to the superclass, and
 * makeNewElement builds each element with the array's element length.
 */
package com.ibm.javart.arrays;

import com.ibm.javart.UnicodeItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/** An array of UNICODE(n) items. */
public class UnicodeArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public UnicodeArray(String name, Program program, int size, int initialMaxSize, int maxSize, int nullStatus,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, nullStatus, signature);
	}

	public Object makeNewElement(Program program) {
		// StringArray treats an elementLength() of 0 or less as having no length; here the value
		// is passed on as it is.
		return new UnicodeItem(name, nullStatus, elementLength(), elementSignature());
	}
}
