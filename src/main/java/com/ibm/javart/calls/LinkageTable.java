package com.ibm.javart.calls;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The linkage options of the programs that a runtime-bound call may reach, read from a
 * properties file (a file path, else a class-path resource). Each entry is a program name or a
 * linkage key; its options are the properties &lt;entry&gt;.&lt;option&gt;, where option is one
 * of remoteComType, remotePgmType, location, serverID, alias, package, parmForm, luwControl,
 * conversionTable, ctgLocation, ctgPort, ctgKeyStore, ctgKeyStorePassword, library, providerURL.
 * The numbers (remoteComType, remotePgmType, parmForm, luwControl) are decimal.
 */
public class LinkageTable implements Serializable {

	private static final long serialVersionUID = 70L;

	private final Map<String, CallOptions> entries = new HashMap<String, CallOptions>();
	private boolean loadError;

	public LinkageTable(String propertiesFileName) {
		Properties properties = new Properties();
		try (InputStream in = open(propertiesFileName)) {
			if (in == null) {
				loadError = true;
				return;
			}
			properties.load(in);
		} catch (IOException e) {
			loadError = true;
			return;
		}
		Map<String, Properties> byEntry = new HashMap<String, Properties>();
		for (String key : properties.stringPropertyNames()) {
			int dot = key.lastIndexOf('.');
			if (dot <= 0) {
				continue;
			}
			String entry = key.substring(0, dot);
			byEntry.computeIfAbsent(entry, k -> new Properties()).setProperty(key.substring(dot + 1),
				properties.getProperty(key).trim());
		}
		try {
			for (Map.Entry<String, Properties> entry : byEntry.entrySet()) {
				entries.put(entry.getKey(), toOptions(entry.getValue()));
			}
		} catch (NumberFormatException e) {
			loadError = true;
			entries.clear();
		}
	}

	private static InputStream open(String name) throws IOException {
		if (new java.io.File(name).isFile()) {
			return new FileInputStream(name);
		}
		return Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
	}

	private static CallOptions toOptions(Properties p) {
		return new CallOptions(p.getProperty("alias", ""), 0, number(p, "parmForm"), p.getProperty("package", ""),
			p.getProperty("conversionTable", ""), p.getProperty("ctgKeyStore", ""),
			p.getProperty("ctgKeyStorePassword", ""), p.getProperty("ctgLocation", ""), p.getProperty("ctgPort", ""),
			p.getProperty("library", ""), p.getProperty("location", ""), number(p, "luwControl"),
			number(p, "remotePgmType"), p.getProperty("serverID", ""), p.getProperty("providerURL", ""), "", "",
			number(p, "remoteComType"));
	}

	private static int number(Properties p, String option) {
		String value = p.getProperty(option);
		return value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	/** True when the file could not be found or read, or holds a number that is not valid. */
	public boolean hasLoadError() {
		return loadError;
	}

	/** A copy of the options of the entry, or null when the table has no such entry. */
	public CallOptions getCallOptions(String key) {
		CallOptions options = entries.get(key);
		return options == null ? null : options.copy();
	}
}
