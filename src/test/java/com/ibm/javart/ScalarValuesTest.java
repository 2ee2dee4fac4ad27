/*
 * Runs the runtime's scalar items through a dummy program as generated code would: substring
 * windows over a limited string and an MBCHAR item that write through to their parent, and a
 * five-field record stored with and without a conversion and then loaded back. It also covers time
 * and timestamp items after clone and Java serialization, the byte layouts written by the wrapper
 * helpers, items built from signatures, null-status rules on nullable loads, and the message IDs
 * of bad text and bad data. The helpers record, roundTrip and assertError are shared, and each
 * test builds its own items, so no state passes between tests.
 */
package com.ibm.javart;

import static org.junit.Assert.*;

import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavaWrapperUtil;
import com.ibm.javart.util.NumericUtil;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Calendar;

/**
 * The scalar items the way generated code uses them: string windows, records written to bytes and
 * read back, multibyte substrings, times and timestamps, and the errors they raise.
 */
public class ScalarValuesTest {

	@Test
	public void limitedStringWindowReadsAndWritesItsParent() throws Exception {
		Program p = Program._dummyProgram();
		// The second argument is the starting null status: -1 here, so the item starts null, and
		// the getNullStatus check below shows that a write through the window clears it to 0.
		LimitedStringItem item = new LimitedStringItem("l", -1, 10, "?S10;");
		item.setValue("abcdefg");
		// Positions are 1-based and inclusive: on "abcdefg", 2 to 4 select b, c, d.
		StringValue window = item.substringItem(p, 2, 4);
		assertEquals("bcd", window.toConcatString(p));
		// A shorter value is padded with a blank, so "XY" fills positions 2 to 4 as "XY " and the
		// parent becomes "aXY efg".
		window.setValue("XY");
		assertEquals("aXY efg", item.getValue());
		assertEquals(0, item.getNullStatus());
		// The window holds no copy of its own: once the parent changes, it reads positions 2 to 4
		// of the new value, "123".
		item.setValue("0123456");
		assertEquals("123", window.toConcatString(p));
	}

	/** A record of CHAR(4), SMALLINT, NUM(5), DECIMAL(5,2) and TIME written in EBCDIC and ASCII. */
	@Test
	public void recordToBytesAndBackInEbcdicAndAscii() throws Exception {
		Program p = Program._dummyProgram();
		// The same helper also builds the item that receives the load, so the store and the load
		// use one layout.
		Container record = record(p);
		((CharValue)record.content(0)).setValue("AB");
		((SmallintValue)record.content(1)).setValue((short)-300);
		((NumericValue)record.content(2)).setValue(-123);
		((NumericDecValue)record.content(3)).setValue(new BigDecimal("12.34"));
		((TimeValue)record.content(4)).setValue(TimeValue.convert(p, "13:45:02"));

		ByteStorage ebcdic = new ByteStorage(0);
		// Setting this conversion is what turns the character and zoned digits to EBCDIC; the
		// second buffer has none and gets ASCII, while the SMALLINT and DECIMAL bytes match in
		// both dumps.
		ebcdic.setConversion((byte)1, null, false, false, true, true);
		record.storeInBuffer(ebcdic);
		// The 20 bytes are the five fields back to back, with no separators.
		assertEquals("C1C24040FED4F0F0F1F2D301234CF1F3F4F5F0F2", HexValue.bytesToString(ebcdic.getBytesCopy(), 0, 20));
		ByteStorage ascii = new ByteStorage(0);
		record.storeInBuffer(ascii);
		assertEquals("41422020FED43030313273" + "01234C313334353032", HexValue.bytesToString(ascii.getBytesCopy(), 0, 20));

		Container back = record(p);
		// The position is set back to 0 so the load reads from the first byte that was stored.
		ebcdic.setPosition(0);
		back.loadFromBuffer(ebcdic, p);
		// CHAR(4) keeps the blank padding that the store wrote after "AB".
		assertEquals("AB  ", ((CharValue)back.content(0)).getValueAsString());
		assertEquals(-300, ((SmallintValue)back.content(1)).getValue());
		assertEquals(-123, ((NumericValue)back.content(2)).getValue(p));
		assertEquals(new BigDecimal("12.34"), ((NumericDecValue)back.content(3)).getValue(p));
		assertEquals("13:45:02", ((TimeValue)back.content(4)).toConcatString(p));
		// The DECIMAL item was made nullable with status -1, yet a plain load leaves it at 0.
		assertEquals(0, ((Value)back.content(3)).getNullStatus());
	}

	/**
	 * Field order fixes both the byte layout and the content indexes 0 to 4 that the test casts.
	 */
	private static Container record(Program p) {
		Container record = new Container("rec", null);
		record.add(new CharItem("name", -2, 4, false, "C4;"));
		record.add(new SmallintItem("count", -2, "i;"));
		record.add(new NumericItem("amount", -2, 5, NumericUtil.NUM, "N5;"));
		record.add(new NumericDecItem("price", -1, 5, 2, (byte)8, "?d5:2;"));
		record.add(new TimeItem("at", -2, "L;"));
		return record;
	}

	@Test
	public void mbcharSubstringWritesWholeCharactersIntoItsParent() throws Exception {
		Program p = Program._dummyProgram();
		MbcharItem item = new MbcharItem("m", -1, 10, false, "?M10;");
		item.setValue("ab\u6f22\u5b57", p);
		// Positions count bytes: "ab" fills bytes 1 and 2, so bytes 3 to 6 are the two double-byte
		// characters.
		MbcharSubstringItem window = new MbcharSubstringItem(item, 3, 6);
		assertEquals("\u6f22\u5b57", new String(window.getValue(), DebugSupport.codepage));
		// Three single-byte letters replace four bytes; the freed byte and the rest of the 10-byte
		// parent stay blanks.
		window.setValue("XYZ".getBytes("ISO-8859-1"), p);
		assertEquals("abXYZ     ", item.getValueAsString());
		assertEquals(0, item.getNullStatus());
		// nine single-byte characters and one double-byte: the double-byte one does not fit
		item.setValue("abcdefghi\u6f22", p);
		// Nine letters use 9 of the 10 bytes; the last byte becomes a blank rather than half a
		// character.
		assertEquals("abcdefghi ", item.getValueAsString());
		// positions count bytes in text too
		item.setValue("\uff21\uff22\uff23\uff24\uff25", p);
		// Five full-width letters take 2 bytes each, so the fourth one is bytes 7 and 8.
		MbcharSubstringItem fourth = new MbcharSubstringItem(item, 7, 8);
		assertEquals("\uff24", fourth.getValueAsString());
		fourth.setValue("\uff38", p);
		assertEquals("\uff21\uff22\uff23\uff38\uff25", item.getValueAsString());
	}

	@Test
	public void timeAndTimestampParseFormatCloneSerialize() throws Exception {
		Program p = Program._dummyProgram();
		TimeItem time = new TimeItem("t", -2, "L;");
		// convert accepts dots as separators, while the formatted value uses colons.
		time.setValue(TimeValue.convert(p, "12.30.45"));
		// The value has to survive both clone and a Java serialization round trip.
		TimeItem copy = (TimeItem)roundTrip(time.clone());
		assertEquals("12:30:45", copy.toConcatString(p));

		Calendar cal = Calendar.getInstance();
		// clear() removes the current time's fields, so only the fields set next count, and the
		// fraction comes only from the constructor argument.
		cal.clear();
		cal.set(2024, Calendar.FEBRUARY, 29, 13, 45, 2);
		TimestampItem stamp = new TimestampItem("ts", -2, 14, 6, 100000, "yyyyMMddHHmmssffffff", cal, 123456000,
				"J'yyyyMMddHHmmssffffff';");
		// The constructor's 123456000 shows up as the six fraction digits 123456.
		assertEquals("2024-02-29 13:45:02.123456", stamp.toConcatString(p));
		ByteStorage bytes = new ByteStorage(0);
		stamp.storeInBuffer(bytes);
		// The store writes the pattern's digits as plain text, with no separators.
		assertEquals("20240229134502123456", new String(bytes.getBytesCopy(), "ISO-8859-1"));
		// A fresh item with no calendar goes through serialization first, so the load has to work
		// on a deserialized item.
		TimestampItem back = (TimestampItem)roundTrip(new TimestampItem("ts", -2, 14, 6, 100000,
				"yyyyMMddHHmmssffffff", "J'yyyyMMddHHmmssffffff';"));
		back.loadFromBuffer(new ByteStorage(bytes.getBytesCopy()), p);
		assertEquals("2024-02-29 13:45:02.123456", ((TimestampItem)back.clone()).toConcatString(p));
	}

	/** The Java wrappers write DBCHAR and MBCHAR array elements as the program's items lay them out. */
	@Test
	public void wrapperElementsHaveTheItemLayouts() throws Exception {
		Program p = Program._dummyProgram();
		ByteStorage bytes = new ByteStorage(0);
		// Both helpers append to the same buffer: 4 bytes for two DBCHAR characters, then 4 bytes
		// for the MBCHAR value.
		JavaWrapperUtil.storeDbcharInBuffer(p, bytes, "\u65e5\u672c", 4);
		JavaWrapperUtil.storeMbcharInBuffer(p, bytes, "a\u65e5", 4);
		bytes.setPosition(0);
		DbcharItem dbchar = new DbcharItem("d", -2, 2, false, "D2;");
		dbchar.loadFromBuffer(bytes, p);
		MbcharItem mbchar = new MbcharItem("m", -2, 4, false, "M4;");
		mbchar.loadFromBuffer(bytes, p);
		assertEquals("\u65e5\u672c", dbchar.getValueAsString());
		// "a" plus one double-byte character is 3 bytes, padded with one blank to fill the 4
		// bytes.
		assertEquals("a\u65e5 ", mbchar.getValueAsString());
	}

	/**
	 * Writes the object with Java serialization and reads a new instance back, so the asserts see
	 * only what serialization keeps.
	 */
	static Object roundTrip(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(o);
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/** 0 is BOOLEAN's code, not a count of dimensions: "0;" is a BOOLEAN, "10;" an array of them. */
	@Test
	public void booleanSignatures() throws Exception {
		Program p = Program._dummyProgram();
		assertTrue(com.ibm.javart.util.JavartUtil.createItemFromSignature("?0;", p) instanceof BooleanValue);
		assertTrue(com.ibm.javart.util.JavartUtil.createItemFromSignature("10;", p) instanceof com.ibm.javart.arrays.BooleanArray);
		assertEquals("boolean[]", com.ibm.javart.util.JavartUtil.getEglTypeFromSignature("10;"));
	}

	/** A load turns null into 0 but keeps -2; the nullable form writes FF FF for null and reads it back. */
	@Test
	public void nullStatusRules() throws Exception {
		Program p = Program._dummyProgram();
		// Status -1 makes the item start null, which is why the nullable store writes the null
		// indicator.
		NumericItem nullable = new NumericItem("n", -1, 3, NumericUtil.PACF, "?p3;");
		ByteStorage bytes = new ByteStorage(0);
		nullable.storeInBufferNullable(bytes);
		assertEquals("FFFF0000000F", HexValue.bytesToString(bytes.getBytesCopy(), 0, 6));
		// This one starts at 0 (not null), so the -1 after the load comes from the FF FF in the
		// bytes.
		NumericItem back = new NumericItem("n", 0, 3, NumericUtil.PACF, "?p3;");
		back.loadFromBufferNullable(new ByteStorage(bytes.getBytesCopy()), p);
		assertEquals(-1, back.getNullStatus());
		// A plain load of the packed bytes for 123 clears the status to 0.
		back.loadFromBuffer(new ByteStorage(new byte[] { 0x12, 0x3F }), p);
		assertEquals(0, back.getNullStatus());
		assertEquals(123, back.getValue(p));
		HexItem notNullable = new HexItem("h", -2, 4, "X4;");
		// -2 marks the item not nullable: the two FF bytes and the two zero bytes are passed over,
		// the value comes from the last two bytes, and the status stays -2.
		notNullable.loadFromBufferNullable(new ByteStorage(new byte[] { -1, -1, 0, 0, 0x12, 0x34 }), p);
		assertEquals(-2, notNullable.getNullStatus());
		assertEquals("1234", notNullable.getValueAsString());
	}

	@Test
	public void badDataAndBadTextRaiseErrors() throws Exception {
		Program p = Program._dummyProgram();
		// An hour and a minute of one digit each are rejected as time text.
		assertError("EGL0003E", () -> TimeValue.convert(p, "9:5"));
		// G is not a hex digit.
		assertError("EGL0003E", () -> HexValue.stringToBytes("1G", p));
		NumericItem zoned = new NumericItem("z", -2, 3, NumericUtil.NUM, "N3;");
		// The load accepts the bad zoned byte; the error comes only when getValue reads it.
		zoned.loadFromBuffer(new ByteStorage("1A3".getBytes("ISO-8859-1")), p);
		assertError("EGL0002E", () -> zoned.getValue(p));
		TimestampItem stamp = new TimestampItem("ts", -2, 8, 0, 100000, "yyyyMMdd", "J'yyyyMMdd';");
		// February 30 loads as raw bytes: getValue rejects it, yet a store writes the same bytes
		// back unchanged.
		stamp.loadFromBuffer(new ByteStorage("20240230".getBytes("ISO-8859-1")), p);
		assertError("EGL0002E", () -> stamp.getValue(p));
		ByteStorage out = new ByteStorage(0);
		stamp.storeInBuffer(out);
		assertEquals("20240230", new String(out.getBytesCopy(), "ISO-8859-1"));
	}

	interface Action {
		void run() throws Exception;
	}

	/**
	 * Passes only when the action throws a JavartException with this message ID; a normal return
	 * fails with "no" plus the ID, and any other exception propagates to the test.
	 */
	static void assertError(String id, Action action) throws Exception {
		try {
			action.run();
			fail("no " + id);
		} catch (JavartException e) {
			assertEquals(id, e.getMessageID());
		}
	}
}
