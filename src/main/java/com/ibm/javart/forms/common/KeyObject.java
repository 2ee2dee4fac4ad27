package com.ibm.javart.forms.common;

import com.ibm.javart.JavartException;
import com.ibm.javart.util.JavartUtil;

import java.io.Serializable;
import java.util.Locale;

/**
 * A key of the console keyboard, named as the console library's key variables name it: a
 * function key (F1 to F64), a control key (CONTROL_A to CONTROL_Z), a named key (ESC, ENTER,
 * TAB, INSERT, DELETE, HOME, END, PGUP, PGDN, UP, DOWN, LEFT, RIGHT, BACKSPACE) or one
 * character. toString gives the key's canonical name, which mapNameToKey reads back.
 */
public class KeyObject implements Serializable {

	private static final long serialVersionUID = 70;

	private static final String[][] NAMED = { { "ESC", "ESCAPE" }, { "ENTER", "RETURN" }, { "TAB" },
			{ "INSERT" }, { "DELETE" }, { "HOME" }, { "END" }, { "PGUP", "PAGEUP" }, { "PGDN", "PAGEDOWN" },
			{ "UP" }, { "DOWN" }, { "LEFT" }, { "RIGHT" }, { "BACKSPACE" } };

	private final String name;

	private KeyObject(String name) {
		this.name = name;
	}

	/**
	 * The key of a name, ignoring case, with "-" or "_" after CONTROL or CTRL; null for an empty
	 * name (no key bound). An unknown name throws EGL1731E.
	 */
	public static KeyObject mapNameToKey(String keyName) throws JavartException {
		if (keyName == null || keyName.trim().length() == 0) {
			return null;
		}
		String key = keyName.trim();
		if (key.length() == 1) {
			return new KeyObject(key);
		}
		String upper = key.toUpperCase(Locale.ENGLISH);
		if (upper.matches("F[1-9][0-9]?") && Integer.parseInt(upper.substring(1)) <= 64) {
			return new KeyObject(upper);
		}
		if (upper.matches("(CONTROL|CTRL)[-_][A-Z]")) {
			return new KeyObject("CONTROL_" + upper.charAt(upper.length() - 1));
		}
		for (String[] names : NAMED) {
			for (String n : names) {
				if (n.equals(upper)) {
					return new KeyObject(names[0]);
				}
			}
		}
		throw new JavartException("EGL1731E", JavartUtil.errorMessage(null, "EGL1731E", keyName));
	}

	@Override
	public String toString() {
		return name;
	}
}
