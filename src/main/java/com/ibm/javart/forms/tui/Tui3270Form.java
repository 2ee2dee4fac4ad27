package com.ibm.javart.forms.tui;

import com.ibm.javart.forms.common.TextAttributes;

import egl.ui.text.PrintForm;
import egl.ui.text.TuiField;
import egl.ui.text.TuiForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A text or print form as the emulators show it: for each constant and each field occurrence its
 * position in the form, length, text and attributes, plus the message number. The texts are a
 * snapshot taken by updateCurrentValues, because a program reuses one form for every print.
 */
public class Tui3270Form implements Serializable {

	private static final long serialVersionUID = 70L;

	/** A constant (field null) or a field occurrence; row and col are 1-based within the form. */
	static class Item implements Serializable {
		private static final long serialVersionUID = 70L;
		TuiField field;
		int occ, row, col, length;
		String text;
		TextAttributes attrs;
		boolean typed;
	}

	private final TuiForm form;
	final List<Item> items = new ArrayList<Item>();
	private int messageNumber;
	private boolean l2r = true;

	public Tui3270Form(PrintForm form) {
		this.form = form;
	}

	public Tui3270Form(TuiForm form) {
		this.form = form;
	}

	public TuiForm getTuiForm() {
		return form;
	}

	/** Builds the items from the form's constants and field occurrences. */
	public void initialize() {
		items.clear();
		for (Object[] c : form.getConstants()) {
			Item item = new Item();
			item.row = (Integer)c[0];
			item.col = (Integer)c[1];
			item.text = (String)c[2];
			item.length = item.text.length();
			item.attrs = (TextAttributes)c[3];
			items.add(item);
		}
		for (Object f : form.getFields()) {
			TuiField field = (TuiField)f;
			for (int occ = 0; occ < field.getOccurrences(); occ++) {
				Item item = new Item();
				item.field = field;
				item.occ = occ;
				item.row = field.getRow(occ);
				item.col = field.getCol(occ);
				item.length = field.getLength();
				items.add(item);
			}
		}
	}

	/** Takes the fields' current texts and attributes. */
	public void updateCurrentValues() {
		for (Item item : items) {
			if (item.field != null) {
				TuiField f = item.field;
				item.text = fit(f.getText(item.occ), item.length);
				item.attrs = new TextAttributes(f.getColor(item.occ), f.getIntensity(item.occ),
						f.getHighlight(item.occ), f.getProtect(item.occ));
				item.typed = false;
			}
		}
	}

	/** Stores the typed texts into the fields' storage and records the converse in each field. */
	void storeInput(int cursorRow, int cursorCol) {
		for (Item item : items) {
			if (item.field != null) {
				if (item.typed) {
					item.field.setText(item.occ, item.text);
				}
				boolean hasCursor = cursorRow == item.row && cursorCol >= item.col && cursorCol < item.col + item.length;
				item.field.converseEnded(item.occ, item.typed, hasCursor, item.text.replaceFirst("\\s+$", "").length());
			}
		}
	}

	public int getMessageNumber() {
		return messageNumber;
	}

	public void setMessageNumber(int messageNumber) {
		this.messageNumber = messageNumber;
	}

	/**
	 * Sets the orientation of the form. With reverseText, the field texts are reversed when the
	 * orientation changes, so they keep their reading order on the mirrored screen.
	 */
	public void setOrientation(boolean l2r, boolean reverseText) {
		if (reverseText && l2r != this.l2r) {
			for (Item item : items) {
				if (item.field != null) {
					item.text = new StringBuilder(item.text).reverse().toString();
				}
			}
		}
		this.l2r = l2r;
	}

	static String fit(String text, int length) {
		StringBuilder sb = new StringBuilder(text.length() > length ? text.substring(0, length) : text);
		while (sb.length() < length) {
			sb.append(' ');
		}
		return sb.toString();
	}
}
