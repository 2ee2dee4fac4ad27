package egl.ui;

import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;

/**
 * The highlight of a text-form field. The values are the field's own highlight codes, so a
 * value set on a field reads back unchanged.
 */
public class HighlightKind {

	public static final IntValue noHighlight = kind("noHighlight", 0);
	public static final IntValue blink = kind("blink", 1);
	public static final IntValue reverse = kind("reverse", 2);
	public static final IntValue underline = kind("underline", 3);

	static IntValue kind(String name, int value) {
		IntItem item = new IntItem(name, -2, "I;");
		item.setValue(value);
		return item;
	}
}
