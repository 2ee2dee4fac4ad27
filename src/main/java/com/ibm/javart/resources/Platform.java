package com.ibm.javart.resources;

/**
 * Facts about the platform that the runtime runs on.
 */
public class Platform {

	/** The operating system, as its name starts: "LINUX", "WIN", "AIX", "ZOS", "ISERIES" and so on. */
	public static final String SYSTEM_TYPE = systemType(System.getProperty("os.name", ""));

	/** False only on the EBCDIC platforms. */
	public static final boolean IS_ASCII = !SYSTEM_TYPE.equals("ZOS") && !SYSTEM_TYPE.equals("ISERIES");

	private static String systemType(String osName) {
		String os = osName.toUpperCase();
		if (os.startsWith("WINDOWS")) {
			return "WIN";
		}
		if (os.equals("Z/OS") || os.equals("OS/390")) {
			return "ZOS";
		}
		if (os.equals("OS/400")) {
			return "ISERIES";
		}
		return os.replace(' ', '_');
	}
}
