/*
 * Gives an 8-byte FLOAT its type codes, size, text form and buffer copy, all built on the double
 * that subclasses hold behind getValue and setValue. Loading reads a double from the buffer and
 * then turns a null status of -1 into 0.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Program;

/**
 * An 8-byte FLOAT: IEEE big-endian, or the host's hexadecimal form when the buffer says
 * !isIeeeFloat().
 */
public abstract class FloatValue extends Value {

	private static final long serialVersionUID = 70L;

	public FloatValue(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	public abstract double getValue();

	public abstract void setValue(double value);

	@Override
	public byte getEglType() {
		return 10;
	}

	@Override
	public int getValueType() {
		return 11;
	}

	@Override
	public int sizeInBytes() {
		return 8;
	}

	@Override
	public String toConcatString(Program program) throws JavartException {
		// Java's double text, e.g. 1.5 or 1.0E10.
		return String.valueOf(getValue());
	}

	public void storeInBuffer(ByteStorage buffer) {
		buffer.storeDouble(getValue());
	}

	public void loadFromBuffer(ByteStorage buffer, Program program) {
		setValue(buffer.loadDouble());
		// Only -1 is changed once data is loaded; any other status, such as -2, stays.
		if (getNullStatus() == -1) {
			setNullStatus(0);
		}
	}
}
