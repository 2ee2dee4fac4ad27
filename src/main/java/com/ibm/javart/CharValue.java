package com.ibm.javart;

import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A CHAR(n): n single-byte characters, blank-padded. The bytes are held in the local encoding
 * and converted to the buffer's encoding when they are written or read.
 */
public abstract class CharValue extends Value {

	private static final long serialVersionUID = 70L;

	/** The encoding of character data in memory. */
	public static final String LOCAL_ENCODING = Platform.IS_ASCII ? "ISO-8859-1" : "Cp037";

	protected int length;

	public CharValue(String name, int nullStatus, int length, boolean ignoreCase, String signature) {
		super(name, nullStatus, signature);
		this.length = length;
	}

	/** The n bytes of the value. */
	public abstract byte[] getValue();

	/** Sets the value from bytes in the local encoding, blank-padded or cut to the length. */
	public abstract void setValue(byte[] value);

	public void setValue(String value) {
		setValue(encode(value, LOCAL_ENCODING));
	}

	public String getValueAsString() {
		return decode(getValue(), LOCAL_ENCODING);
	}

	public int getLength() {
		return length;
	}

	@Override
	public byte getEglType() {
		return 2;
	}

	@Override
	public int getValueType() {
		return 2;
	}

	@Override
	public int sizeInBytes() {
		return length;
	}

	@Override
	public String toConcatString(Program program) throws JavartException {
		return getValueAsString();
	}

	public void storeInBuffer(ByteStorage buffer) {
		byte[] bytes = getValue();
		if (!buffer.getEncoding().equals(LOCAL_ENCODING)) {
			bytes = fit(encode(decode(bytes, LOCAL_ENCODING), buffer.getEncoding()), length,
					buffer.isAscii() ? (byte)0x20 : (byte)0x40);
		}
		buffer.storeBytes(bytes, 0, length);
	}

	public void loadFromBuffer(ByteStorage buffer, Program program) {
		byte[] bytes = new byte[length];
		buffer.loadBytes(bytes);
		if (!buffer.getEncoding().equals(LOCAL_ENCODING)) {
			bytes = encode(decode(bytes, buffer.getEncoding()), LOCAL_ENCODING);
		}
		setValue(bytes);
		if (getNullStatus() == -1) {
			setNullStatus(0);
		}
	}

	/** The bytes cut or padded with the pad byte to the length. */
	protected static byte[] fit(byte[] bytes, int length, byte pad) {
		byte[] fitted = Arrays.copyOf(bytes, length);
		if (bytes.length < length) {
			Arrays.fill(fitted, bytes.length, length, pad);
		}
		return fitted;
	}

	protected static byte[] encode(String text, String encoding) {
		try {
			return text.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}

	protected static String decode(byte[] bytes, String encoding) {
		try {
			return new String(bytes, encoding);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
}
