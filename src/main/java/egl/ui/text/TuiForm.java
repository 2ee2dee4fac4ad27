package egl.ui.text;

import com.ibm.javart.forms.common.TextAttributes;
import com.ibm.javart.resources.Program;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A text or print form: its size, its position (1-based; row 0 makes it a floating form), the
 * device sizes it is meant for, its variable fields and its constant texts. Generated forms
 * add their fields and constants in their constructor.
 */
public abstract class TuiForm implements Serializable {

	private static final long serialVersionUID = 70L;

	private final String name;
	private Program program;
	private final TuiFormGroup group;
	private final int numRows;
	private final int numCols;
	private final int row;
	private final int col;
	private final List<Dimension> deviceSizes;
	private final List<TuiField> fields = new ArrayList<TuiField>();
	private final List<Object[]> constants = new ArrayList<Object[]>();

	protected TuiForm(String name, Program program, TuiFormGroup group, int numRows, int numCols, int row, int col,
			Dimension... deviceSizes) {
		this.name = name;
		this.program = program;
		this.group = group;
		this.numRows = numRows;
		this.numCols = numCols;
		this.row = row;
		this.col = col;
		this.deviceSizes = Arrays.asList(deviceSizes);
	}

	public TuiField addField(TuiField field) {
		fields.add(field);
		return field;
	}

	/** A constant text at a 1-based position in the form; null attributes are the default ones. */
	public void addConstant(int row, int col, String text, TextAttributes attrs) {
		constants.add(new Object[] { row, col, text, attrs != null ? attrs : TextAttributes.DEFAULT });
	}

	public String getName() {
		return name;
	}

	public Program program() {
		return program;
	}

	/** Attaches the form to a program again, after it was read back without one. */
	public void updateProgram(Program program) {
		this.program = program;
	}

	public TuiFormGroup getFormGroup() {
		return group;
	}

	public List getFields() {
		return fields;
	}

	/** The constants, each {Integer row, Integer col, String text, TextAttributes}. */
	public List<Object[]> getConstants() {
		return constants;
	}

	public boolean isFloating() {
		return row <= 0;
	}

	public int getNumRows() {
		return numRows;
	}

	public int getNumCols() {
		return numCols;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public List<Dimension> getDeviceSizes() {
		return deviceSizes;
	}
}
