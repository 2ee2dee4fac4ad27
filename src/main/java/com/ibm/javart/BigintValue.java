/*
 * Defines an 8-byte BIGINT over an abstract long getter and setter that subclasses back with
 * storage; the buffer methods move that long through a ByteStorage, which picks the byte order.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Program;

/**
 * An 8-byte binary integer, big-endian unless the buffer's byte order says otherwise.
 */
public abstract class BigintValue extends Value {

	private static final long serialVersionUID = 70L;

	public BigintValue(String name, int nullStatus, String signature) {
		super(name, nullStatus, signature);
	}

	public abstract long getValue();

	public abstract void setValue(long value);

	@Override
	public byte getEglType() {
		return 4;
	}

	@Override
	public int getValueType() {
		return 9;
	}

	@Override
	public int sizeInBytes() {
		return 8;
	}

	@Override
	public String toConcatString(Program program) throws JavartException {
		return String.valueOf(getValue());
	}

	public void storeInBuffer(ByteStorage buffer) {
		buffer.storeLong(getValue());
	}

	public void loadFromBuffer(ByteStorage buffer, Program program) {
		setValue(buffer.loadLong());
		// Loading turns a null status of -1 into 0; any other status, such as -2, stays as it was.
		if (getNullStatus() == -1) {
			setNullStatus(0);
		}
	}
}
