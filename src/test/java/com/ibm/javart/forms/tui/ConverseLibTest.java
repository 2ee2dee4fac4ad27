/*
 * ConverseLib_Lib is driven against a 24 by 80 text form with a 10-character name field and a
 * codes field over a CHAR(4) array of two occurrences. Values and display attributes are set by
 * field name, with an optional occurrence, and read back. Unknown names and occurrences past the
 * array give defaults rather than failures. The validation-message number is checked as set by
 * validationFailed and by displayMsgNum.
 */
package com.ibm.javart.forms.tui;

import static org.junit.Assert.*;

import com.ibm.javart.CharItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.arrays.CharArray;
import com.ibm.javart.ref.CharArrayRef;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import egl.ui.HighlightKind;
import egl.ui.IntensityKind;
import egl.ui.text.ConverseLib_Lib;
import egl.ui.text.TextForm;
import egl.ui.text.TuiField;
import egl.ui.text.TuiFormGroup;

import org.junit.Before;
import org.junit.Test;

public class ConverseLibTest {

	private Program p;
	private ConverseLib_Lib lib;
	private TextForm form;
	private TuiField codesField;

	@Before
	public void form() throws Exception {
		p = new Program("P", "P", new RunUnit(new JavartProperties()), false, true);
		lib = p.egl__ui__text__ConverseLib;
		form = new TextForm("F", p, new TuiFormGroup(p, "G", false), 24, 80, 1, 1);
		form.addField(new TuiField("name", new CharItem("name", -2, 10, false, "C10;"), 10, 1, 2, 2));
		// Two occurrences of CHAR(4) back the codes field, so occurrences 1 and 2 are valid and 3
		// is not.
		CharArray codes = new CharArray("codes", p, 2, 2, 2, -2, "1C4;");
		codesField = form.addField(new TuiField("codes$VariableFormField1", new CharArrayRef("codes", codes, "1C4;"),
				4, 2, 3, 2, 4, 2));
	}

	@Test
	public void fieldStateByNameAndOccurrence() throws Exception {
		lib.setFormFieldValue(p, form, "name", "Ann");
		lib.setFormFieldValue(p, form, "codes", 2, "B7");
		assertEquals("Ann", lib.getFormFieldValue(p, form, "name"));
		assertEquals("B7", lib.getFormFieldValue(p, form, "codes", 2));
		assertEquals(2, lib.getFormFieldOccurrence(p, form, "codes"));
		lib.setHighlight(p, form, "name", HighlightKind.reverse.getValue());
		lib.setIntensity(p, form, "codes", 2, IntensityKind.invisible.getValue());
		lib.setColor(p, form, "codes", 1, 5);
		lib.setProtect(p, form, "name", 1);
		assertEquals(HighlightKind.reverse.getValue(), lib.getHighlight(p, form, "name"));
		assertEquals(IntensityKind.invisible.getValue(), lib.getIntensity(p, form, "codes", 2));
		// Attributes belong to each occurrence: invisible was set on occurrence 2 only, so 1 keeps
		// normal intensity.
		assertEquals(IntensityKind.normalIntensity.getValue(), lib.getIntensity(p, form, "codes", 1));
		assertEquals(5, lib.getColor(p, form, "codes", 1));
		assertEquals(1, lib.getProtect(p, form, "name"));
		lib.setModified(p, form, "codes", 2);
		assertTrue(lib.isModified(p, form, "codes", 2).getValue());
		assertFalse(lib.isModified(p, form, "codes", 1).getValue());
		assertEquals("codes", ConverseLib_Lib.getFormFieldName(p, codesField, 1));
		// Although the field is declared as "codes$VariableFormField1", the library reports it as
		// "codes"; it is second in validation order, after name.
		assertEquals("codes", lib.getFormFieldNameUsingValidationOrder(p, form, 2));
	}

	@Test
	public void unknownNameAndOccurrenceOutOfRange() throws Exception {
		assertEquals(0, lib.getColor(p, form, "nosuch"));
		assertFalse(lib.isModified(p, form, "nosuch").getValue());
		assertEquals("", lib.getFormFieldValue(p, form, "nosuch"));
		assertEquals(0, lib.getFormFieldOccurrence(p, form, "nosuch"));
		// Occurrence 3 is past the array: the set is ignored and the get returns 0.
		lib.setColor(p, form, "codes", 3, 5);
		assertEquals(0, lib.getColor(p, form, "codes", 3));
		lib.setCursor(p, form, "codes", 3);
		assertFalse(lib.isCursor(p, form, "codes", 3).getValue());
		try {
			// Unlike the quiet lookups above, fieldInputLength on occurrence 2 throws EGL0144E.
			ConverseLib_Lib.fieldInputLength(p, codesField, 2);
			fail();
		} catch (JavartException e) {
			assertEquals("EGL0144E", e.getMessageID());
		}
	}

	@Test
	public void validationMessageNumber() throws Exception {
		p.egl__core__SysVar.errorCode.setValue("12345678");
		// Without a message number, validationFailed sets 9999 and resets errorCode to eight
		// zeros.
		ConverseLib_Lib.validationFailed(p);
		assertEquals(9999, p.egl__ui__text__ConverseVar.validationMsgNum.getValue());
		assertEquals("00000000", p.egl__core__SysVar.errorCode.getValueAsString());
		lib.displayMsgNum(p, 12);
		assertEquals(12, p.egl__ui__text__ConverseVar.validationMsgNum.getValue());
	}
}
