package com.ibm.javart.json;

/**
 * A JSON number, kept as its text; the subclasses read the text as an integer, a decimal or a
 * floating-point value.
 */
public abstract class NumberNode extends ValueNode {
	private String value;

	public NumberNode(String value) {
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}

	public String toJson() {
		return value;
	}

	public String toJava() {
		return value;
	}
}
