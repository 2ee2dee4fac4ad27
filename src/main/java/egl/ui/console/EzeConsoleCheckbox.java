/*
 * Console checkbox widget with a text property, registered with add in initProperties, and an int
 * style kept as a plain field. It reports that it has a binding by returning true from hasBinding.
 */
package egl.ui.console;

import com.ibm.javart.Container;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.operations.Assign;

public class EzeConsoleCheckbox extends EzeConsoleWidget {

	private static final long serialVersionUID = 70;

	private int				style;

	public static final IntValue	STATE_005fCHANGED	= new IntItem("STATE_CHANGED", -2, "I;");
	static {
		try {
			Assign.run(null, STATE_005fCHANGED, 101);
		}
		catch (JavartException e) {
		}
	}

	public StringValue	text;



	public EzeConsoleCheckbox(String bindName, Container parent) throws JavartException {
		super(bindName, parent);
	}

    protected void initProperties() throws JavartException
    {
        super.initProperties();
        
	    // Created here rather than in a field initializer, so getText and setText need
	    // initProperties to have run first.
	    text = new StringItem("text", -2, "S;");
				
        add(text);
    }

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getText() {
		return text.getValue();
	}

	public void setText(String value) {
		text.setValue(value);
	}

	@Override
	public String signature() {
		return "Tegl/ui/console/ConsoleCheckbox;";
	}

	@Override
	public boolean hasBinding() {
		return true;
	}
}
