/*
 * Supplies a no-op default for every JsonVisitor callback, so a subclass overrides only the node
 * types it needs. Each visit returns true, so a node's accept goes on to its children before
 * calling endVisit.
 */
package com.ibm.javart.json;

public abstract class AbstractJsonVisitor implements JsonVisitor {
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
	 * Returning true makes ArrayNode.accept walk every element before endVisit; a subclass returns
	 * false to skip them.
	 */
	public boolean visit(ArrayNode node) {
		return true;
	}

	public boolean visit(NameValuePairNode node) {
		return true;
	}

	public boolean visit(BooleanNode node) {
		return true;
	}

	public boolean visit(DecimalNode node) {
		return true;
	}

	public boolean visit(FloatingPointNode node) {
		return true;
	}

	public boolean visit(IntegerNode node) {
		return true;
	}

	public boolean visit(NullNode node) {
		return true;
	}

	public boolean visit(ObjectNode node) {
		return true;
	}

	public boolean visit(StringNode node) {
		return true;
	}
}
