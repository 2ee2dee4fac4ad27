package com.ibm.javart.json;

import com.ibm.javart.JavartException;

/**
 * One member of a JSON object: a name and its value. Its children are the name, then the
 * value.
 */
public class NameValuePairNode extends ValueNode {
	private StringNode name;
	private ValueNode value;

	public NameValuePairNode(StringNode name, ValueNode value) {
		this.name = name;
		this.value = value;
	}

	public StringNode getName() {
		return name;
	}

	public ValueNode getValue() {
		return value;
	}

	public void accept(JsonVisitor visitor) throws JavartException {
		if (visitor.visit(this))
			visitChildren(visitor);
		visitor.endVisit(this);
	}

	public void visitChildren(JsonVisitor visitor) throws JavartException {
		name.accept(visitor);
		value.accept(visitor);
	}

	public String toJson() {
		return name.toJson() + ": " + value.toJson();
	}

	public String toJava() {
		return name.toJava() + ": " + value.toJava();
	}
}
