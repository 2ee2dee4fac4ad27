/*
 * Console push-button widget with a text property and an int style. The text is a StringItem
 * created in initProperties and registered with add, so getText and setText need initProperties to
 * have run. style is a plain field and is not registered.
 */
package egl.ui.console;

import com.ibm.javart.Container;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.operations.Assign;

public class EzeConsoleButton extends EzeConsoleWidget {

	private static final long serialVersionUID = 70;

	public static final IntValue	PUSHED	= new IntItem("PUSHED", -2, "I;");
	static {
		try {
			Assign.run(null, PUSHED, 101);
		}
		catch (JavartException e) {
		}
	}

	public StringValue	text;

	private int			style;

	public EzeConsoleButton(String bindName, Container parent) throws JavartException {
		super(bindName, parent);
	}

    protected void initProperties() throws JavartException
    {
        super.initProperties();
        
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
		return "Tegl/ui/console/ConsoleButton;";
	}

}
