/*
 * Defines a one-byte BOOLEAN over an abstract getter and setter that subclasses back with storage;
 * the buffer methods turn that boolean into one byte and back.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Program;

/**
 * A BOOLEAN, one byte: 1 for true, 0 for false.
 */
public abstract class BooleanValue extends Value {

	private static final long serialVersionUID = 70L;

	public BooleanValue(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	public abstract boolean getValue();

	public abstract void setValue(boolean value);

	@Override
	public byte getEglType() {
		return 26;
	}

	@Override
	public int getValueType() {
		return 26;
	}

	@Override
	public int sizeInBytes() {
		return 1;
	}

	@Override
	public String toConcatString(Program program) throws JavartException {
		return String.valueOf(getValue());
	}

	public void storeInBuffer(ByteStorage buffer) {
		buffer.storeByte(getValue() ? 1 : 0);
	}

	public void loadFromBuffer(ByteStorage buffer, Program program) {
		// Any nonzero byte loads as true, not only 1; for example, 0xFF gives true, and a stored
		// true always writes 1.
		setValue(buffer.loadByte() != 0);
		if (getNullStatus() == -1) {
			setNullStatus(0);
		}
	}
}
