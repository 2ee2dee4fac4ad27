/*
 * Each test builds a UI record over a fresh program and wraps one of its fields in a format
 * object. It feeds typed text through post, which turns a rejection into its message ID, then
 * checks the field's value and the text getFormattedData shows. Settings such as folding, valid
 * values, minimum input, date or time patterns and modulus are set on the format before the input
 * they affect. The byte form of EGLFormRecordSegment is checked on its own.
 */
package com.ibm.javart.webtrans.format;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.DateItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.OverlayArray;
import com.ibm.javart.OverlayCharItem;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayHexItem;
import com.ibm.javart.OverlayMbcharItem;
import com.ibm.javart.OverlayValue;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

/**
 * The web-transaction field formats, called as the gateway calls them: the text typed for an
 * element goes to setInput, and the page shows getFormattedData.
 */
public class WebTransFormatTest {

	private Program program;
	private UiRecord record;

	/** A UI record as generated code builds it: CHAR(5), HEX(4), MBCHAR(10), DATE, CHAR(3)[2]. */
	static class UiRecord extends OverlayContainer {
		private static final long serialVersionUID = 70L;
		/**
		 * Byte offsets: name takes 0 to 4, code starts at 5 and text at 7, so the four hex digits
		 * take two bytes. Text ends at 16, and the two CHAR(3) rows start at 17 and 20, ending at
		 * the record length of 23.
		 */
		OverlayCharItem name = new OverlayCharItem("name", this, -2, 5, false, true, false, 0, 0, "C5;", true);
		OverlayHexItem code = new OverlayHexItem("code", this, -2, 4, true, false, 5, 5, "X4;");
		OverlayMbcharItem text = new OverlayMbcharItem("text", this, -2, 10, false, true, false, 7, 7, "M10;", true);
		UiDateItem day = new UiDateItem("day", this);
		OverlayArray rows;

		UiRecord(Program program) throws JavartException {
			super("uiRecord", null, -2, 23, 23);
			ezeProgram = program;
			rows = new OverlayArray("rows", program, 2, 3, true, 17, "2C3;");
			for (int i = 0; i < 2; i++) {
				rows.appendObject(program, new OverlayCharItem("rows", this, -2, 3, false, true, false, 17 + 3 * i, 17, "C3;", true));
			}
		}
	}

	/** A DATE field of a UI record, held in the object. */
	static class UiDateItem extends DateItem implements OverlayValue {
		private static final long serialVersionUID = 70L;
		private OverlayContainer container;

		UiDateItem(String name, OverlayContainer container) {
			super(name, -2, "K;");
			this.container = container;
		}

		/**
		 * These OverlayValue methods report a leaf at buffer offset 0 and do nothing on
		 * stopCaching, so the date value stays in the object.
		 */
		public boolean usesCache() { return true; }
		public void stopCaching(ByteStorage storage) { }
		public OverlayContainer getContainer() { return container; }
		public void setContainer(OverlayContainer container) { this.container = container; }
		public int getMaxBufferOffset() { return 0; }
		public boolean isLeaf() { return true; }
	}

	@Before
	public void setUp() throws Exception {
		// A new run unit with empty properties is built for every test, so each format and field
		// starts unset.
		program = new Program("WebProgram", "WebProgram", new RunUnit(new JavartProperties()), false, true);
		record = new UiRecord(program);
	}

	/** The gateway's input step: null when the text is taken, else the ID of the message shown. */
	private static String post(EGLDataItemFormat format, int ind, String typed) throws JavartException {
		try {
			format.setInput(ind, typed);
			return null;
		} catch (EGLInvalidInputException e) {
			return e.getMessageID();
		}
	}

	private EGLChaItemFormat nameFormat() {
		EGLChaItemFormat format = new EGLChaItemFormat(record.name);
		format.setFold(true);
		// The valid values are the single value RED and the range A to C; folding upper-cases the
		// typed text before the check.
		format.setValidValues(new Object[][] { { "RED" }, { "A", "C" } });
		return format;
	}

	@Test
	public void typedFieldsAreCheckedAssignedAndShown() throws Exception {
		EGLChaItemFormat name = nameFormat();
		assertNull(post(name, 0, "red"));
		// The field stores the value padded to CHAR(5), but the page shows it trimmed.
		assertEquals("RED  ", record.name.getValueAsString());
		assertEquals("RED", name.getFormattedData(0));
		// b folds to B, which falls in the A to C range.
		assertNull(post(name, 0, "b"));

		EGLDateItemFormat day = new EGLDateItemFormat(record.day);
		// The digits are read as month, day and year. Calendar months count from 0, so January 2,
		// 2024 reads 2024, 0, 2.
		assertNull(post(day, 0, "01022024"));
		Calendar cal = record.day.getValue(program);
		assertEquals(Arrays.asList(2024, 0, 2), Arrays.asList(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
		assertEquals("01/02/2024", day.getFormattedData(0));

		EGLHexItemFormat code = new EGLHexItemFormat(record.code);
		assertNull(post(code, 0, "a1"));
		// Hex input is upper-cased and padded on the left with zeros to the four digits of HEX(4).
		assertEquals("00A1", code.getFormattedData(0));

		EGLMixItemFormat text = new EGLMixItemFormat(record.text);
		text.setSOSIEditing(true);
		// With SO/SI editing on, this mix of single- and double-byte text is taken and shown as
		// typed.
		assertNull(post(text, 0, "AB漢字CD"));
		assertEquals("AB漢字CD", text.getFormattedData(0));
	}

	@Test
	public void segmentRoundTripsThroughBytes() {
		EGLFormRecordSegment segment = new EGLFormRecordSegment();
		segment.setOffset(12);
		segment.setLength(3);
		segment.setData(new byte[] { 7, 8, 9 });
		// The big-endian form is the offset 12 in four bytes, the length 3 in four bytes, then the
		// data: 11 bytes in all.
		byte[] big = segment.toBytes(ByteStorage.BIG_ENDIAN);
		assertArrayEquals(new byte[] { 0, 0, 0, 12, 0, 0, 0, 3, 7, 8, 9 }, big);
		byte[] little = new byte[13];
		// The little-endian form is copied to index 2 of a larger buffer, so the constructor must
		// read from the start index it is given.
		System.arraycopy(segment.toBytes(ByteStorage.LITTLE_ENDIAN), 0, little, 2, 11);
		EGLFormRecordSegment copy = new EGLFormRecordSegment(little, 2, ByteStorage.LITTLE_ENDIAN);
		assertEquals(12, copy.getOffset());
		assertArrayEquals(new byte[] { 7, 8, 9 }, copy.getData());
	}

	@Test
	public void badInputIsRejectedWithItsMessage() throws Exception {
		EGLChaItemFormat name = nameFormat();
		post(name, 0, "red");
		// D fits neither valid value, so the input is rejected and the field keeps RED.
		assertEquals("EGL0716E", post(name, 0, "d"));
		assertEquals("RED  ", record.name.getValueAsString());

		EGLDateItemFormat day = new EGLDateItemFormat(record.day);
		// Month 13 and day 45 make the date itself invalid.
		assertEquals("EGL0708E", post(day, 0, "13/45/2024"));
		day.setValidValues(new Object[][] { { "01/01/2024", "12/31/2024" } });
		// A 2025 date falls outside the 2024 range and gets the same message as the name's bad
		// value.
		assertEquals("EGL0716E", post(day, 0, "01/02/2025"));
		day.setDateFormat("MM/dd/yyyq");
		// The pattern containing q makes even a well-formed date fail, with a message of its own.
		assertEquals("EGL0717E", post(day, 0, "01/02/2024"));

		assertEquals("EGL0712E", post(new EGLHexItemFormat(record.code), 0, "xz"));

		EGLMixItemFormat text = new EGLMixItemFormat(record.text);
		text.setSOSIEditing(true);
		// Two characters more than the accepted AB漢字CD are rejected.
		assertEquals("EGL0721E", post(text, 0, "AB漢字CDEF"));
	}

	@Test
	public void hexFieldTakesBlanksAndRejectsExtraDigits() throws Exception {
		EGLHexItemFormat code = new EGLHexItemFormat(record.code);
		// Surrounding blanks are ignored, and empty input sets the field to zeros.
		assertNull(post(code, 0, " a1 "));
		assertEquals("00A1", code.getFormattedData(0));
		assertNull(post(code, 0, ""));
		assertEquals("0000", code.getFormattedData(0));
		code.setMinimumInput(2);
		// With minimum input 2 a blank is rejected, while five digits exceed HEX(4) and get a
		// different message.
		assertEquals("EGL0700E", post(code, 0, " "));
		assertEquals("EGL0701E", post(code, 0, "12345"));
	}

	@Test
	public void arrayIndexMustBeAnElement() throws Exception {
		EGLChaItemFormat rows = new EGLChaItemFormat(record.rows);
		// Index 1 is the second element of rows, and its shown value drops the trailing blank of
		// CHAR(3).
		assertNull(post(rows, 1, "xy"));
		assertEquals("xy", rows.getFormattedData(1));
		// Index 2 is past the last of the two elements and -1 is before the first, so both reading
		// and writing throw.
		assertEquals("EGL0144E", idOf(() -> rows.getFormattedData(2)));
		assertEquals("EGL0144E", idOf(() -> rows.setInput(-1, "a")));
	}

	/**
	 * Lets idOf catch the JavartException of any call passed as a lambda, returning its message
	 * ID, or null if none is thrown.
	 */
	interface Step {
		Object run() throws JavartException;
	}

	private static String idOf(Step step) {
		try {
			step.run();
			return null;
		} catch (JavartException e) {
			return e.getMessageID();
		}
	}

	@Test
	public void charEditRules() throws Exception {
		EGLChaItemFormat name = new EGLChaItemFormat(record.name);
		name.setMinimumInput(5);
		// With minimum input 5 and no input yet, the field shows five asterisks.
		assertEquals("*****", name.getFormattedData(0));
		// AB*** gets the same message as input below the minimum, ABCDEF is rejected as over
		// CHAR(5), and exactly five letters are taken.
		assertEquals("EGL0700E", post(name, 0, "AB***"));
		assertEquals("EGL0701E", post(name, 0, "ABCDEF"));
		assertNull(post(name, 0, "ABCDE"));
		name.setMinimumInput(0);
		name.setTimeFormat("HH:mm");
		// Under the HH:mm time format, 9:05 is stored with a leading zero, filling CHAR(5), and
		// hour 25 is rejected.
		assertNull(post(name, 0, "9:05"));
		assertEquals("09:05", record.name.getValueAsString());
		assertEquals("EGL0709E", post(name, 0, "25:00"));

		EGLChaItemFormat rows = new EGLChaItemFormat(record.rows);
		rows.setModulus(10);
		// The same text 124 fails the modulus 10 check but passes modulus 11, while 125 passes
		// modulus 10.
		assertNull(post(rows, 0, "125"));
		assertEquals("EGL0704E", post(rows, 0, "124"));
		rows.setModulus(11);
		assertNull(post(rows, 0, "124"));
	}
}
