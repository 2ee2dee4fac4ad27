/*
 * Gives a 4-byte INT its type codes, size, text form and buffer copy, all built on the int that
 * subclasses hold behind getValue and setValue. Loading asks the buffer for 4 bytes, reads them
 * and then turns a null status of -1 into 0.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Program;

/**
 * A 4-byte binary integer, big-endian unless the buffer's byte order says otherwise.
 */
public abstract class IntValue extends Value {

	private static final long serialVersionUID = 70L;

	public IntValue(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	public abstract int getValue();

	public abstract void setValue(int value);

	@Override
	public byte getEglType() {
		return 3;
	}

	@Override
	public int getValueType() {
		return 8;
	}

	@Override
	public int sizeInBytes() {
		return 4;
	}

	@Override
	public String toConcatString(Program program) throws JavartException {
		// No padding to the field's width, e.g. -42 gives "-42".
		return String.valueOf(getValue());
	}

	public void storeInBuffer(ByteStorage buffer) {
		buffer.storeInt(getValue());
	}

	public void loadFromBuffer(ByteStorage buffer, Program program) {
		// Asks the buffer for the 4 bytes that loadInt then reads.
		buffer.ensureAvailable(4);
		setValue(buffer.loadInt());
		if (getNullStatus() == -1) {
			setNullStatus(0);
		}
	}
}
