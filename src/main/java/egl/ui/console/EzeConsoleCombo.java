/*
 * Console combo widget with a readonly flag and a string list of items, both built in
 * initProperties. A new combo starts readonly with the entries One, Two and Three. hasBinding
 * returns true.
 */
package egl.ui.console;

import com.ibm.javart.BooleanItem;
import com.ibm.javart.BooleanValue;
import com.ibm.javart.Container;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.StringItem;
import com.ibm.javart.arrays.StringArray;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.ref.StringArrayRef;

public class EzeConsoleCombo extends EzeConsoleWidget {

	private static final long serialVersionUID = 70;

	public static final IntValue	SELECTION_005fCHANGED	= new IntItem("SELECTION_CHANGED", -2, "I;");
	static {
		try {
			Assign.run(null, SELECTION_005fCHANGED, 101);
		}
		catch (JavartException e) {
		}
	}

	public BooleanValue			readonly;

	public StringArrayRef		items;

	public EzeConsoleCombo(String bindName, Container parent) throws JavartException {
		super(bindName, parent);
	}

	@Override
	protected void initProperties() throws JavartException {
		super.initProperties();
		readonly = new BooleanItem("readonly", -2, "0;");
		items = new StringArrayRef("items", new StringArray("items", ezeProgram, 0, 10, Integer.MAX_VALUE, -2, "1S;"), "1S;");
		// Only items is registered with add; readonly stays a plain field that is set to true
		// below.
		this.add(items);
		Assign.run(getApp(), readonly, true);
		// A new StringItem is built for each entry before it is appended, and the entries go in
		// the order One, Two, Three.
		StringItem dummy = new StringItem("dummy", -2, "S;");
		dummy.setValue("One");
		items.value().appendElement(getApp(), dummy);
		dummy = new StringItem("dummy", -2, "S;");
		dummy.setValue("Two");
		items.value().appendElement(getApp(), dummy);
		dummy = new StringItem("dummy", -2, "S;");
		dummy.setValue("Three");
		items.value().appendElement(getApp(), dummy);
	}

	@Override
	public String signature() {
		return "Tegl/ui/console/ConsoleCombo;";
	}

	@Override
	public boolean hasBinding() {
		return true;
	}
}
