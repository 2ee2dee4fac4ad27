/*
 * JSON null as a leaf: accept calls visit, then endVisit, with no children between, and both
 * toJson and toJava write the literal null.
 */
package com.ibm.javart.json;

import com.ibm.javart.JavartException;

/**
 * The JSON null.
 */
public class NullNode extends ValueNode {

	public void accept(JsonVisitor visitor) throws JavartException {
		if (visitor.visit(this))
			visitChildren(visitor);
		visitor.endVisit(this);
	}

	public void visitChildren(JsonVisitor visitor) {
	}

	public String toJson() {
		return "null";
	}

	public String toJava() {
		return "null";
	}
}
