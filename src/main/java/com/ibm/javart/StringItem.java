package com.ibm.javart;

import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

/**
 * A STRING field of unlimited length held in the object.
 */
public class StringItem extends StringValue {

	private static final long serialVersionUID = 70L;

	private String value = "";

	public StringItem(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	@Override
	public int getValueType() {
		return 21;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value == null ? "" : value;
	}

	@Override
	public String toConcatString(Program program) {
		return value;
	}

	/** A copy of the characters from begin to end, 1-based and inclusive. */
	@Override
	public StringValue substringItem(Program program, int begin, int end) throws JavartException {
		JavartUtil.checkSubstringIndices(program, begin, end, value.length());
		StringItem sub = new StringItem(name, -2, signature);
		sub.setValue(value.substring(begin - 1, end));
		return sub;
	}
}
