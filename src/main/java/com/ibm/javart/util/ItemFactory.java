package com.ibm.javart.util;

import com.ibm.javart.CharItem;
import com.ibm.javart.DateItem;
import com.ibm.javart.DbcharItem;
import com.ibm.javart.HexItem;
import com.ibm.javart.MbcharItem;
import com.ibm.javart.Value;

/**
 * Creates the items of a type and length, with their signatures, for code that needs a field of
 * the same type as another (the page and form edits use them to hold the valid values). A
 * nullable item starts as null (status -1).
 */
public class ItemFactory {

	private static int status(boolean nullable) {
		return nullable ? -1 : -2;
	}

	private static String prefix(boolean nullable) {
		return nullable ? "?" : "";
	}

	public static Value createChar(String name, int length, boolean ignoreCase, boolean nullable) {
		return new CharItem(name, status(nullable), length, ignoreCase, prefix(nullable) + "C" + length + ";");
	}

	public static Value createMbchar(String name, int length, boolean ignoreCase, boolean nullable) {
		return new MbcharItem(name, status(nullable), length, ignoreCase, prefix(nullable) + "M" + length + ";");
	}

	public static Value createDbchar(String name, int length, boolean ignoreCase, boolean nullable) {
		return new DbcharItem(name, status(nullable), length, false, prefix(nullable) + "D" + length + ";");
	}

	public static Value createHex(String name, int length, boolean nullable) {
		return new HexItem(name, status(nullable), length, prefix(nullable) + "X" + length + ";");
	}

	public static DateItem createDate(String name, boolean nullable) {
		return new DateItem(name, status(nullable), prefix(nullable) + "K;");
	}
}
