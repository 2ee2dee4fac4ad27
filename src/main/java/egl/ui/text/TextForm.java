package egl.ui.text;

import com.ibm.javart.resources.Program;

import java.awt.Dimension;

/**
 * A form that is shown on the screen by converse and display.
 */
public class TextForm extends TuiForm {

	private static final long serialVersionUID = 70L;

	public TextForm(String name, Program program, TuiFormGroup group, int numRows, int numCols, int row, int col,
			Dimension... deviceSizes) {
		super(name, program, group, numRows, numCols, row, col, deviceSizes);
	}
}
