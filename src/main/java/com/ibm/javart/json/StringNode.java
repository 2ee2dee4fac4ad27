/*
 * Writes a string as a JSON string or a Java literal through one quoting routine, with the java
 * flag choosing the form. To a visitor it is a leaf: accept calls visit, then endVisit, with no
 * children.
 */
package com.ibm.javart.json;

import com.ibm.javart.JavartException;

/**
 * A JSON string. toJson and toJava quote it and escape quotes, backslashes and control
 * characters; toJava also writes every character above U+007E as a backslash-u escape.
 */
public class StringNode extends ValueNode {
	private String value;

	public StringNode(String value) {
		this.value = value;
	}

	public String getStringValue() {
		return value;
	}

	public void accept(JsonVisitor visitor) throws JavartException {
		if (visitor.visit(this))
			visitChildren(visitor);
		visitor.endVisit(this);
	}

	public void visitChildren(JsonVisitor visitor) {
	}

	public String toJson() {
		return quote(false);
	}

	public String toJava() {
		return quote(true);
	}

	private String quote(boolean java) {
		// Sized for the text plus its two quotes; escapes only make the builder grow.
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					// Other control characters below U+0020 get a backslash-u escape with four
					// lowercase hex digits in both forms. U+00E9 gets the same escape, ending in
					// 00e9, only in the Java form, while JSON keeps the character as it is.
					if (c < 0x20 || (java && c > 0x7e))
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		sb.append('"');
		return sb.toString();
	}
}
