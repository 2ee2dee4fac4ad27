package egl.ui.console;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

/**
 * The base of the console widgets (button, check box, combo box): a record whose fields a
 * subclass creates in initProperties, which runs once the widget knows its program.
 */
public class EzeConsoleWidget extends Container {

	private static final long serialVersionUID = 70;

	public EzeConsoleWidget(String bindName, Container parent) throws JavartException {
		super(bindName, parent);
		// Without a parent record the widget works for a program of its own.
		if (ezeProgram == null) {
			ezeProgram = Program._dummyProgram();
		}
		initProperties();
	}

	/** Creates the widget's fields; subclasses call super first. */
	protected void initProperties() throws JavartException {
	}

	public Program getApp() {
		return ezeProgram;
	}

	/** True when the widget holds a value bound to a program variable. */
	public boolean hasBinding() {
		return false;
	}
}
