/*
 * Tests how records and record arrays are kept in a session map and read back.
 * J2EELib_Lib.putInMap stores a record as ByteStorage, and JSFRecordUtility.getRecordFromMap
 * rebuilds a record bean or an array of them. storeRecordInMap then turns the changed beans back
 * into ByteStorage. The session map comes from MyFaces test mocks, so no servlet container runs.
 */
package com.ibm.javart.util;

import static org.junit.Assert.*;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Container;
import com.ibm.javart.IntItem;
import com.ibm.javart.StringItem;
import com.ibm.javart.arrays.ContainerArray;
import com.ibm.javart.resources.Program;

import egl.java.J2EELib_Lib;

import java.util.Map;

import org.apache.myfaces.test.mock.MockExternalContext;
import org.apache.myfaces.test.mock.MockHttpServletRequest;
import org.apache.myfaces.test.mock.MockHttpServletResponse;
import org.apache.myfaces.test.mock.MockHttpSession;
import org.apache.myfaces.test.mock.MockServletContext;
import org.junit.Test;

public class JSFRecordUtilityTest {

	/**
	 * Builds a fresh, empty session map from a mock servlet context, request, session and
	 * response.
	 */
	static Map<String, Object> sessionMap() {
		MockServletContext servlet = new MockServletContext();
		return new MockExternalContext(servlet, new MockHttpServletRequest(new MockHttpSession(servlet)),
				new MockHttpServletResponse()).getSessionMap();
	}

	/**
	 * Returns a PersonRecord with no parent, with its CHAR(10) name and INT count set.
	 */
	static PersonRecord person(String name, int count) {
		PersonRecord person = new PersonRecord("person", null);
		person.name.setValue(name);
		person.count.setValue(count);
		return person;
	}

	@Test
	public void recordKeptInTheSessionAndReadBack() throws Exception {
		Map<String, Object> session = sessionMap();
		J2EELib_Lib.putInMap(Program._dummyProgram(), session, "person", person("Ann", 3));
		// The map holds the record as bytes, not as the record object.
		assertTrue(session.get("person") instanceof ByteStorage);

		PersonRecord bean = (PersonRecord)JSFRecordUtility.getRecordFromMap(session, "person");
		// Read back, the CHAR(10) name comes padded with blanks to ten characters.
		assertEquals("Ann       ", bean.name.getValueAsString());
		bean.count.setValue(4);
		// Storing the changed bean replaces it with bytes again, and a second read shows the new
		// count of 4.
		JSFRecordUtility.storeRecordInMap(session, "person", bean);
		assertTrue(session.get("person") instanceof ByteStorage);
		assertEquals(4, ((PersonRecord)JSFRecordUtility.getRecordFromMap(session, "person")).count.getValue());
	}

	/** A record with STRING fields first, in the middle and last. */
	public static class OrderRecord extends Container {
		private static final long serialVersionUID = 70L;
		public StringItem item = new StringItem("item", -2, "S;");
		public IntItem qty = new IntItem("qty", -2, "I;");
		public StringItem note = new StringItem("note", -1, "?S;");
		public StringItem tag = new StringItem("tag", -2, "S;");

		public OrderRecord(String recordName, Container parent) {
			super(recordName, parent);
			// The signature names the nested class; the cast in the test expects getFromMap to
			// rebuild an OrderRecord from it.
			signature("Tcom/ibm/javart/util/JSFRecordUtilityTest$OrderRecord;");
			add(item);
			add(qty);
			add(note);
			add(tag);
		}
	}

	@Test
	public void recordWithStringsKeptInTheSessionAndReadBack() throws Exception {
		Program program = Program._dummyProgram();
		Map<String, Object> session = sessionMap();
		OrderRecord order = new OrderRecord("order", null);
		order.item.setValue("pen");
		order.qty.setValue(3);
		order.tag.setValue("last");
		J2EELib_Lib.putInMap(program, session, "order", order);

		// getFromMap takes the program and wraps its result, and value() unwraps the rebuilt
		// record.
		OrderRecord back = (OrderRecord)J2EELib_Lib.getFromMap(program, session, "order").value();
		assertEquals("pen", back.item.getValue());
		assertEquals(3, back.qty.getValue());
		// note was never set, so it reads back with null status -1, while the STRING fields around
		// it keep their values.
		assertEquals(-1, back.note.getNullStatus());
		assertEquals("last", back.tag.getValue());
	}

	@Test
	public void recordArrayKeptAsItsSignatureAndBytes() throws Exception {
		Program program = Program._dummyProgram();
		Map<String, Object> session = sessionMap();
		// The array's elements are PersonRecords described by its own signature, and it starts
		// empty before the two appends.
		ContainerArray people = new ContainerArray("people", program, 0, 10, 10, new PersonRecord("person", null),
				"1Tcom/ibm/javart/util/PersonRecord;");
		people.appendObject(program, person("Ann", 1));
		people.appendObject(program, person("Bob", 2));
		J2EELib_Lib.putInMap(program, session, "people", people);

		// Read back, the array comes as a Container[] holding both elements.
		Container[] beans = (Container[])JSFRecordUtility.getRecordFromMap(session, "people");
		assertEquals(2, beans.length);
		((PersonRecord)beans[1]).count.setValue(7);
		// Storing the beans array turns it back into ByteStorage; the reread shows the padded name
		// and the count set on the second element.
		JSFRecordUtility.storeRecordInMap(session, "people", beans);
		assertTrue(session.get("people") instanceof ByteStorage);
		beans = (Container[])JSFRecordUtility.getRecordFromMap(session, "people");
		assertEquals("Bob       ", ((PersonRecord)beans[1]).name.getValueAsString());
		assertEquals(7, ((PersonRecord)beans[1]).count.getValue());
	}

	@Test
	public void missingPlainAndUnsignedEntries() throws Exception {
		Map<String, Object> session = sessionMap();
		// A key with no entry gives null.
		assertNull(JSFRecordUtility.getRecordFromMap(session, "nothing"));
		J2EELib_Lib.putInMap(Program._dummyProgram(), session, "text", "plain");
		// A plain string stored through putInMap comes back as the same string, not rebuilt as a
		// record.
		assertEquals("plain", JSFRecordUtility.getRecordFromMap(session, "text"));

		// A record array over a stored entry whose signature entry is missing is kept as it is.
		session.put("people", new ByteStorage(0));
		Container[] beans = { person("Ann", 1) };
		JSFRecordUtility.storeRecordInMap(session, "people", beans);
		assertSame(beans, session.get("people"));
	}
}
