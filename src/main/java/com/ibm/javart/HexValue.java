package com.ibm.javart;

import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

/**
 * A HEX(length): length hexadecimal digits held as (length+1)/2 raw bytes, zero-padded. The
 * text form is the digits in upper case.
 */
public class HexValue extends FixedBytesValue {

	private static final long serialVersionUID = 70L;

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public HexValue(String name, int nullStatus, int length, String signature) {
		super(name, nullStatus, length, (length + 1) / 2, signature);
	}

	@Override
	protected byte[] padBytes() {
		return Constants.HUNDRED_ZERO_BYTES;
	}

	@Override
	protected String bytesToText(byte[] bytes, int offset, int count) {
		return bytesToString(bytes, offset, count);
	}

	/** Sets the value from hex digits; text longer than the field is cut, shorter is zero-padded. */
	public void setValue(String text, Program program) throws JavartException {
		if (text.length() > length) {
			text = text.substring(0, length);
		}
		setValue(stringToBytes(text, program));
	}

	@Override
	public byte getEglType() {
		return 15;
	}

	@Override
	public int getValueType() {
		return 6;
	}

	/** The upper-case hex digits of count bytes. */
	public static String bytesToString(byte[] bytes, int offset, int count) {
		char[] text = new char[count * 2];
		for (int i = 0; i < count; i++) {
			int b = bytes[offset + i] & 0xFF;
			text[i * 2] = DIGITS[b >> 4];
			text[i * 2 + 1] = DIGITS[b & 0x0F];
		}
		return new String(text);
	}

	/**
	 * The bytes of hex digits; an odd last digit fills the high half of its byte. A character that
	 * is not a hex digit gives a type-cast error.
	 */
	public static byte[] stringToBytes(String text, Program program) throws JavartException {
		byte[] bytes = new byte[(text.length() + 1) / 2];
		for (int i = 0; i < text.length(); i++) {
			int digit = Character.digit(text.charAt(i), 16);
			if (digit < 0) {
				JavartUtil.throwTypeCastException(text, "string", "hex", program);
			}
			bytes[i / 2] |= (byte)(i % 2 == 0 ? digit << 4 : digit);
		}
		return bytes;
	}
}
