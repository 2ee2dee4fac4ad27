/*
 * Exercises the runtime's operation classes (Concat, ArrayConcat, ConvertToBoolean, Access,
 * Assign, ConvertToString, CompareStruct) and array bounds on items built directly in each test.
 * Results and the message ID of each failure are both checked. One dummy Program from the
 * constructor is passed to every call as its context. The error helper turns a throwing lambda
 * into the message ID it raised, so each failure case is a single assertion. An item with null
 * status -1 counts as null, which the NULL assignments in the tests show.
 */
package com.ibm.javart.operations;

import static org.junit.Assert.*;

import com.ibm.javart.ArrayDictionary;
import com.ibm.javart.BooleanItem;
import com.ibm.javart.CharItem;
import com.ibm.javart.Container;
import com.ibm.javart.Dictionary;
import com.ibm.javart.IntItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.OverlayBooleanItem;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayIntItem;
import com.ibm.javart.OverlayTimeItem;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.arrays.BooleanArray;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.arrays.IntArray;
import com.ibm.javart.arrays.StringArray;
import com.ibm.javart.ref.AnyRef;
import com.ibm.javart.ref.IntArrayRef;
import com.ibm.javart.ref.Null;
import com.ibm.javart.ref.StringArrayRef;
import com.ibm.javart.resources.Program;

import java.math.BigDecimal;

import org.junit.Test;

/** The operations as generated code calls them: concat, append, boolean, access, assign. */
public class OperationsTest {

	/**
	 * Context for every operation call; JUnit builds a new instance, and so a new dummy program,
	 * for each test method.
	 */
	private final Program p;

	public OperationsTest() throws JavartException {
		p = Program._dummyProgram();
	}

	/**
	 * Builds an int item with a value and a null status; with status -1 the item counts as null,
	 * so Concat leaves it out.
	 */
	private static IntItem intItem(int value, int nullStatus) {
		IntItem item = new IntItem("n", nullStatus, "I;");
		item.setValue(value);
		return item;
	}

	/**
	 * Gives the message ID of the JavartException the operation throws, or null when nothing is
	 * thrown; exceptions of other types still propagate and fail the test.
	 */
	private static String error(Op r) {
		try {
			r.run();
		} catch (JavartException e) {
			return e.getMessageID();
		}
		return null;
	}

	/**
	 * Lets lambdas that throw the checked JavartException be passed to error.
	 */
	private interface Op {
		void run() throws JavartException;
	}

	@Test
	public void concatItemsNumbersAndNulls() throws Exception {
		StringItem name = new StringItem("s", -2, "S;");
		name.setValue("ab");
		// Mixed operands are turned into text: "x=" followed by 42 gives "x=42", which the next
		// line extends with "ab" to "x=42ab".
		Object text = Concat.run(p, (Object)"x=", (Object)intItem(42, -2));
		assertEquals("x=42ab", ((StringValue)Concat.run(p, text, name)).getValue());
		// A Java null, a null-status int item and Null.NULL each drop out of the concatenation,
		// leaving "ab"; with Null.NULL the result is a plain String, not a StringValue.
		assertEquals("ab", ((StringValue)Concat.run(p, (Object)null, (Object)name)).getValue());
		assertEquals("ab", ((StringValue)Concat.run(p, (Object)name, (Object)intItem(7, -1))).getValue());
		assertEquals("ab", Concat.run(p, Null.NULL, (Object)"ab"));
	}

	@Test
	public void arrayAppendConvertsEachElement() throws Exception {
		IntArray target = new IntArray("a", p, 1, 10, 100, -2, "1I;");
		((IntItem)target.get(0)).setValue(1);
		StringArray words = new StringArray("w", p, 0, 10, 100, -2, "1S;");
		words.appendElement(p, "2");
		words.appendElement(p, " 3 ");
		IntArrayRef ref = new IntArrayRef("a", target, "1I;");
		// Each string is converted to an int as it is appended. The target of size 1 gets "2" and
		// " 3 " with the blanks ignored, and the empty third array adds nothing. The size becomes
		// 3, element 2 holds 3, and the same ref comes back.
		assertSame(ref, ArrayConcat.run(p, ref, words, new IntArray("b", p, 0, 1, 1, -2, "1I;")));
		assertEquals(3, target.size());
		assertEquals(3, ((IntItem)target.get(2)).getValue());

		StringArrayRef strings = new StringArrayRef("s", new StringArray("s", p, 0, 1, 4, -2, "1S;"), "1S;");
		// The null source is skipped and the three ints become strings, so index 2 holds "3".
		// Appending target twice more would take the array to 9 elements, and that fails with
		// EGL0145E.
		ArrayConcat.run(p, strings, null, target);
		assertEquals("3", ((StringItem)strings.value().get(2)).getValue());
		assertEquals("EGL0145E", error(() -> ArrayConcat.run(p, strings, target, target)));
	}

	@Test
	public void convertToBoolean() throws Exception {
		BooleanItem flag = new BooleanItem("b", -2, "0;");
		flag.setValue(true);
		assertTrue(ConvertToBoolean.run(p, (Object)flag));
		assertTrue(ConvertToBoolean.run(p, (Object)Boolean.TRUE));
		assertFalse(ConvertToBoolean.run(p, (Object)Null.NULL));
		// A boolean array converts element by element to a Java boolean[]; only element 1 was set,
		// so the result is {false, true}.
		BooleanArray flags = new BooleanArray("f", p, 2, 2, 2, -2, "10;");
		Assign.run(p, flags.get(1), true);
		assertArrayEquals(new boolean[] { false, true }, ConvertToBoolean.run(p, flags));
		// Text is not taken as a boolean, not even "yes"; that is EGL0003E.
		assertEquals("EGL0003E", error(() -> ConvertToBoolean.run(p, (Object)"yes")));
	}

	@Test
	public void accessByNameAndKey() throws Exception {
		Container record = new Container("rec", null);
		record.add(new CharItem("title", -2, 4, false, "C4;"));
		record.add(new IntItem("Count", 0, "?I;"));
		// Field lookup ignores case, so "COUNT" finds field "Count". The returned reference writes
		// through to the record: assigning "12" stores 12 in content(1), and updating with
		// Null.NULL sets its null status to -1.
		AnyRef field = Access.run(p, (Object)record, "COUNT");
		Assign.run(p, field, "12");
		assertEquals(12, ((IntItem)record.content(1)).getValue());
		field.update(Null.NULL);
		assertEquals(-1, ((IntItem)record.content(1)).getNullStatus());

		Dictionary dict = new Dictionary("d", false);
		// The key is inserted as "Key", read as "KEY" and replaced through "key"; the update swaps
		// the int value for a String.
		dict.insert(p, "Key", intItem(3, -2));
		assertEquals(3, ((IntItem)Access.run(p, (Object)dict, "KEY").value()).getValue());
		Access.run(p, dict, "key").update("text");
		assertEquals("text", dict.lookup("key", p).value());

		IntArray column = new IntArray("id", p, 2, 2, 2, -2, "1I;");
		ArrayDictionary table = new ArrayDictionary("t", new DynamicArray[] { column });
		// For an ArrayDictionary the name selects a column, and the same array object comes back.
		assertSame(column, Access.run(p, (Object)table, "ID").value());

		// An unknown name gives EGL0108E for records and dictionaries alike, a null container
		// gives EGL0004E, and an array gives EGL0107E.
		assertEquals("EGL0108E", error(() -> Access.run(p, (Object)record, "missing")));
		assertEquals("EGL0108E", error(() -> Access.run(p, dict, "missing")));
		assertEquals("EGL0004E", error(() -> Access.run(p, (Container)null, "x")));
		assertEquals("EGL0107E", error(() -> Access.run(p, (Object)column, "x")));
	}

	@Test
	public void assignAndConvertToString() throws Exception {
		IntItem number = intItem(0, -1);
		// Decimal to int truncates toward zero, so -7.9 becomes -7 and not -8. Assigning a value
		// changes the earlier null status -1 to 0, and Assign returns its target.
		assertSame(number, Assign.run(p, number, new BigDecimal("-7.9")));
		assertEquals(-7, number.getValue());
		assertEquals(0, number.getNullStatus());
		CharItem chars = new CharItem("c", -2, 5, false, "C5;");
		// An int assigned to a 5-character field is left-aligned and padded with blanks: "-7"
		// becomes "-7   ".
		Assign.run(p, chars, number);
		assertEquals("-7   ", chars.getValueAsString());
		// The decimal's scale is kept, so the trailing zero stays.
		assertEquals("1.50", ConvertToString.run(p, (Object)new BigDecimal("1.50")));

		Assign.run(p, number, Null.NULL);
		assertEquals(-1, number.getNullStatus());
		// A null int assigned to a char field blanks all 5 characters.
		Assign.run(p, chars, number);
		assertEquals("     ", chars.getValueAsString());
		// 3000000000 is above the int maximum of 2147483647 and gives EGL0045E. Non-numeric text
		// gives EGL0003E, a null source or null target gives EGL0004E, and a reference that holds
		// no array gives EGL0003E.
		assertEquals("EGL0045E", error(() -> Assign.run(p, number, 3000000000L)));
		assertEquals("EGL0003E", error(() -> Assign.run(p, number, "abc")));
		assertEquals("EGL0004E", error(() -> ConvertToString.run(p, (Object)null)));
		assertEquals("EGL0004E", error(() -> Assign.run(p, null, number)));
		assertEquals("EGL0003E", error(() -> Assign.run(p, new IntArrayRef("r", null, "1I;"), number)));
	}

	/** A record with a STRING field copies field by field: the string's bytes carry no length. */
	@Test
	public void assignRecordWithStringField() throws Exception {
		Container from = new Container("from", null);
		StringItem text = new StringItem("s", -2, "S;");
		text.setValue("ab");
		from.add(text);
		from.add(intItem(5, -2));
		Container to = new Container("to", null);
		to.add(new StringItem("s", -2, "S;"));
		to.add(intItem(0, -2));
		// Both records hold a string and then an int; after the assignment each field has the
		// source's value.
		Assign.run(p, to, from);
		assertEquals("ab", ((StringItem)to.content(0)).getValue());
		assertEquals(5, ((IntItem)to.content(1)).getValue());
	}

	@Test
	public void structCompareFromBytes() throws Exception {
		// One buffer backs every overlay item, and each item reads its bytes at the offset given
		// to its constructor, so filling the buffer first sets all their values.
		OverlayContainer rec = new OverlayContainer("rec", null, -2, 22, 22);
		byte[] b = rec.buffer();
		System.arraycopy(new byte[] { -1, -1, -1, -5, 0, 0, 0, 3, 0, 1 }, 0, b, 0, 10);
		System.arraycopy("093000101500".getBytes("ISO-8859-1"), 0, b, 10, 12);
		OverlayIntItem i1 = new OverlayIntItem("i1", rec, -2, true, false, 0, 0, "I;");
		OverlayIntItem i2 = new OverlayIntItem("i2", rec, -2, true, false, 4, 4, "I;");
		// The sign of the result is what the test checks: negative for LT with i1 before i2,
		// positive for GT with t2 after t1 further down.
		assertTrue(CompareStruct.run(p, i1, i2, CompareStruct.LT) < 0);
		OverlayBooleanItem no = new OverlayBooleanItem("no", rec, -2, true, false, 8, 8, "0;");
		OverlayBooleanItem yes = new OverlayBooleanItem("yes", rec, -2, true, false, 9, 9, "0;");
		assertTrue(CompareStruct.run(p, no, yes, CompareStruct.LT) < 0);
		OverlayTimeItem t1 = new OverlayTimeItem("t1", rec, -2, true, false, 10, 10, "L;", false);
		OverlayTimeItem t2 = new OverlayTimeItem("t2", rec, -2, true, false, 16, 16, "L;", false);
		assertTrue(CompareStruct.run(p, t2, t1, CompareStruct.GT) > 0);
		// Byte 18 lies inside t2's bytes, which start at offset 16; after the change t2 can no
		// longer be read, so even EQ fails with EGL0002E.
		b[18] = '7';
		assertEquals("EGL0002E", error(() -> CompareStruct.run(p, t1, t2, CompareStruct.EQ)));
	}

	@Test
	public void eachRelationalOperatorOnDecimals() throws Exception {
		byte[] a = "125".getBytes("ISO-8859-1"); // 1.25
		byte[] b = "13".getBytes("ISO-8859-1"); // 1.3
		byte[] c = { '2', 'r' }; // -2.2, the sign in the zone of the last digit
		// Each operand is a byte range with a digit count and a number of decimal places. Values
		// are aligned by scale before comparing, so 1.25 < 1.3.
		assertTrue(CompareStruct.compareDecimals(p, a, 0, 3, 2, "NUM", b, 0, 2, 1, "NUM", CompareStruct.LT));
		assertFalse(CompareStruct.compareDecimals(p, b, 0, 2, 1, "NUM", a, 0, 3, 2, "NUM", CompareStruct.LTE));
		// "0130" with 2 decimal places is 1.30, which equals "13" with 1 place.
		assertTrue(CompareStruct.compareDecimals(p, "0130".getBytes("ISO-8859-1"), 0, 4, 2, "NUM", b, 0, 2, 1, "NUM",
				CompareStruct.EQ));
		assertTrue(CompareStruct.compareDecimals(p, a, 0, 3, 2, "NUM", b, 0, 2, 1, "NUM", CompareStruct.NE));
		// -2.2 is not greater than 1.25, and 1.25 is at least -2.2.
		assertFalse(CompareStruct.compareDecimals(p, c, 0, 2, 1, "NUM", a, 0, 3, 2, "NUM", CompareStruct.GT));
		assertTrue(CompareStruct.compareDecimals(p, a, 0, 3, 2, "NUM", c, 0, 2, 1, "NUM", CompareStruct.GTE));
		// A non-digit among the digits fails with EGL0002E instead of comparing.
		byte[] bad = "1X3".getBytes("ISO-8859-1");
		assertEquals("EGL0002E", error(() -> CompareStruct.compareDecimals(p, bad, 0, 3, 0, "NUM", b, 0, 2, 0, "NUM",
				CompareStruct.EQ)));
	}

	@Test
	public void indexOutOfRange() throws Exception {
		// Elements are numbered from 1. With size 2, both index 3 and index 0 give EGL0144E, and
		// resizing to 6 gives EGL0145E.
		IntArray array = new IntArray("a", p, 2, 2, 5, -2, "1I;");
		assertEquals("EGL0144E", error(() -> array.getElement(p, 3)));
		assertEquals("EGL0144E", error(() -> array.getElement(p, 0)));
		assertEquals("EGL0145E", error(() -> array.resize(p, 6)));
	}
}
