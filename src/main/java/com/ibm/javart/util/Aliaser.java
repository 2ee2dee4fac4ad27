package com.ibm.javart.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The Java alias of a part or field name: the name that generated Java gives it. In each
 * '.'-separated part of the name, a character that a Java identifier cannot hold becomes '_'
 * (a filler part "*" stays as it is), and a Java keyword or literal gets '_' appended. An alias is
 * its own alias.
 */
public class Aliaser {

	private static final Set<String> JAVA_WORDS = new HashSet<String>(Arrays.asList("abstract", "assert", "boolean",
		"break", "byte", "case", "catch", "char", "class", "const", "continue", "default", "do", "double", "else",
		"enum", "extends", "false", "final", "finally", "float", "for", "goto", "if", "implements", "import",
		"instanceof", "int", "interface", "long", "native", "new", "null", "package", "private", "protected",
		"public", "return", "short", "static", "strictfp", "super", "switch", "synchronized", "this", "throw",
		"throws", "transient", "true", "try", "void", "volatile", "while"));

	private Aliaser() {
	}

	public static String getAlias(String name) {
		if (name == null) {
			return null;
		}
		String[] parts = name.split("\\.", -1);
		StringBuilder alias = new StringBuilder(name.length() + 2);
		for (int p = 0; p < parts.length; p++) {
			if (p > 0) {
				alias.append('.');
			}
			alias.append(partAlias(parts[p]));
		}
		return alias.toString();
	}

	private static String partAlias(String part) {
		if (part.equals("*")) {
			return part;
		}
		StringBuilder alias = new StringBuilder(part.length() + 1);
		for (int i = 0; i < part.length(); i++) {
			char c = part.charAt(i);
			alias.append(i == 0 ? (Character.isJavaIdentifierStart(c) ? c : '_')
				: (Character.isJavaIdentifierPart(c) ? c : '_'));
		}
		if (JAVA_WORDS.contains(part)) {
			alias.append('_');
		}
		return alias.toString();
	}
}
