package com.ibm.javart;

import com.ibm.javart.resources.Platform;

/**
 * Settings that the runtime shares with its debugger and with the code that loads classes by
 * name: the debug mode, the class loader for application classes (JDBC drivers, services) and the
 * code page of character data whose field has no encoding of its own.
 */
public class DebugSupport {

	/** True when the runtime runs under the debugger (system property com.ibm.javart.debug). */
	public static final boolean DEBUG_MODE = Boolean.getBoolean("com.ibm.javart.debug");

	/** The loader for classes named in properties. */
	public static ClassLoader classLoader = DebugSupport.class.getClassLoader();

	/**
	 * The code page of single-, multi- and double-byte character data: system property
	 * com.ibm.javart.codepage, else MS932 on ASCII platforms and Cp939 on EBCDIC ones (both hold
	 * the single-byte characters and double-byte ones, blanks 0x20/0x8140 and 0x40/0x4040).
	 */
	public static String codepage = System.getProperty("com.ibm.javart.codepage", Platform.IS_ASCII ? "MS932" : "Cp939");
}
