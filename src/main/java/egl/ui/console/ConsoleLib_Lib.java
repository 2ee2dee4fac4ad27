package egl.ui.console;

import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;

import java.io.Serializable;

/**
 * The console library's variables: the key names bound to the console's logical keys, read and
 * reassigned through ConsoleOptions, and the resource bundle that label, comment and help keys
 * are looked up in. The console is the terminal of the process, so there is one (see
 * Utility.getConsoleLib).
 */
public class ConsoleLib_Lib implements Serializable {

	private static final long serialVersionUID = 70;

	public StringValue key_005faccept = key("key_accept", "ESC");
	public StringValue key_005fdeleteLine = key("key_deleteLine", "F2");
	public StringValue key_005finsertLine = key("key_insertLine", "F1");
	public StringValue key_005fpageDown = key("key_pageDown", "F3");
	public StringValue key_005fpageUp = key("key_pageUp", "F4");
	public StringValue key_005fhelp = key("key_help", "CONTROL_W");
	public StringValue key_005fedit = key("key_edit", "CONTROL_E");
	public StringValue key_005finterrupt = key("key_interrupt", "CONTROL_C");
	public StringValue key_005fquit = key("key_quit", "CONTROL_Q");
	/** Base name of the resource bundle for label, comment and help keys; empty for none. */
	public StringValue messageResource = key("messageResource", "");

	private static StringValue key(String name, String value) {
		StringItem item = new StringItem(name, -2, "S;");
		item.setValue(value);
		return item;
	}
}
