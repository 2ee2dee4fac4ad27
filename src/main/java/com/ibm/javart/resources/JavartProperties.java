package com.ibm.javart.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * The properties of a run unit: those in rununit.properties on the class path, overridden by
 * the system properties, overridden by what the run unit puts.
 */
public class JavartProperties implements Serializable {

	private static final long serialVersionUID = 70L;

	/** The class-path resource that holds the run unit's properties. */
	public static final String FILE_NAME = "rununit.properties";

	private final Properties properties = new Properties();

	public JavartProperties() {
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(FILE_NAME)) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			// An unreadable file leaves only the system properties.
		}
		properties.putAll(System.getProperties());
	}

	public String get(String key) {
		return properties.getProperty(key);
	}

	public String get(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public void put(String key, String value) {
		properties.setProperty(key, value);
	}

	/** The properties themselves: what is put later shows in them. */
	public Properties getProperties() {
		return properties;
	}

	/**
	 * The resource associations of a file: each property vgj.ra.&lt;fileName&gt;.&lt;key&gt; as
	 * &lt;key&gt;.
	 */
	public Properties getResourceAssociations(String fileName) {
		String prefix = "vgj.ra." + fileName + ".";
		Properties associations = new Properties();
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				associations.setProperty(key.substring(prefix.length()), properties.getProperty(key));
			}
		}
		return associations;
	}
}
