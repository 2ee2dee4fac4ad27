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
	 * Reverses the right-to-left runs and puts the runs in visual order by their levels, so a
	 * right-to-left line also reverses the order of its runs. The same reordering serves both
	 * directions.
	 */
	private static String reorder(String text) {
		if (text == null || !Bidi.requiresBidi(text.toCharArray(), 0, text.length())) {
			return text;
		}
		Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		byte[] levels = new byte[bidi.getRunCount()];
		Object[] runs = new Object[levels.length];
		for (int run = 0; run < levels.length; run++) {
			String part = text.substring(bidi.getRunStart(run), bidi.getRunLimit(run));
			levels[run] = (byte)bidi.getRunLevel(run);
			runs[run] = (levels[run] & 1) == 1 ? new StringBuilder(part).reverse() : part;
		}
		Bidi.reorderVisually(levels, 0, runs, 0, runs.length);
		StringBuilder sb = new StringBuilder(text.length());
		for (Object run : runs) {
			sb.append(run);
		}
		return sb.toString();
	}
}
