/*
 * Stores a fixed-length UTF-16 field in the byte array from data(), starting at dataOffset(), as
 * two bytes per character with the high byte first. getValue and setValue read and write that
 * layout directly, and setEmptyBytes fills it with blanks. convertForBuffer and convertFromBuffer
 * swap each byte pair only for a little-endian ByteStorage, so the bytes in memory always stay
 * high byte first.
 */
package com.ibm.javart;

import com.ibm.javart.resources.Program;

/**
 * A UNICODE(length): length UTF-16 characters, 2*length bytes, high byte first (low byte first
 * in a buffer of byte order 2), padded with U+0020.
 */
public abstract class UnicodeValue extends BytesValue {

	private static final long serialVersionUID = 70L;

	protected int length;

	public UnicodeValue(String name, int nullStatus, int length, String signature) {
		super(name, nullStatus, signature);
		this.length = length;
	}

	public int getLength() {
		return length;
	}

	/** The characters, with the padding blanks. */
	public String getValue() {
		byte[] data = data();
		int offset = dataOffset();
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			// The & 0xFF masks stop negative bytes from sign-extending, so the pair 0x30, 0xC0
			// gives U+30C0 rather than a negative value.
			chars[i] = (char)((data[offset + i * 2] & 0xFF) << 8 | (data[offset + i * 2 + 1] & 0xFF));
		}
		return new String(chars);
	}

	/** Sets the characters, cut or blank-padded to the length. */
	public void setValue(String text) {
		byte[] data = data();
		int offset = dataOffset();
		for (int i = 0; i < length; i++) {
			// Longer text is cut and shorter text is padded with blanks, so length 3 and "ab"
			// write 00 61 00 62 00 20.
			char c = i < text.length() ? text.charAt(i) : ' ';
			data[offset + i * 2] = (byte)(c >> 8);
			data[offset + i * 2 + 1] = (byte)c;
		}
	}

	@Override
	protected void setEmptyBytes(byte[] data, int offset) {
		for (int i = 0; i < length; i++) {
			data[offset + i * 2] = 0;
			// Each blank is the pair 0x00, 0x20, which is the same high-byte-first layout that
			// setValue writes.
			data[offset + i * 2 + 1] = ' ';
		}
	}

	@Override
	public int sizeInBytes() {
		return length * 2;
	}

	@Override
	public byte getEglType() {
		return 14;
	}

	@Override
	public int getValueType() {
		return 5;
	}

	@Override
	public String toConcatString(Program program) throws JavartException {
		return getValue();
	}

	@Override
	protected void convertForBuffer(byte[] data, int offset, ByteStorage buffer) {
		// Swapping a pair undoes itself, so this one step converts the bytes in both directions.
		convertFromBuffer(data, offset, buffer);
	}

	@Override
	protected void convertFromBuffer(byte[] data, int offset, ByteStorage buffer) {
		if (buffer.getByteOrder() == ByteStorage.LITTLE_ENDIAN) {
			for (int i = offset; i < offset + length * 2; i += 2) {
				byte b = data[i];
				data[i] = data[i + 1];
				data[i + 1] = b;
			}
		}
	}
}
