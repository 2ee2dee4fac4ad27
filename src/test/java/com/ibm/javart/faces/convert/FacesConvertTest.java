/*
 * Builds field edits and the converters a generated handler would build on them, then calls
 * getAsObject and getAsString with null context and component. roundTrip parses text and formats
 * the value back, checking the shown text; rejected returns the summary of the ConverterException
 * that getAsObject throws, and fails when none is thrown.
 */
package com.ibm.javart.faces.convert;

import static org.junit.Assert.*;

import com.ibm.javart.EglMessageType;
import com.ibm.javart.faces.format.CharItemEdit;
import com.ibm.javart.faces.format.DataItemEdit;
import com.ibm.javart.faces.format.DateItemEdit;
import com.ibm.javart.faces.format.HexItemEdit;
import com.ibm.javart.faces.format.NumericItemEdit;
import com.ibm.javart.faces.format.TimeItemEdit;
import com.ibm.javart.faces.format.TimeStampItemEdit;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.math.BigDecimal;
import java.util.Date;

import javax.faces.convert.ConverterException;

import org.junit.Before;
import org.junit.Test;

/**
 * The converters of page fields, called as JSF calls them (getAsObject, getAsString) on the
 * converters a generated handler builds.
 */
public class FacesConvertTest {

	private Program program;

	@Before
	public void newProgram() throws Exception {
		// A new Program with its own RunUnit is built before each test, so the two tests share no
		// program state.
		program = new Program("Page1", "Page1", new RunUnit(new JavartProperties()), true, true);
	}

	/** Text to value to text: the value has the field's type and the text comes back. */
	private static Object roundTrip(EglFacesConverter converter, String text, String shown) {
		Object value = converter.getAsObject(null, null, text);
		assertEquals(shown, converter.getAsString(null, null, value));
		return value;
	}

	@Test
	public void eachConverterTurnsTextToAValueAndBack() {
		CharItemEdit upper = new CharItemEdit(program, 10);
		upper.setUpperCase(true);
		assertEquals("SMITH", roundTrip(new CharItemConverter(program, upper), "Smith", "SMITH"));
		NumericItemEdit money = new NumericItemEdit(program, 7, 2);
		money.setNumericSeparator(true);
		money.setCurrencySymbol("$");
		// Surrounding blanks and a trailing minus are accepted. " $1,234.5- " parses to -1234.50,
		// which is formatted back with the minus ahead of the currency symbol and the decimals
		// padded to two.
		assertEquals(new BigDecimal("-1234.50"), roundTrip(new NumItemConverter(program, money), " $1,234.5- ", "-$1,234.50"));
		// A date edit with a null format uses MM/dd/yyyy, as the EGL0708E message below shows.
		assertTrue(roundTrip(new DateItemConverter(program, new DateItemEdit(program, null)), "12/25/2024", "12/25/2024") instanceof Date);
		roundTrip(new TimeItemConverter(program, new TimeItemEdit(program, "HH.mm")), "13.45", "13.45");
		roundTrip(new TimeStampItemConverter(program, new TimeStampItemEdit(program, null)), "2024-12-25 13:45:01.123000", "2024-12-25 13:45:01.123000");
		// Lower-case hex is accepted and is shown in upper case.
		assertArrayEquals(new byte[] { 0x0A, (byte)0xFF }, (byte[])roundTrip(new HexItemConverter(program, new HexItemEdit(program)), "0aff", "0AFF"));
		assertEquals(Boolean.TRUE, roundTrip(new BooleanItemConverter(program, new DataItemEdit(program)), "TRUE", "true"));
		assertEquals("x ", roundTrip(new DummyItemConverter(program, new DataItemEdit(program)), "x ", "x "));
		roundTrip(new SelectionCharItemConverter(program, upper), "Smith", "Smith");
		// Selection converters use a plain form: 12.5 comes back as 12.50, with no currency symbol
		// or separators.
		roundTrip(new SelectionNumItemConverter(program, money), "12.5", "12.50");
		DateItemEdit date = new DateItemEdit(program, "dd.MM.yyyy");
		roundTrip(new SelectionDateItemConverter(program, date), "20241225", "20241225");
		// The selection converter reads eight digits, year first, whatever the edit's format is,
		// while the ordinary converter shows the same value in the edit's dd.MM.yyyy.
		assertEquals("25.12.2024", new DateItemConverter(program, date).getAsString(null, null, new SelectionDateItemConverter(program, date).getAsObject(null, null, "20241225")));
		roundTrip(new SelectionTimeItemConverter(program, new TimeItemEdit(program, null)), "134501", "134501");
		java.sql.Timestamp stamp = java.sql.Timestamp.valueOf("2024-12-25 13:45:01.123456");
		// The selection form of a timestamp is 20 digits ending in microseconds.
		assertEquals("20241225134501123456", new SelectionTimeStampItemConverter(program, new TimeStampItemEdit(program, null)).getAsString(null, null, stamp));
		roundTrip(new SelectionTimeStampItemConverter(program, new TimeStampItemEdit(program, null)), "20241225134501123000", "20241225134501123000");
	}

	/** The message of bad text, which getAsObject throws. */
	private static String rejected(EglFacesConverter converter, String text) {
		try {
			converter.getAsObject(null, null, text);
		} catch (ConverterException e) {
			return e.getFacesMessage().getSummary();
		}
		throw new AssertionError(text + " was accepted");
	}

	@Test
	public void badTextIsRejectedWithItsErrorKey() throws Exception {
		assertEquals("EGL0712E The input may contain only hexadecimal characters (0 to 9, a to f, A to F).",
				rejected(new HexItemConverter(program, new HexItemEdit(program)), "0G"));
		CharItemEdit name = new CharItemEdit(program, 5);
		name.setMinimumInput(2);
		assertTrue(rejected(new CharItemConverter(program, name), "toolong").startsWith("EGL0701E"));
		// " a " has three characters, yet it is still rejected under a minimum input of 2.
		assertTrue(rejected(new CharItemConverter(program, name), " a ").startsWith("EGL0700E"));
		NumericItemEdit num = new NumericItemEdit(program, 5, 2);
		assertEquals("EGL0707E The input is not a number of at most 5 digits with 2 decimal places.",
				rejected(new NumItemConverter(program, num), "1.234"));
		// Each string either breaks the 5,2 shape, such as four integer digits, or is not plain
		// decimal syntax.
		for (String bad : new String[] { "1234", "1,23", "1e2", "-", "1.2.3" }) {
			assertTrue(bad, rejected(new NumItemConverter(program, num), bad).startsWith("EGL0707E"));
		}
		// Blank text is accepted as zero at the field's scale of 2.
		assertEquals(new BigDecimal("0.00"), new NumItemConverter(program, num).getAsObject(null, null, " "));
		assertEquals(new BigDecimal("999.00"), new NumItemConverter(program, num).getAsObject(null, null, "+999"));
		assertEquals("EGL0708E The input is not a valid date in the format MM/dd/yyyy.",
				rejected(new DateItemConverter(program, new DateItemEdit(program, null)), "12/25/2024x"));
		// A day the month does not have is rejected rather than rolled over into the next month.
		assertTrue(rejected(new DateItemConverter(program, new DateItemEdit(program, null)), "02/30/2024").startsWith("EGL0708E"));
		// Empty text gives null instead of an error.
		assertNull(new DateItemConverter(program, new DateItemEdit(program, null)).getAsObject(null, null, ""));
		assertTrue(rejected(new TimeItemConverter(program, new TimeItemEdit(program, null)), "25:00:00").startsWith("EGL0709E"));
		assertTrue(rejected(new TimeStampItemConverter(program, new TimeStampItemEdit(program, null)), "2024-12-25").startsWith("EGL0711E"));

		// a failed selection keeps the edit's own format; a user type-check key replaces the runtime's
		TimeItemEdit time = new TimeItemEdit(program, "HH.mm");
		// The selection converter expects digits only, so "13.45" fails, and the edit's own format
		// is left as it was afterwards.
		assertTrue(rejected(new SelectionTimeItemConverter(program, time), "13.45").startsWith("EGL0709E"));
		assertEquals("HH.mm", time.getTimeFormat());
		HexItemEdit hex = new HexItemEdit(program);
		hex.setTypeCheckMsgKey("badHex");
		// convertStringToJavaType returns null for bad text instead of throwing, and records the
		// error on the edit as user-defined with the user's key.
		assertNull(new HexItemConverter(program, hex).convertStringToJavaType("zz"));
		assertEquals(EglMessageType.USER_DEFINED, hex.getErrorMsgType());
		assertEquals("badHex", hex.getErrorMsgKey());
	}
}
