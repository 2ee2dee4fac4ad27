/*
 * Supplies a no-op default for every JsonVisitor callback, like AbstractJsonVisitor, but each
 * visit returns false. A node's accept therefore skips its children, so a subclass sees nested
 * nodes only where it overrides visit to return true.
 */
package com.ibm.javart.json;

import com.ibm.javart.JavartException;

public abstract class DefaultJsonVisitor implements JsonVisitor {

	public void endVisit(ArrayNode node) {
	}

	public void endVisit(NameValuePairNode node) {
	}

	public void endVisit(BooleanNode node) {
	}

	public void endVisit(DecimalNode node) {
	}

	public void endVisit(FloatingPointNode node) {
	}

	public void endVisit(IntegerNode node) {
	}

	public void endVisit(NullNode node) {
	}

	public void endVisit(ObjectNode node) {
	}

	public void endVisit(StringNode node) {
	}

	/**
	 * With false here, ArrayNode.accept calls visit and then endVisit on the array and never
	 * reaches its elements; the visit methods may throw JavartException.
	 */
	public boolean visit(ArrayNode node) throws JavartException {
		return false;
	}

	public boolean visit(NameValuePairNode node) throws JavartException {
		return false;
	}

	public boolean visit(BooleanNode node) throws JavartException {
		return false;
	}

	public boolean visit(DecimalNode node) throws JavartException {
		return false;
	}

	public boolean visit(FloatingPointNode node) throws JavartException {
		return false;
	}

	public boolean visit(IntegerNode node) throws JavartException {
		return false;
	}

	public boolean visit(NullNode node) throws JavartException {
		return false;
	}

	public boolean visit(ObjectNode node) throws JavartException {
		return false;
	}

	public boolean visit(StringNode node) throws JavartException {
		return false;
	}

}
