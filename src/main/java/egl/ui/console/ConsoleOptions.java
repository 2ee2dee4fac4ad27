/*
 * Static helpers for console options. Logical key names and screen attribute names are mapped to
 * int ids through two lookup tables filled in static initializers. Each logical key's binding is
 * kept as a string field of the console library object. The key getters turn that string into a
 * KeyObject through KeyObject.mapNameToKey, and the setters store either the given string or the
 * KeyObject's toString form. getLogicalKey joins the two parts by sending a key name through the
 * id table to the matching getter. The private constructor keeps the class from being
 * instantiated.
 */
package egl.ui.console;

import com.ibm.javart.JavartException;
import com.ibm.javart.forms.common.KeyObject;
import com.ibm.javart.forms.common.Utility;

import java.util.HashMap;

public class ConsoleOptions {
	/**
	 * Attribute ids returned by mapNameToAttribute; the names use 1 and 3 through 9, so no name
	 * maps to 2.
	 */
	public static final int ATTR_COMMENT_LINE = 1;
	public static final int ATTR_FORM_LINE = 3;
	public static final int ATTR_MENU_LINE = 4;
	public static final int ATTR_MESSAGE_LINE = 5;
	public static final int ATTR_PROMPT_LINE = 6;
	public static final int ATTR_DISPLAY_ATTRS = 7;
	public static final int ATTR_INPUT_ATTRS = 8;
	public static final int ATTR_ERROR_LINE = 9;

	public static final int DEFAULT_COMMENT_LINE = 0;
	public static final int DEFAULT_ERROR_LINE = 0;
	public static final int DEFAULT_FORM_LINE = 3;
	public static final int DEFAULT_MESSAGE_LINE = 2;
	public static final int DEFAULT_PROMPT_LINE = 1;
	public static final int DEFAULT_MENU_LINE = 1;

	/**
	 * Maps lowercase attribute names to the ATTR_ ids; it is filled in the second static block and
	 * read only by mapNameToAttribute.
	 */
	private static HashMap attrmap = new HashMap();

	/**
	 * Logical key ids returned by mapNameToSpecialKeyId and switched on in getLogicalKey; HOT_KEY
	 * has no name in specialkeynames, so a lookup never yields 10.
	 */
	public static final int ACCEPT_KEY = 1;
	public static final int DELETEROW_KEY = 2;
	public static final int INSERTROW_KEY = 3;
	public static final int NEXTPAGE_KEY = 4;
	public static final int PREVPAGE_KEY = 5;
	public static final int HELP_KEY = 6;
	public static final int EDIT_KEY = 7;
	public static final int INTERRUPT_KEY = 8;
	public static final int QUIT_KEY = 9;
	public static final int HOT_KEY = 10;

	/**
	 * Table keys are all lowercase and start with key_, matching the normalized form that
	 * mapNameToSpecialKeyId builds before its lookup.
	 */
	private static final String ACCEPT_STR = "key_accept";
	private static final String DELETE_STR = "key_deleterow";
	private static final String INSERT_STR = "key_insertrow";
	private static final String NEXT_STR = "key_nextpage";
	private static final String PREV_STR = "key_prevpage";
	private static final String HELP_STR = "key_help";
	private static final String EDIT_STR = "key_edit";
	private static final String INTERRUPT_STR = "key_interrupt";
	private static final String QUIT_STR = "key_quit";

	private static HashMap specialkeynames = new HashMap();
	static {
		specialkeynames.put(ACCEPT_STR, Integer.valueOf(ACCEPT_KEY));
		specialkeynames.put(DELETE_STR, Integer.valueOf(DELETEROW_KEY));
		specialkeynames.put(INSERT_STR, Integer.valueOf(INSERTROW_KEY));
		specialkeynames.put(NEXT_STR, Integer.valueOf(NEXTPAGE_KEY));
		specialkeynames.put(PREV_STR, Integer.valueOf(PREVPAGE_KEY));
		specialkeynames.put(HELP_STR, Integer.valueOf(HELP_KEY));
		specialkeynames.put(EDIT_STR, Integer.valueOf(EDIT_KEY));
		specialkeynames.put(INTERRUPT_STR, Integer.valueOf(INTERRUPT_KEY));
		specialkeynames.put(QUIT_STR, Integer.valueOf(QUIT_KEY));
	}

	static {
		attrmap.put("commentline", Integer.valueOf(ATTR_COMMENT_LINE));
		attrmap.put("errorline", Integer.valueOf(ATTR_ERROR_LINE));
		attrmap.put("formline", Integer.valueOf(ATTR_FORM_LINE));
		attrmap.put("menuline", Integer.valueOf(ATTR_MENU_LINE));
		attrmap.put("messageline", Integer.valueOf(ATTR_MESSAGE_LINE));
		attrmap.put("promptline", Integer.valueOf(ATTR_PROMPT_LINE));
		attrmap.put("displayattributes", Integer.valueOf(ATTR_DISPLAY_ATTRS));
		attrmap.put("inputattributes", Integer.valueOf(ATTR_INPUT_ATTRS));
	}

	/**
	 * The name is lowercased before the prefix check, so "Accept", "KEY_ACCEPT" and "accept" all
	 * become key_accept and give 1; an unknown name gives 0, which matches no key id, and a null
	 * name throws NullPointerException.
	 */
	public static int mapNameToSpecialKeyId(String special) {
		special = special.toLowerCase();
		if (!special.startsWith("key_"))
			special = "key_" + special;
		Integer retval = (Integer) specialkeynames.get(special);
		return retval == null ? 0 : retval.intValue();

	}

	private ConsoleOptions() {

	}

	/**
	 * Fetched through Utility on every call, so each getter and setter works on the console
	 * library object Utility returns at that moment rather than on state held in this class.
	 */
	private static ConsoleLib_Lib getConsoleLib() {
		return Utility.getConsoleLib();
	}

	/**
	 * Reads the stored key name and converts it with KeyObject.mapNameToKey; a JavartException
	 * raised there reaches the caller.
	 */
	public static KeyObject getInterruptKey() throws JavartException {
		return KeyObject.mapNameToKey(getConsoleLib().key_005finterrupt.getValue());
	}

	public static KeyObject getQuitKey() throws JavartException {
		return KeyObject.mapNameToKey(getConsoleLib().key_005fquit.getValue());
	}

	/**
	 * Stores key.toString(); a null key throws NullPointerException here, while the String
	 * overload hands its argument straight to setValue.
	 */
	public static void setQuitKey(KeyObject key) {
		getConsoleLib().key_005fquit.setValue(key.toString());
	}

	public static void setQuitKey(String key) {
		getConsoleLib().key_005fquit.setValue(key);
	}

	public static void setInterruptKey(KeyObject key) {
		getConsoleLib().key_005finterrupt.setValue(key.toString());
	}

	public static void setInterruptKey(String key) {
		getConsoleLib().key_005finterrupt.setValue(key);
	}

	/**
	 * The accept, delete, help, edit, insert, next page and previous page keys follow the same get
	 * and set pattern, each on its own console library field.
	 */
	public static KeyObject getAcceptKey() throws JavartException {
		return KeyObject.mapNameToKey(getConsoleLib().key_005faccept.getValue());
	}

	public static void setAcceptKey(KeyObject key) {
		getConsoleLib().key_005faccept.setValue(key.toString());
	}

	public static void setAcceptKey(String key) {
		getConsoleLib().key_005faccept.setValue(key);
	}

	public static KeyObject getDeleteKey() throws JavartException {
		return KeyObject.mapNameToKey(getConsoleLib().key_005fdeleteLine.getValue());
	}

	public static void setDeleteKey(KeyObject key) {
		getConsoleLib().key_005fdeleteLine.setValue(key.toString());
	}

	public static void setDeleteKey(String key) {
		getConsoleLib().key_005fdeleteLine.setValue(key);
	}

	public static KeyObject getHelpKey() throws JavartException {
		return KeyObject.mapNameToKey(getConsoleLib().key_005fhelp.getValue());
	}

	public static void setHelpKey(KeyObject key) {
		getConsoleLib().key_005fhelp.setValue(key.toString());
	}

	public static void setHelpKey(String key) {
		getConsoleLib().key_005fhelp.setValue(key);
	}

	public static KeyObject getEditKey() throws JavartException {
		return KeyObject.mapNameToKey(getConsoleLib().key_005fedit.getValue());
	}

	public static void setEditKey(KeyObject key) {
		getConsoleLib().key_005fedit.setValue(key.toString());
	}

	public static void setEditKey(String key) {
		getConsoleLib().key_005fedit.setValue(key);
	}

	public static KeyObject getInsertKey() throws JavartException {
		return KeyObject.mapNameToKey(getConsoleLib().key_005finsertLine.getValue());
	}

	public static void setInsertKey(KeyObject key) {
		getConsoleLib().key_005finsertLine.setValue(key.toString());
	}

	public static void setInsertKey(String key) {
		getConsoleLib().key_005finsertLine.setValue(key);
	}

	/**
	 * The next page key is kept in key_005fpageDown and the previous page key in key_005fpageUp.
	 */
	public static KeyObject getNextPageKey() throws JavartException {
		return KeyObject.mapNameToKey(getConsoleLib().key_005fpageDown.getValue());
	}

	public static void setNextPageKey(KeyObject key) {
		getConsoleLib().key_005fpageDown.setValue(key.toString());
	}

	public static void setNextPageKey(String key) {
		getConsoleLib().key_005fpageDown.setValue(key);
	}

	public static KeyObject getPrevPageKey() throws JavartException {
		return KeyObject.mapNameToKey(getConsoleLib().key_005fpageUp.getValue());
	}

	public static void setPrevPageKey(KeyObject key) {
		getConsoleLib().key_005fpageUp.setValue(key.toString());
	}

	public static void setPrevPageKey(String key) {
		getConsoleLib().key_005fpageUp.setValue(key);
	}

	/**
	 * Example: "nextpage" is normalized to key_nextpage, maps to id 4, and returns
	 * getNextPageKey().
	 */
	public static KeyObject getLogicalKey(String keyname) throws JavartException {
		int key = mapNameToSpecialKeyId(keyname);
		switch (key) {
			case ACCEPT_KEY:
				return getAcceptKey();
			case DELETEROW_KEY:
				return getDeleteKey();
			case INSERTROW_KEY:
				return getInsertKey();
			case NEXTPAGE_KEY:
				return getNextPageKey();
			case PREVPAGE_KEY:
				return getPrevPageKey();
			case HELP_KEY:
				return getHelpKey();
			case EDIT_KEY:
				return getEditKey();
			case INTERRUPT_KEY:
				return getInterruptKey();
			case QUIT_KEY:
				return getQuitKey();
		}
		// Reached when the name maps to 0, so an unknown key name gives null rather than an
		// exception.
		return null;
	}

	/**
	 * Only lowercases, with no prefix added: "FormLine" gives 3 and "form_line" gives -1. A null
	 * name throws NullPointerException.
	 */
	public static int mapNameToAttribute(String attrName) {
		Integer id = (Integer) attrmap.get(attrName.toLowerCase());
		int attribute = -1;
		if (id != null)
			attribute = id.intValue();
		return attribute;
	}
}
