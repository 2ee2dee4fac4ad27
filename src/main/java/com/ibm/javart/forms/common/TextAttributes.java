package com.ibm.javart.forms.common;

import java.io.Serializable;

/**
 * How the cells of a form field or constant are shown: the color code (0 default, then black,
 * blue, green, magenta, red, cyan, yellow, white as 1 to 8), the intensity code (0 normal,
 * 1 bold, 2 dim, 3 invisible), the highlight code (0 none, 1 blink, 2 reverse, 3 underline)
 * and the protect code (0 input, 1 protected, 2 protected and skipped by the cursor).
 */
public class TextAttributes implements Serializable {

	private static final long serialVersionUID = 70L;

	public static final int BOLD = 1, DIM = 2, INVISIBLE = 3;
	public static final int REVERSE = 2, UNDERLINE = 3;

	/** Blank screen cells and constants without attributes of their own. */
	public static final TextAttributes DEFAULT = new TextAttributes(0, 0, 0, 1);

	public final int color;
	public final int intensity;
	public final int highlight;
	public final int protect;

	public TextAttributes(int color, int intensity, int highlight, int protect) {
		this.color = color;
		this.intensity = intensity;
		this.highlight = highlight;
		this.protect = protect;
	}

	public boolean isProtected() {
		return protect != 0;
	}
}
