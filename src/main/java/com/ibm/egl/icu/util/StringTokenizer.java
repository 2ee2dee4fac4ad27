package com.ibm.egl.icu.util;

/**
 * Splits a string into tokens at any of the delimiter characters, handing its work on to the
 * JDK's java.util.StringTokenizer: empty tokens between two delimiters are skipped.
 */
public class StringTokenizer extends java.util.StringTokenizer {

	public StringTokenizer(String text, String delimiters) {
		super(text, delimiters);
	}
}
