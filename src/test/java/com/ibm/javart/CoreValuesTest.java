/*
 * Unit tests for core runtime values: date-format patterns looked up by name, exceptions without
 * stack traces, and the byte layout of smallint, string and time items when stored in and loaded
 * from a ByteStorage buffer. Each test builds its items directly and checks the bytes or text that
 * come back.
 */
package com.ibm.javart;

import static org.junit.Assert.*;

import com.ibm.javart.resources.Program;

import org.junit.Test;

public class CoreValuesTest {

	@Test
	public void dateMasksByName() throws Exception {
		Program p = Program._dummyProgram();
		// Lookup ignores case: "ISODATEFORMAT" and "eurDateFormat" both resolve.
		assertEquals("yyyy-MM-dd", JavartDateAndTimeUtility.getPattern("ISODATEFORMAT", p));
		assertEquals("dd.MM.yyyy", JavartDateAndTimeUtility.getPattern("eurDateFormat", p));
		assertEquals("HH:mm:ss", JavartDateAndTimeUtility.getPattern("defaultTimeFormat", p));
		assertEquals("MM/dd/yyyy", JavartDateAndTimeUtility.getPattern("systemGregorianDateFormat", p));
		// An unknown name and a null name both give an empty pattern, not an exception.
		assertEquals("", JavartDateAndTimeUtility.getPattern("noSuchFormat", p));
		assertEquals("", JavartDateAndTimeUtility.getPattern(null, p));
	}

	@Test
	public void exceptionsHaveNoStackTraceByDefault() {
		JavartException e = new JavartException("EGL0002E", "bad");
		assertEquals(0, e.getStackTrace().length);
		assertEquals("EGL0002E", e.getMessageID());
		try {
			// With a null program, this turns the exception into a FatalException that keeps the
			// message "bad".
			e.caughtInV60Mode(null);
			fail();
		} catch (JavartException fatal) {
			assertTrue(fatal instanceof FatalException);
			assertEquals("bad", fatal.getMessage());
		}
	}

	@Test
	public void smallintRoundTripAndNullStatus() throws Exception {
		SmallintItem item = new SmallintItem("s", -1, "?i;");
		item.setValue((short)-300);
		ByteStorage buffer = new ByteStorage(0);
		item.storeInBuffer(buffer);
		// Stored big-endian in two bytes: -300 is 65536 - 300 = 65236 = 0xFED4.
		assertArrayEquals(new byte[] { (byte)0xFE, (byte)0xD4 }, buffer.getBytesCopy());
		SmallintItem back = new SmallintItem("s", -1, "?i;");
		back.loadFromBuffer(new ByteStorage(buffer.getBytesCopy()), null);
		assertEquals(-300, back.getValue());
		// A loaded value is not null even though the item is declared nullable ("?i;").
		assertEquals(0, back.getNullStatus());
		assertEquals("-300", back.toConcatString(null));
	}

	@Test
	public void stringByteOrders() throws Exception {
		StringItem item = new StringItem("s", -2, "S;");
		item.setValue("ab");
		ByteStorage big = new ByteStorage(0);
		item.storeInBuffer(big);
		// Each character takes two bytes, high byte first by default.
		assertArrayEquals(new byte[] { 0, 'a', 0, 'b' }, big.getBytesCopy());
		ByteStorage little = new ByteStorage(0);
		little.setByteOrder(ByteStorage.LITTLE_ENDIAN);
		item.storeInBuffer(little);
		assertArrayEquals(new byte[] { 'a', 0, 'b', 0 }, little.getBytesCopy());
		StringItem back = new StringItem("s", -2, "S;");
		// The load reads from the buffer's position, which the store left at the end, so it is
		// rewound first.
		little.setPosition(0);
		back.loadFromBuffer(little, (Program)null);
		assertEquals("ab", back.getValue());
		// a right-to-left word and a number go out in visual order and come back in logical order
		item.setValue("\u05e9\u05dc\u05d5\u05dd 123");
		ByteStorage bidi = new ByteStorage(0);
		bidi.setConversion((byte)1, null, true, true, true, true);
		item.storeInBuffer(bidi);
		// The stored text has the four letters reversed and comes before the digits, which keep
		// their order.
		assertEquals("123 \u05dd\u05d5\u05dc\u05e9", new String(bidi.getBytesCopy(), "UTF-16BE"));
		bidi.setPosition(0);
		back.loadFromBuffer(bidi, (Program)null);
		assertEquals(item.getValue(), back.getValue());
	}

	@Test
	public void timeInAsciiAndEbcdicAndBadBytes() throws Exception {
		Program p = Program._dummyProgram();
		TimeItem time = new TimeItem("t", -2, "L;");
		// Six ASCII digits load as hours, minutes and seconds.
		time.loadFromBuffer(new ByteStorage("134502".getBytes("ISO-8859-1")), p);
		assertEquals("13:45:02", time.toConcatString(p));
		ByteStorage ebcdic = new ByteStorage(0);
		ebcdic.setConversion((byte)1, null, false, false, true, true);
		time.storeInBuffer(ebcdic);
		// Storing into the buffer set up by setConversion writes six bytes, one per digit, all
		// different from the ASCII ones.
		assertArrayEquals(new byte[] { (byte)0xF1, (byte)0xF3, (byte)0xF4, (byte)0xF5, (byte)0xF0, (byte)0xF2 },
				ebcdic.getBytesCopy());
		TimeItem bad = new TimeItem("t", -2, "L;");
		// Hour 99 and minute 61 are out of range, yet the load itself does not fail.
		bad.loadFromBuffer(new ByteStorage("996102".getBytes("ISO-8859-1")), p);
		try {
			// The check happens only when the value is read.
			bad.getValue(p);
			fail();
		} catch (JavartException e) {
			assertEquals("EGL0002E", e.getMessageID());
		}
		ByteStorage out = new ByteStorage(0);
		bad.storeInBuffer(out);
		// Storing the bad value writes back the same six digits that were loaded.
		assertEquals("996102", new String(out.getBytesCopy(), "ISO-8859-1"));
	}

	@Test
	public void limitedStringCutsAndChecksIndices() throws Exception {
		LimitedStringItem item = new LimitedStringItem("l", -2, 5, "S5;");
		// Length 5 cuts the seven characters to the first five.
		item.setValue("abcdefg");
		assertEquals("abcde", item.getValue());
		// Indexes are 1-based and inclusive: 2 to 4 gives three characters.
		assertEquals("bcd", item.substringItem(null, 2, 4).getValue());
		try {
			// End index 6 is past the length 5, so this fails with EGL0005E.
			item.substringItem(null, 4, 6);
			fail();
		} catch (JavartException e) {
			assertEquals("EGL0005E", e.getMessageID());
		}
	}
}
