package com.ibm.javart.forms.common;

import com.ibm.javart.FatalException;
import com.ibm.javart.JavartException;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import egl.ui.console.ConsoleLib_Lib;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helpers shared by the console and the text forms: the console library and the lookup of
 * displayed texts that are given either literally or by a resource key.
 */
public class Utility {

	private static ConsoleLib_Lib consoleLib;

	/** The program that last used the text forms. */
	private static Program app;

	/** The program that last created a form group or conversed a form, or null. */
	public static Program getApp() {
		return app;
	}

	public static void setApp(Program program) {
		app = program;
	}

	/** Always throws: a FatalException with the message of the ID and its inserts. */
	public static void shutdown(String id, Object[] inserts) throws JavartException {
		throw new FatalException(id, JavartUtil.errorMessage(app, id, inserts));
	}

	/** The console library; the console is the process's terminal, so there is one. */
	public static synchronized ConsoleLib_Lib getConsoleLib() {
		if (consoleLib == null) {
			consoleLib = new ConsoleLib_Lib();
		}
		return consoleLib;
	}

	/** As getStringResourceProperty(text, key, true). */
	public static StringValue getStringResourceProperty(StringValue text, StringValue key) throws JavartException {
		return getStringResourceProperty(text, key, true);
	}

	/**
	 * The text to display: the literal text when it is not empty, else the key's entry in the
	 * console library's message resource. A key not found gives the key itself when keyAsDefault
	 * is set, else an empty text.
	 */
	public static StringValue getStringResourceProperty(StringValue text, StringValue key, boolean keyAsDefault)
			throws JavartException {
		StringItem result = new StringItem(text.name(), -2, "S;");
		String k = key.getValue();
		if (text.getValue().length() > 0 || k.length() == 0) {
			result.setValue(text.getValue());
			return result;
		}
		String value = keyAsDefault ? k : "";
		String bundle = getConsoleLib().messageResource.getValue();
		if (bundle.length() > 0) {
			try {
				value = ResourceBundle.getBundle(bundle).getString(k);
			} catch (MissingResourceException e) {
				// Not found: the default stays.
			}
		}
		result.setValue(value);
		return result;
	}
}
