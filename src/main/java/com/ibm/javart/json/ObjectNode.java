/*
 * Keeps a JSON object's members in a list and walks or prints them in the order they were added.
 * accept visits the object, then, when visit returned true, each pair's accept in list order, then
 * endVisit. toJson and toJava differ only in which form each pair prints.
 */
package com.ibm.javart.json;

import com.ibm.javart.JavartException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON object: its NameValuePairNode members in insertion order. getPairs returns the list
 * itself, as ArrayNode.getValues does.
 */
public class ObjectNode extends ValueNode {
	/**
	 * addPair does no check for duplicate names, so a repeated name stays as two members in the
	 * output.
	 */
	List pairs = new ArrayList();

	public List getPairs() {
		return pairs;
	}

	public void addPair(NameValuePairNode pair) {
		pairs.add(pair);
	}

	public void accept(JsonVisitor visitor) throws JavartException {
		if (visitor.visit(this))
			visitChildren(visitor);
		visitor.endVisit(this);
	}

	public void visitChildren(JsonVisitor visitor) throws JavartException {
		for (Iterator it = pairs.iterator(); it.hasNext();) {
			((NameValuePairNode) it.next()).accept(visitor);
		}
	}

	public String toJson() {
		StringBuilder sb = new StringBuilder("{");
		for (Iterator it = pairs.iterator(); it.hasNext();) {
			sb.append(((NameValuePairNode) it.next()).toJson());
			// The separator goes only between members, so an empty object prints {} and two pairs
			// print {"a": 1, "b": 2}.
			if (it.hasNext())
				sb.append(", ");
		}
		return sb.append("}").toString();
	}

	public String toJava() {
		StringBuilder sb = new StringBuilder("{");
		for (Iterator it = pairs.iterator(); it.hasNext();) {
			sb.append(((NameValuePairNode) it.next()).toJava());
			if (it.hasNext())
				sb.append(", ");
		}
		return sb.append("}").toString();
	}
}
