package com.ibm.javart.faces.format;

import com.ibm.javart.resources.Program;

/**
 * The edit of a numeric field: its number of digits and of decimal places, whether the page
 * shows thousands separators, and the currency symbol it shows in front (null for none).
 */
public class NumericItemEdit extends DataItemEdit {

	private static final long serialVersionUID = 70L;

	private final int length;
	private final int decimals;
	private boolean numericSeparator;
	private String currencySymbol;

	public NumericItemEdit(Program program, int length, int decimals) {
		super(program);
		this.length = length;
		this.decimals = decimals;
	}

	public int getLength() {
		return length;
	}

	public int getDecimals() {
		return decimals;
	}

	public boolean isNumericSeparator() {
		return numericSeparator;
	}

	public void setNumericSeparator(boolean numericSeparator) {
		this.numericSeparator = numericSeparator;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}
}
