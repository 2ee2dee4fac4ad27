package com.ibm.javart.arrays;

import com.ibm.javart.JavartException;
import com.ibm.javart.LimitedStringItem;
import com.ibm.javart.StringItem;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.resources.Program;

/** An array of STRING items. */
public class StringArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public StringArray(String name, Program program, int size, int initialMaxSize, int maxSize, int nullStatus,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, nullStatus, signature);
	}

	/** A STRING item, or a LimitedStringItem when the element signature has a length ("S10;"). */
	public Object makeNewElement(Program program) {
		int limit = elementLength();
		return limit > 0 ? new LimitedStringItem(name, nullStatus, limit, elementSignature())
				: new StringItem(name, nullStatus, elementSignature());
	}

	/** Adds a new last element holding a copy of the value. */
	public void appendElement(Program program, Object value) throws JavartException {
		appendObject(program, Assign.run(program, makeNewElement(program), value));
	}
}
