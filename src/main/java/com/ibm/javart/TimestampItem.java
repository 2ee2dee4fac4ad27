/*
 * Concrete timestamp item whose constructors pass their settings up and then apply the inherited
 * data's calendar and microseconds through setValue. Custom serialization writes the value as a
 * TimestampData object after the default fields, but only while shadow is null, and readObject
 * repeats that check before reading it back.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class TimestampItem extends TimestampValue {

	private static final long serialVersionUID = 70L;

	public TimestampItem(String name, int nullStatus, int numPrimaryDigits,
			int numExtraDigits, int firstExtraDigitValue, String defaultPattern,
			Calendar tsCal, int tsNanoseconds, String signature) {
		super(name, nullStatus, numPrimaryDigits, numExtraDigits,
				firstExtraDigitValue, defaultPattern, tsCal, tsNanoseconds, signature);
		setValue(data.calendar, data.microseconds);
	}

    public TimestampItem(String name, int nullStatus, int numPrimaryDigits,
            int numExtraDigits, int firstExtraDigitValue, String defaultPattern,
            String signature) {
        super(name, nullStatus, numPrimaryDigits, numExtraDigits,
                firstExtraDigitValue, defaultPattern, signature);
        
        setValue(data.calendar, data.microseconds);
    }
    
	/**
	 * Provides custom serialization of this class.
	 * 
	 * @param out
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		TimestampData v = null;
		try {
			// A JavartException from getValue is swallowed, which leaves v null.
			v = getValue(Program._dummyProgram());
		} catch (JavartException e) {}
		out.defaultWriteObject();
		// The extra object is present only when shadow is null, which readObject checks after the
		// default fields so that both sides stay in step.
		if (shadow == null) {
			out.writeObject(v);
		}
	}
	
	/**
	 * Provides custom deserialization of this class.
	 * 
	 * @param in
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		if (shadow == null) {
			TimestampData v = (TimestampData) in.readObject();
			// A null object, written when getValue failed, leaves the data set up by the
			// constructor untouched.
			if (v != null) {
				setValue(v.calendar, v.microseconds);
			}
		}
	}

}
