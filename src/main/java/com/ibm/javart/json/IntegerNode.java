/*
 * A JSON number node for whole numbers. Its constructors take primitives, wrappers or BigInteger
 * and store the decimal text, which getBigIntegerValue parses back.
 */
package com.ibm.javart.json;

import com.ibm.javart.JavartException;

import java.math.BigInteger;

public class IntegerNode extends NumberNode {
	BigInteger bigIntegerValue;
	
	public IntegerNode(String value) {
		super(value);
	}

	/**
	 * Every constructor stores plain decimal text, e.g. -42 becomes "-42".
	 */
	public IntegerNode(int value) {
		super(Integer.toString(value));
	}
	
	public IntegerNode(short value) {
		super(Short.toString(value));
	}

	public IntegerNode(long value) {
		super(Long.toString(value));
	}
	
	public IntegerNode(Integer value) {
		super(value.toString());
	}
	
	public IntegerNode(Short value) {
		super(value.toString());
	}
	
	public IntegerNode(Long value) {
		super(value.toString());
	}
	
	public IntegerNode(BigInteger value) {
		super(value.toString());
	}

	/**
	 * BigInteger keeps any length of digits, so values beyond long parse without overflow; the
	 * result is parsed once and cached.
	 */
	public BigInteger getBigIntegerValue() {
		if (bigIntegerValue == null)
			bigIntegerValue = new BigInteger(getStringValue());
		return bigIntegerValue;
	}

	public void accept(JsonVisitor visitor) throws JavartException {
		if (visitor.visit(this))
			visitChildren(visitor);
		visitor.endVisit(this);
	}

	public void visitChildren(JsonVisitor visitor) {
	}
}
