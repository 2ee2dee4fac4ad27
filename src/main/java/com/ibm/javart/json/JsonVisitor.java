package com.ibm.javart.json;

import com.ibm.javart.JavartException;

/**
 * A walk over a JSON tree. A node's accept calls visit, then, when visit returned true, its
 * children's accept, then endVisit.
 */
public interface JsonVisitor {
	boolean visit(ArrayNode node) throws JavartException;

	boolean visit(NameValuePairNode node) throws JavartException;

	boolean visit(BooleanNode node) throws JavartException;

	boolean visit(DecimalNode node) throws JavartException;

	boolean visit(FloatingPointNode node) throws JavartException;

	boolean visit(IntegerNode node) throws JavartException;

	boolean visit(NullNode node) throws JavartException;

	boolean visit(ObjectNode node) throws JavartException;

	boolean visit(StringNode node) throws JavartException;

	void endVisit(ArrayNode node);

	void endVisit(NameValuePairNode node);

	void endVisit(BooleanNode node);

	void endVisit(DecimalNode node);

	void endVisit(FloatingPointNode node);

	void endVisit(IntegerNode node);

	void endVisit(NullNode node);

	void endVisit(ObjectNode node);

	void endVisit(StringNode node);
}
