package egl.ui.text;

import com.ibm.javart.forms.tui.Tui3270Screen;
import com.ibm.javart.resources.Program;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A form group: the screen sizes its text forms are shown on, its floating areas for the screen
 * and for print, and its bidi settings. Sizes are Dimension(columns, rows). The boolean first
 * argument of the floating-area members chooses the print areas (true) or the screen areas.
 */
public class TuiFormGroup implements Serializable {

	private static final long serialVersionUID = 70L;

	private final String name;
	private final Dimension[] screenSizes;
	private final boolean bidiInput;
	private String orientation = "LTR";
	private final List<int[]> printAreas = new ArrayList<int[]>();
	private final List<int[]> screenAreas = new ArrayList<int[]>();

	/**
	 * A group of the program; the program's text screen is made for it. Without screen sizes
	 * the screen is 80 columns by 24 rows.
	 */
	public TuiFormGroup(Program program, String name, boolean bidiInput, Dimension... screenSizes) {
		this.name = name;
		this.bidiInput = bidiInput;
		this.screenSizes = screenSizes.length > 0 ? screenSizes : new Dimension[] { new Dimension(80, 24) };
		Tui3270Screen.useFormGroup(program, this);
	}

	/**
	 * Adds a floating area for a device of the given size; floating forms are placed one below
	 * the other inside the margins.
	 */
	public void addFloatingArea(boolean print, Dimension device, int topMargin, int bottomMargin, int leftMargin,
			int rightMargin) {
		(print ? printAreas : screenAreas).add(new int[] { device.width, device.height, topMargin, bottomMargin,
				leftMargin, rightMargin });
	}

	public String getName() {
		return name;
	}

	public Dimension[] getScreenSizes() {
		return screenSizes;
	}

	public boolean isBidiInput() {
		return bidiInput;
	}

	/** "LTR" or "RTL". */
	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public int getNumFloatingAreas(boolean print) {
		return (print ? printAreas : screenAreas).size();
	}

	public int getCols(boolean print, int area) {
		return area(print, area)[0];
	}

	public int getRows(boolean print, int area) {
		return area(print, area)[1];
	}

	public int getTopMargin(boolean print, int area) {
		return area(print, area)[2];
	}

	public int getBottomMargin(boolean print, int area) {
		return area(print, area)[3];
	}

	public int getLeftMargin(boolean print, int area) {
		return area(print, area)[4];
	}

	/**
	 * True when no floating form was used (maxFloat is 0 by 0), or when the device has a
	 * floating area that holds the largest floating form.
	 */
	public boolean isDeviceSizeValid(boolean print, Dimension device, Dimension maxFloat) {
		return maxFloat.width == 0 && maxFloat.height == 0 || getFloatingAreaIndex(print, device, maxFloat) >= 0;
	}

	/**
	 * The first floating area for a device of this size whose space inside the margins holds
	 * maxFloat, or -1.
	 */
	public int getFloatingAreaIndex(boolean print, Dimension device, Dimension maxFloat) {
		List<int[]> areas = print ? printAreas : screenAreas;
		for (int i = 0; i < areas.size(); i++) {
			int[] a = areas.get(i);
			if (a[0] == device.width && a[1] == device.height && a[0] - a[4] - a[5] >= maxFloat.width
					&& a[1] - a[2] - a[3] >= maxFloat.height) {
				return i;
			}
		}
		return -1;
	}

	private int[] area(boolean print, int area) {
		return (print ? printAreas : screenAreas).get(area);
	}
}
