/*
 * Derives bean accessor method names from a property name and registers them through the inherited
 * addProperty and addIndexedProperty overloads; when a property is not readable or not writeable,
 * that accessor's name is passed as null.
 */
package com.ibm.javart.wrappers;

import com.ibm.javart.util.JavartBeanInfo;

/**
 * Base bean info for JavaWrapper classes.
 * 
 * This class should not be extended by the developer 
 * 
 * @internal
 */
public abstract class JavaWrapperBeanInfo extends JavartBeanInfo {
	private static final long serialVersionUID = 70l;

	protected void addProperty(String property, boolean readable, boolean writeable) {
		String normalizedName = uppercaseFirstChar(property);
		addProperty(property, readable ? "get" + normalizedName : null, writeable ? "set" + normalizedName : null);
	}

	protected void addIndexedProperty(String property, boolean readable, boolean writeable) {
		String normalizedName = uppercaseFirstChar(property);
		addIndexedProperty(property, readable ? "get" + normalizedName : null, writeable ? "set" + normalizedName : null);
	}

	/**
	 * Returns "" for null or empty input; otherwise only the first character is uppercased, so
	 * "count" yields the accessors "getCount" and "setCount".
	 */
	private String uppercaseFirstChar(String str) {
		if (str == null || str.length() == 0)
			return "";
		StringBuilder sb = new StringBuilder(str);
		sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
		return sb.toString();
	}

}
