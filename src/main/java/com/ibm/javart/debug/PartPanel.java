/*
 * Parses a delimited text table into entries and finds the entry that matches a part name. The
 * constructor splits the data on "|" into rows and each row on ","; it hands each row's tokenizer
 * to the subclass's parseEntry and keeps the results in input order. findEntry scans those entries
 * in order and returns the first whose key matches. A key matches on "*", on a case-insensitive
 * equal name, or on a trailing-"*" prefix. The name tested can be the full key or its unqualified
 * tail.
 */
package com.ibm.javart.debug;

import com.ibm.egl.icu.util.StringTokenizer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class PartPanel implements Serializable {

	private static final long serialVersionUID = 70L;

	public static final String ENTRY_SEPARATOR = "|";
	public static final String INFO_SEPARATOR = ",";

	private List lines;

	protected PartPanel(String data) {
		lines = new ArrayList();

		StringTokenizer lineTokenizer = new StringTokenizer(data, ENTRY_SEPARATOR);

		while (lineTokenizer.hasMoreTokens()) {

			StringTokenizer infoTokenizer = new StringTokenizer(lineTokenizer.nextToken(), INFO_SEPARATOR);

			lines.add(parseEntry(infoTokenizer));
		}
	}

	protected abstract PartPanelEntry parseEntry(StringTokenizer tokenizer);

	public PartPanelEntry findEntry(String key) {

		if (key == null) {
			return null;
		}

		// The tail is computed once per search rather than once per entry; it is null when the key
		// has no separator.
		String unqualified = getUnqualifiedKey(key);

		for (int i = 0, size = lines.size(); i < size; ++i) {
			PartPanelEntry entry = (PartPanelEntry) lines.get(i);

			String entryKey = entry.getKey();

			if (entryKey == null) {
				continue;
			}

			if (keyMatches(key, entryKey, unqualified)) {
				return entry;
			}
		}

		return null;
	}

	private boolean keyMatches(String key, String entryKey, String unqualified) {
		String lowerKey = null;

		// Matching order is: a bare "*" matches any key, then exact and tail equality, then
		// prefix. For example, key "pkg.Svc" and entry "sv*" give the prefix "sv"; "pkg.svc"
		// fails, but the tail "svc" matches.
		if ("*".equals(entryKey) || key.equalsIgnoreCase(entryKey)) {
			return true;
		}

		if (unqualified != null && unqualified.equalsIgnoreCase(entryKey)) {
			return true;
		}

		if (entryKey.endsWith("*")) {
			String keyStart = entryKey.substring(0, entryKey.length() - 1);

			lowerKey = keyStart.toLowerCase();

			if (key.toLowerCase().startsWith(lowerKey)) {
				return true;
			}

			if (unqualified != null && unqualified.toLowerCase().startsWith(lowerKey)) {
				return true;
			}
		}

		return false;
	}

	private String getUnqualifiedKey(String key) {
		int lastSeparator;

		// '/' is consulted only when there is no '.', so "a.b/c" yields "b/c". A separator in the
		// last position, as in "abc.", yields null, not an empty tail.
		lastSeparator = key.lastIndexOf('.');

		if (lastSeparator == -1) {
			lastSeparator = key.lastIndexOf('/');
		}

		if (lastSeparator != -1 && lastSeparator != key.length() - 1) {
			return key.substring(lastSeparator + 1);
		}

		return null;
	}
}
