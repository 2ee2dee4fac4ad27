package com.ibm.javart.calls.bidi;

import java.text.Bidi;

/**
 * Reorders bidirectional text between the logical order that Java holds and the visual order
 * of a remote system.
 */
public class BidiConversion {

	/** Logical to visual order. */
	public static String toRemoteOrder(String text, String encoding) {
		return reorder(text);
	}

	/** Visual to logical order. */
	public static String toLocalOrder(String text, String encoding) {
		return reorder(text);
	}

	/**
	 * Reverses the right-to-left runs. Reversing the runs is its own inverse, so the same
	 * reordering serves both directions.
	 */
	private static String reorder(String text) {
		if (text == null || !Bidi.requiresBidi(text.toCharArray(), 0, text.length())) {
			return text;
		}
		Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		StringBuilder sb = new StringBuilder(text.length());
		for (int run = 0; run < bidi.getRunCount(); run++) {
			String part = text.substring(bidi.getRunStart(run), bidi.getRunLimit(run));
			sb.append((bidi.getRunLevel(run) & 1) == 1 ? new StringBuilder(part).reverse() : part);
		}
		return sb.toString();
	}
}
