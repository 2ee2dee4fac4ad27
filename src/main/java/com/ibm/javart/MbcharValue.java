package com.ibm.javart;

import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;

import java.io.UnsupportedEncodingException;

/**
 * An MBCHAR(length): length bytes of single- and double-byte characters in the code page
 * DebugSupport.codepage, blank-padded. A value that does not fit is cut before the first
 * character that would not fit whole (with its shift-in byte in EBCDIC). In a buffer of the other
 * character set the characters are converted to that set's code page.
 */
public class MbcharValue extends FixedBytesValue {

	private static final long serialVersionUID = 70L;

	public MbcharValue(String name, int nullStatus, int length, boolean ignoreCase, String signature) {
		super(name, nullStatus, length, length, signature);
	}

	@Override
	protected byte[] padBytes() {
		return Constants.HUNDRED_BLANK_BYTES;
	}

	/** The code page of the characters. */
	public String getEncoding() {
		return DebugSupport.codepage;
	}

	@Override
	protected String bytesToText(byte[] bytes, int offset, int count) {
		return decode(bytes, offset, count, getEncoding());
	}

	/** Sets the value from bytes of the code page: cut by whole characters or blank-padded. */
	public void setValue(byte[] rawValue, Program program) {
		if (rawValue.length > length) {
			if (value == null) {
				value = new byte[length];
			}
			truncate(rawValue, 0, value, 0, Platform.IS_ASCII, program);
			valueAsString = null;
		} else {
			setValue(rawValue);
		}
	}

	/** Sets the value from text. */
	public void setValue(String text, Program program) {
		setValue(encode(text, getEncoding()), program);
	}

	/**
	 * Writes into dst at dstOffset the length bytes of the longest prefix of whole characters of
	 * the data at srcOffset, blank-padded.
	 */
	public void truncate(byte[] src, int srcOffset, byte[] dst, int dstOffset, boolean isAscii, Program program) {
		byte[] fitted = cut(decode(src, srcOffset, src.length - srcOffset, getEncoding()), getEncoding(), length);
		System.arraycopy(fitted, 0, dst, dstOffset, length);
	}

	/**
	 * The encoded longest prefix of whole characters of the text that fits count bytes, padded with
	 * encoded blanks.
	 */
	private static byte[] cut(String text, String encoding, int count) {
		byte[] bytes = encode(text, encoding);
		int end = text.length();
		while (bytes.length > count && end > 0) {
			end--;
			if (end > 0 && Character.isLowSurrogate(text.charAt(end))) {
				end--;
			}
			bytes = encode(text.substring(0, end), encoding);
		}
		byte[] blank = encode(" ", encoding);
		byte[] fitted = new byte[count];
		System.arraycopy(bytes, 0, fitted, 0, bytes.length);
		java.util.Arrays.fill(fitted, bytes.length, count, blank[0]);
		return fitted;
	}

	@Override
	protected void setLoadedValue(byte[] bytes, Program program) {
		setValue(bytes, program);
	}

	@Override
	public byte getEglType() {
		return 12;
	}

	@Override
	public int getValueType() {
		return 3;
	}

	@Override
	protected byte[] toBuffer(byte[] local, ByteStorage buffer) {
		if (buffer.isAscii() == Platform.IS_ASCII) {
			return local;
		}
		// the text's blanks become the other set's blanks
		return cut(decode(local, 0, local.length, getEncoding()), DbcharValue.codepage(buffer.isAscii()), length);
	}

	@Override
	protected byte[] fromBuffer(byte[] raw, ByteStorage buffer) {
		if (buffer.isAscii() == Platform.IS_ASCII) {
			return raw;
		}
		return encode(decode(raw, 0, raw.length, DbcharValue.codepage(buffer.isAscii())), getEncoding());
	}

	static byte[] encode(String text, String encoding) {
		try {
			return text.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}

	static String decode(byte[] bytes, int offset, int count, String encoding) {
		try {
			return new String(bytes, offset, count, encoding);
		} catch (UnsupportedEncodingException e) {
			return new String(bytes, offset, count);
		}
	}
}
