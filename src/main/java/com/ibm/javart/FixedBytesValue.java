package com.ibm.javart;

import com.ibm.javart.resources.Program;

/**
 * The shared base of the character-like values held as a fixed number of bytes: HEX, DBCHAR and
 * MBCHAR. A value shorter than the field is padded with the type's pad bytes (zeros, double-byte
 * blanks, blanks), a longer one is cut. The text form is cached in valueAsString until the bytes
 * change.
 */
public abstract class FixedBytesValue extends Value {

	private static final long serialVersionUID = 70L;

	/** The length in the type's own unit: hex digits, characters or bytes. */
	protected int length;
	protected int lengthInBytes;
	protected byte[] value;
	protected transient String valueAsString;

	public FixedBytesValue(String name, int nullStatus, int length, int lengthInBytes, String signature) {
		super(name, nullStatus, signature);
		this.length = length;
		this.lengthInBytes = lengthInBytes;
		value = new byte[lengthInBytes];
		fill(value, 0, lengthInBytes, padBytes());
	}

	/** At least 100 bytes of the pad pattern. */
	protected abstract byte[] padBytes();

	/** The text of the bytes. */
	protected abstract String bytesToText(byte[] bytes, int offset, int count);

	public int getLength() {
		return length;
	}

	public byte[] getValue() {
		return value;
	}

	public String getValueAsString() {
		if (valueAsString == null) {
			byte[] bytes = getValue();
			valueAsString = bytesToText(bytes, 0, bytes.length);
		}
		return valueAsString;
	}

	public void setValue(byte[] data) {
		setValue(data, 0, data.length);
	}

	/** Sets the value from count bytes of data, padded or cut to the field. */
	public void setValue(byte[] data, int offset, int count) {
		if (value == null) {
			value = new byte[lengthInBytes];
		}
		int n = Math.min(count, lengthInBytes);
		System.arraycopy(data, offset, value, 0, n);
		fill(value, n, lengthInBytes - n, padBytes());
		valueAsString = null;
	}

	@Override
	public int sizeInBytes() {
		return lengthInBytes;
	}

	@Override
	public String toConcatString(Program program) throws JavartException {
		return getValueAsString();
	}

	/** The bytes to write for the storage's format; the local bytes by default. */
	protected byte[] toBuffer(byte[] local, ByteStorage buffer) {
		return local;
	}

	/** The local bytes of bytes read from the storage; the same bytes by default. */
	protected byte[] fromBuffer(byte[] raw, ByteStorage buffer) {
		return raw;
	}

	public void storeInBuffer(ByteStorage buffer) {
		buffer.storeBytes(toBuffer(getValue(), buffer), 0, lengthInBytes);
	}

	public void loadFromBuffer(ByteStorage buffer, Program program) {
		byte[] raw = new byte[lengthInBytes];
		buffer.loadBytes(raw);
		setLoadedValue(fromBuffer(raw, buffer), program);
		if (getNullStatus() == -1) {
			setNullStatus(0);
		}
	}

	/** Sets the value from local bytes that a load read. */
	protected void setLoadedValue(byte[] bytes, Program program) {
		setValue(bytes);
	}

	/** Fills count bytes of dst from offset with the pattern, 100 bytes at a time. */
	protected static void fill(byte[] dst, int offset, int count, byte[] pattern) {
		while (count > 0) {
			int n = Math.min(count, 100);
			System.arraycopy(pattern, 0, dst, offset, n);
			offset += n;
			count -= n;
		}
	}

	/** The bytes cut or padded with the pattern to the count. */
	protected static byte[] fit(byte[] bytes, int count, byte[] pattern) {
		byte[] fitted = new byte[count];
		int n = Math.min(bytes.length, count);
		System.arraycopy(bytes, 0, fitted, 0, n);
		fill(fitted, n, count - n, pattern);
		return fitted;
	}

	public Object clone() throws CloneNotSupportedException {
		FixedBytesValue copy = (FixedBytesValue)super.clone();
		if (value != null) {
			copy.value = value.clone();
		}
		return copy;
	}
}
