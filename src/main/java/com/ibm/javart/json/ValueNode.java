package com.ibm.javart.json;

import com.ibm.javart.JavartException;

/**
 * A node of a JSON tree: an object, a name/value pair, an array, a string, a number, a boolean
 * or null.
 */
public abstract class ValueNode {

	/** Calls visit on the visitor, the children's accept when it returned true, then endVisit. */
	public abstract void accept(JsonVisitor visitor) throws JavartException;

	public abstract void visitChildren(JsonVisitor visitor) throws JavartException;

	/** The node as JSON text. */
	public abstract String toJson();

	/** The node as Java source text: strings as Java literals, the rest as in JSON. */
	public abstract String toJava();
}
