package com.ibm.egl.icu.text;

/**
 * A character (grapheme cluster) break iterator, handing its work on to the JDK's
 * java.text.BreakIterator.
 */
public class BreakIterator {

	private final java.text.BreakIterator iterator;

	private BreakIterator(java.text.BreakIterator iterator) {
		this.iterator = iterator;
	}

	/** An iterator over user-perceived characters: a combining sequence or a surrogate pair is one. */
	public static BreakIterator getCharacterInstance() {
		return new BreakIterator(java.text.BreakIterator.getCharacterInstance());
	}

	public void setText(String text) {
		iterator.setText(text);
	}

	/** The first boundary, 0. */
	public int first() {
		return iterator.first();
	}

	/** The next boundary; the last one is the length of the text, then DONE (-1). */
	public int next() {
		return iterator.next();
	}
}
