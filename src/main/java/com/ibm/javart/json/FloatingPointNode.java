/*
 * A JSON number node for floating-point values, built from text or from float and double values
 * and read back as a Double.
 */
package com.ibm.javart.json;

import com.ibm.javart.JavartException;

public class FloatingPointNode extends NumberNode {
	Double doubleValue;
	
	public FloatingPointNode(String value) {
		super(value);
	}

	/**
	 * Float.toString keeps float precision, e.g. 1.5f is stored as "1.5".
	 */
	public FloatingPointNode(float value) {
		super(Float.toString(value));
	}
	
	public FloatingPointNode(double value) {
		super(Double.toString(value));
	}
	
	public FloatingPointNode(Float value) {
		super(value.toString());
	}
	
	public FloatingPointNode(Double value) {
		super(value.toString());
	}

	/**
	 * Parses getStringValue() on the first call and caches the boxed result; unparsable text
	 * throws NumberFormatException.
	 */
	public Double getDoubleValue() {
		if (doubleValue == null)
			doubleValue = new Double(getStringValue());
		return doubleValue;
	}

	public void accept(JsonVisitor visitor) throws JavartException {
		if (visitor.visit(this))
			visitChildren(visitor);
		visitor.endVisit(this);
	}

	public void visitChildren(JsonVisitor visitor) {
	}
}
