package com.ibm.javart.forms.tui;

import com.ibm.javart.CharItem;
import com.ibm.javart.IntItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import egl.ui.HighlightKind;
import egl.ui.text.PrintForm;
import egl.ui.text.TextForm;
import egl.ui.text.TuiField;
import egl.ui.text.TuiFormGroup;

import java.awt.Dimension;

/** Test programs shaped like generated code: one converses a form, one prints forms. */
public class FormPrograms {

	/** A form with a constant and two 10-character fields, name and city, on rows 3 and 4. */
	public static class MainForm extends TextForm {
		private static final long serialVersionUID = 1L;
		public CharItem name = new CharItem("name", -2, 10, false, "C10;");
		public CharItem city = new CharItem("city", -2, 10, false, "C10;");

		public MainForm(Program program, TuiFormGroup group) {
			super("MainForm", program, group, 24, 80, 1, 1, new Dimension(80, 24));
			addConstant(3, 2, "Name:", null);
			addConstant(4, 2, "City:", null);
			addField(new TuiField("name", name, 10, 1, 3, 8)).setHighlight(0, HighlightKind.underline);
			addField(new TuiField("city", city, 10, 2, 4, 8)).setHighlight(0, HighlightKind.underline);
		}
	}

	/**
	 * Shows the form with name "Ann", the cursor in city and message 42; after the key it keeps the key, the
	 * typed city, whether city was modified and the cursor line, then puts the city in upper case
	 * into name. The form is conversed converses times; what is kept comes from the last one.
	 */
	public static class ConverseProgram extends Program {
		private static final long serialVersionUID = 1L;
		public TuiFormGroup ezeFormGroup;
		public MainForm mainForm;
		public IntItem key = new IntItem("key", -2, "I;");
		public IntItem line = new IntItem("line", -2, "I;");
		public CharItem typed = new CharItem("typed", -2, 10, false, "C10;");
		public boolean cityModified;
		public int converses = 1;

		public ConverseProgram(RunUnit ru) throws JavartException {
			super("ConverseProgram", "ConverseProgram", ru, true, true);
			ezeFormGroup = new TuiFormGroup(this, "G", false, new Dimension(80, 24));
			mainForm = new MainForm(this, ezeFormGroup);
		}

		public void _start() throws Exception {
			egl__ui__text__ConverseLib.clearScreen(this);
			egl__ui__text__ConverseLib.setFormFieldValue(this, mainForm, "name", "Ann");
			egl__ui__text__ConverseLib.setCursor(this, mainForm, "city");
			egl__ui__text__ConverseLib.validationFailed(this, 42);
			for (int i = 0; i < converses; i++) {
				key.setValue(Tui3270Screen.converse(this, mainForm));
			}
			line.setValue(egl__ui__text__ConverseLib.getCursorLine(this));
			typed.setValue(egl__ui__text__ConverseLib.getFormFieldValue(this, mainForm, "city"));
			cityModified = egl__ui__text__ConverseLib.isModified(this, mainForm, "city").getValue();
			egl__ui__text__ConverseLib.setFormFieldValue(this, mainForm, "name",
					typed.getValueAsString().trim().toUpperCase());
		}
	}

	/** A print form of 20 columns with a 20-character text on its first row, for 80 by 66 pages; row 0 floats. */
	public static class Slip extends PrintForm {
		private static final long serialVersionUID = 1L;
		public CharItem text = new CharItem("text", -2, 20, false, "C20;");

		public Slip(Program program, TuiFormGroup group, int rows, int row, int col) {
			super("Slip", program, group, rows, 20, row, col, new Dimension(80, 66));
			addField(new TuiField("text", text, 20, 1, 1, 1));
		}
	}

	/** Prints each text on the slip; "/" ejects a page and "@x" sets the printer association to x. */
	public static class PrintProgram extends Program {
		private static final long serialVersionUID = 1L;
		public TuiFormGroup ezeFormGroup;
		public Slip slip;
		public String[] texts = {};

		public PrintProgram(RunUnit ru, int rows, int row, int col) throws JavartException {
			super("PrintProgram", "PrintProgram", ru, true, true);
			ezeFormGroup = new TuiFormGroup(this, "P", false);
			slip = new Slip(this, ezeFormGroup, rows, row, col);
		}

		public void _start() throws Exception {
			for (String t : texts) {
				if (t.equals("/")) {
					egl__ui__text__ConverseLib.pageEject(this);
				} else if (t.startsWith("@")) {
					egl__ui__text__ConverseVar.printerAssociation.setValue(t.substring(1));
				} else {
					slip.text.setValue(t);
					Tui3270PrintJob.getCurrentPrintJob(this).printForm(slip);
				}
			}
		}
	}
}
