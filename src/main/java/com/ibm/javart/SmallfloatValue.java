/*
 * Gives a SMALLFLOAT its type codes, its fixed 4-byte size and its text form, and moves it to and
 * from a ByteStorage through the subclass's abstract getValue and setValue.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Program;

/**
 * A 4-byte SMALLFLOAT: IEEE big-endian, or the host's hexadecimal form when the buffer says
 * !isIeeeFloat().
 */
public abstract class SmallfloatValue extends Value {

	private static final long serialVersionUID = 70L;

	public SmallfloatValue(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	public abstract float getValue();

	public abstract void setValue(float value);

	@Override
	public byte getEglType() {
		return 11;
	}

	@Override
	public int getValueType() {
		return 12;
	}

	@Override
	public int sizeInBytes() {
		return 4;
	}

	@Override
	public String toConcatString(Program program) throws JavartException {
		return String.valueOf(getValue());
	}

	public void storeInBuffer(ByteStorage buffer) {
		buffer.storeFloat(getValue());
	}

	public void loadFromBuffer(ByteStorage buffer, Program program) {
		setValue(buffer.loadFloat());
		// A value loaded from a buffer counts as set: a null status of -1 becomes 0, and any other
		// status is left as it is.
		if (getNullStatus() == -1) {
			setNullStatus(0);
		}
	}
}
