/*
 * A JSON boolean node that renders as the literals true or false in both JSON and Java form. It
 * has no children to visit.
 */
package com.ibm.javart.json;

import com.ibm.javart.JavartException;

public class BooleanNode extends ValueNode {
	/**
	 * Shared instances, so callers need not allocate a node for each boolean.
	 */
	public static final BooleanNode TRUE = new BooleanNode(true);
	public static final BooleanNode FALSE = new BooleanNode(false);
	private boolean value;
	
	public BooleanNode(boolean value) {
		this.value = value;
	}
	
	public void accept(JsonVisitor visitor) throws JavartException {
		if (visitor.visit(this))
			visitChildren(visitor);
		visitor.endVisit(this);
	}

	public void visitChildren(JsonVisitor visitor) {
	}
	
	public String toJson() {
		if (value)
			return "true";
		else
			return "false";
	}

	public String toJava() {
		return toJson();
	}

	public boolean getValue() {
		return value;
	}
}
