/*
 * A JSON array node that keeps its element nodes in insertion order. It passes a visitor through
 * them depth-first and renders them as JSON text or Java-style text.
 */
package com.ibm.javart.json;

import com.ibm.javart.JavartException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ArrayNode extends ValueNode {
	
	/**
	 * Raw list that holds only ValueNode instances; the casts in the loops below depend on that.
	 */
	List values = new ArrayList();
	
	public List getValues() {
		return values;
	}
	
	public void addValue(ValueNode value) {
		values.add(value);
	}
	
	/**
	 * endVisit runs even when visit returns false, so visitors always get a matched begin/end
	 * pair.
	 */
	public void accept(JsonVisitor visitor) throws JavartException {
		if (visitor.visit(this))
			visitChildren(visitor);
		visitor.endVisit(this);
	}

	public void visitChildren(JsonVisitor visitor) throws JavartException {
		for (Iterator it = values.iterator(); it.hasNext();) {
			ValueNode node = (ValueNode) it.next();
			node.accept(visitor);
		}
	}
		
	/**
	 * Joins each element's own toJson with ", ", e.g. an integer 1 and a string a give [1, "a"];
	 * an empty array gives "[]".
	 */
	public String toJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		// Skips the separator before the first element only, so no comma leads or trails.
		boolean noComma = true;
		for (Iterator it = values.iterator(); it.hasNext();) {
			if (noComma)
				noComma = false;
			else
				sb.append(", ");
			ValueNode node = (ValueNode) it.next();
			sb.append(node.toJson());
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Same layout as toJson but uses each element's toJava.
	 */
	public String toJava() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		boolean noComma = true;
		for (Iterator it = values.iterator(); it.hasNext();) {
			if (noComma)
				noComma = false;
			else
				sb.append(", ");
			ValueNode node = (ValueNode) it.next();
			sb.append(node.toJava());
		}
		sb.append("]");
		return sb.toString();
	}	
}
