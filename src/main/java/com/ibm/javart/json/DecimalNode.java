/*
 * A JSON number node whose text is read as an exact BigDecimal on demand.
 */
package com.ibm.javart.json;

import com.ibm.javart.JavartException;

import java.math.BigDecimal;

public class DecimalNode extends NumberNode {
	BigDecimal decimalValue;
	
	public DecimalNode(String value) {
		super(value);
	}

	public DecimalNode(BigDecimal value) {
		super(value.toString());
	}
	
	/**
	 * Parses getStringValue() on the first call and caches it; text BigDecimal cannot parse throws
	 * NumberFormatException.
	 */
	public BigDecimal getDecimalValue() {
		if (decimalValue == null)
			decimalValue = new BigDecimal(getStringValue());
		return decimalValue;
	}

	public void accept(JsonVisitor visitor) throws JavartException {
		if (visitor.visit(this))
			visitChildren(visitor);
		visitor.endVisit(this);
	}

	public void visitChildren(JsonVisitor visitor) {
	}
}
