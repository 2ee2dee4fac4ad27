package egl.ui.text;

import com.ibm.javart.resources.Program;

import java.awt.Dimension;

/**
 * A form that the print statement adds to the print job of the printer association.
 */
public class PrintForm extends TuiForm {

	private static final long serialVersionUID = 70L;

	public PrintForm(String name, Program program, TuiFormGroup group, int numRows, int numCols, int row, int col,
			Dimension... deviceSizes) {
		super(name, program, group, numRows, numCols, row, col, deviceSizes);
	}
}
