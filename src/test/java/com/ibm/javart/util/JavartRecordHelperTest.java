/*
 * Tests PersonRecord's JSON conversion through its helper, and that the helper offers no XML.
 * Fields go out under the mapped names fullName and n and come back from pairs in any order. The
 * XML calls return nothing or throw.
 */
package com.ibm.javart.util;

import static org.junit.Assert.*;

import com.ibm.javart.json.IntegerNode;
import com.ibm.javart.json.NameValuePairNode;
import com.ibm.javart.json.ObjectNode;
import com.ibm.javart.json.StringNode;

import org.junit.Test;

public class JavartRecordHelperTest {

	@Test
	public void recordFieldsToAndFromJsonThroughItsHelper() throws Exception {
		PersonRecord person = new PersonRecord("person", null);
		person.name.setValue("Ann");
		person.count.setValue(3);
		// The blank-padded CHAR(10) name is trimmed to Ann in the JSON.
		assertEquals("{\"fullName\": \"Ann\", \"n\": 3}", person.helper().toRUIJSON(person).toJson());

		ObjectNode json = new ObjectNode();
		json.addPair(new NameValuePairNode(new StringNode("n"), new IntegerNode(42)));
		json.addPair(new NameValuePairNode(new StringNode("fullName"), new StringNode("Bob")));
		PersonRecord back = new PersonRecord("back", null);
		back.helper().fromRUIJSON(json, back);
		// The name is set from Bob and padded to ten characters.
		assertEquals("Bob       ", back.name.getValueAsString());
		assertEquals(42, back.count.getValue());
	}

	@Test
	public void xmlNamesWithoutAMapAndXmlUnsupported() throws Exception {
		PersonRecord person = new PersonRecord("person", null);
		assertNull(person.helper().getFieldName("name"));
		assertTrue(person.helper().XMLProperties().isEmpty());
		try {
			person.helper().toXML(null, person, "person");
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}
}
