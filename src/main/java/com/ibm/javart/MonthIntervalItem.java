package com.ibm.javart;

/**
 * A month INTERVAL field held in the object; it starts as zero.
 */
public class MonthIntervalItem extends MonthIntervalValue {

	private static final long serialVersionUID = 70L;

	public MonthIntervalItem(String name, int nullStatus, int yearDigits, int monthDigits, long maxValue,
			String signature) {
		super(name, nullStatus, yearDigits, monthDigits, maxValue, signature);
		bytes = emptyBytes();
	}
}
