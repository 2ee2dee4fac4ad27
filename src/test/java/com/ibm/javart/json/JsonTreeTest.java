package com.ibm.javart.json;

import static org.junit.Assert.*;

import java.math.BigDecimal;

import org.junit.Test;

public class JsonTreeTest {

	/** {"name": "Ann \"A\"", "scores": [1, 2.50, 1.5E3, true, null], "address": {"city": "Köln"}} */
	static ObjectNode tree() {
		ArrayNode scores = new ArrayNode();
		scores.addValue(new IntegerNode(1));
		scores.addValue(new DecimalNode(new BigDecimal("2.50")));
		scores.addValue(new FloatingPointNode("1.5E3"));
		scores.addValue(BooleanNode.TRUE);
		scores.addValue(new NullNode());
		ObjectNode address = new ObjectNode();
		address.addPair(new NameValuePairNode(new StringNode("city"), new StringNode("K\u00f6ln")));
		ObjectNode person = new ObjectNode();
		person.addPair(new NameValuePairNode(new StringNode("name"), new StringNode("Ann \"A\"")));
		person.addPair(new NameValuePairNode(new StringNode("scores"), scores));
		person.addPair(new NameValuePairNode(new StringNode("address"), address));
		return person;
	}

	@Test
	public void buildVisitAndPrintANestedTree() throws Exception {
		final StringBuilder walk = new StringBuilder();
		tree().accept(new AbstractJsonVisitor() {
			public boolean visit(StringNode node) {
				walk.append(node.getStringValue()).append(' ');
				return true;
			}

			public boolean visit(IntegerNode node) {
				walk.append(node.getBigIntegerValue().add(java.math.BigInteger.ONE)).append(' ');
				return true;
			}

			public boolean visit(DecimalNode node) {
				walk.append(node.getDecimalValue().scale()).append(' ');
				return true;
			}

			public void endVisit(ObjectNode node) {
				walk.append("} ");
			}
		});
		assertEquals("name Ann \"A\" scores 2 2 address city K\u00f6ln } } ", walk.toString());

		assertEquals("{\"name\": \"Ann \\\"A\\\"\", \"scores\": [1, 2.50, 1.5E3, true, null], "
				+ "\"address\": {\"city\": \"K\u00f6ln\"}}", tree().toJson());
		assertEquals("{\"name\": \"Ann \\\"A\\\"\", \"scores\": [1, 2.50, 1.5E3, true, null], "
				+ "\"address\": {\"city\": \"K\\u00f6ln\"}}", tree().toJava());
		assertEquals(1500.0, ((FloatingPointNode)((ArrayNode)((NameValuePairNode)tree().getPairs().get(1))
				.getValue()).getValues().get(2)).getDoubleValue(), 0);
	}

	@Test
	public void defaultVisitorSkipsChildrenButEndsEachReachedNode() throws Exception {
		final StringBuilder walk = new StringBuilder();
		tree().accept(new DefaultJsonVisitor() {
			public boolean visit(ObjectNode node) {
				walk.append("{");
				return true;
			}

			public void endVisit(NameValuePairNode node) {
				walk.append(node.getName().getStringValue()).append(' ');
			}

			public void endVisit(ObjectNode node) {
				walk.append("}");
			}
		});
		assertEquals("{name scores address }", walk.toString());
	}

	@Test
	public void stringEscapes() {
		assertEquals("\"a\\\\b\\n\\t\\u0001\u00e9\"", new StringNode("a\\b\n\t\u0001\u00e9").toJson());
		assertEquals("\"\\u00e9\"", new StringNode("\u00e9").toJava());
		assertEquals("[]", new ArrayNode().toJson());
		assertEquals("{}", new ObjectNode().toJson());
	}
}
