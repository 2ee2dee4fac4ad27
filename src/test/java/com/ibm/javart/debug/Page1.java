package com.ibm.javart.debug;

import com.ibm.javart.JavartException;
import com.ibm.javart.faces.convert.CharItemConverter;
import com.ibm.javart.faces.convert.NumItemConverter;
import com.ibm.javart.faces.format.CharItemEdit;
import com.ibm.javart.faces.format.NumericItemEdit;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.math.BigDecimal;

/**
 * The handler of the test page page1.xhtml, shaped like a generated one: two fields (a
 * CHAR(10) folded to upper case and a NUM(7,2) shown with separators and a currency symbol),
 * their converters, an array for a selection list, and functions.
 */
public class Page1 extends Program {
	private static final long serialVersionUID = 70L;

	private String name = "Smith";
	private BigDecimal amount = new BigDecimal("1234.50");
	private String status = "new";
	private final CharItemConverter nameConverter;
	private final NumItemConverter amountConverter;

	public Page1() throws JavartException {
		super("Page1", "Page1", new RunUnit(new JavartProperties()), true, true);
		CharItemEdit nameEdit = new CharItemEdit(this, 10);
		nameEdit.setUpperCase(true);
		nameConverter = new CharItemConverter(this, nameEdit);
		NumericItemEdit amountEdit = new NumericItemEdit(this, 7, 2);
		amountEdit.setNumericSeparator(true);
		amountEdit.setCurrencySymbol("$");
		amountConverter = new NumItemConverter(this, amountEdit);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getStatus() {
		return status;
	}

	public String[] getColors() {
		return new String[] { "red", "green" };
	}

	public CharItemConverter getNameConverter() {
		return nameConverter;
	}

	public NumItemConverter getAmountConverter() {
		return amountConverter;
	}

	public String save() {
		status = "saved " + name + " " + amount;
		return null;
	}

	public String fail() {
		throw new IllegalStateException("the function failed");
	}
}
