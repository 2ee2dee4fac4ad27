package com.ibm.javart;

import com.ibm.javart.resources.Platform;

import java.io.UnsupportedEncodingException;

/**
 * A DBCHAR(length): length double-byte characters, 2*length bytes in the field's DBCS code page
 * (without shift-out/shift-in bytes), padded with double-byte blanks. In a buffer of the other
 * character set (ASCII against EBCDIC) the characters are converted to that set's code page.
 */
public class DbcharValue extends FixedBytesValue {

	private static final long serialVersionUID = 70L;

	/** The code page of this field, or null for the container's or DebugSupport.codepage. */
	protected String encoding;

	public DbcharValue(String name, int nullStatus, int length, boolean hasIsValid, String signature) {
		super(name, nullStatus, length, length * 2, signature);
	}

	@Override
	protected byte[] padBytes() {
		return Constants.FIFTY_DBCS_BLANK_BYTES;
	}

	public String getEncoding() {
		return encoding != null ? encoding : DebugSupport.codepage;
	}

	@Override
	protected String bytesToText(byte[] bytes, int offset, int count) {
		return decode(bytes, offset, count, getEncoding(), Platform.IS_ASCII);
	}

	/** Sets the value from text, encoded in the field's code page. */
	public void setValue(String text) {
		setValue(encode(text, getEncoding(), Platform.IS_ASCII));
	}

	@Override
	public byte getEglType() {
		return 13;
	}

	@Override
	public int getValueType() {
		return 4;
	}

	@Override
	protected byte[] toBuffer(byte[] local, ByteStorage buffer) {
		if (buffer.isAscii() == Platform.IS_ASCII) {
			return local;
		}
		String text = decode(local, 0, local.length, getEncoding(), Platform.IS_ASCII);
		return fit(encode(text, codepage(buffer.isAscii()), buffer.isAscii()), lengthInBytes,
				Constants.dbcsBlanks(buffer.isAscii()));
	}

	@Override
	protected byte[] fromBuffer(byte[] raw, ByteStorage buffer) {
		return local(raw, buffer, getEncoding());
	}

	/** The bytes of double-byte data read from the buffer, in the given local code page. */
	static byte[] local(byte[] raw, ByteStorage buffer, String encoding) {
		if (buffer.isAscii() == Platform.IS_ASCII) {
			return raw;
		}
		String text = decode(raw, 0, raw.length, codepage(buffer.isAscii()), buffer.isAscii());
		return encode(text, encoding, Platform.IS_ASCII);
	}

	/** The double-byte code page of the ASCII or the EBCDIC character set. */
	static String codepage(boolean ascii) {
		return ascii == Platform.IS_ASCII ? DebugSupport.codepage : ascii ? "MS932" : "Cp939";
	}

	/** The bytes of the text without the shift-out and shift-in bytes of an EBCDIC code page. */
	static byte[] encode(String text, String encoding, boolean ascii) {
		byte[] bytes;
		try {
			bytes = text.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			bytes = text.getBytes();
		}
		if (!ascii && bytes.length >= 2 && bytes[0] == 0x0E && bytes[bytes.length - 1] == 0x0F) {
			byte[] inner = new byte[bytes.length - 2];
			System.arraycopy(bytes, 1, inner, 0, inner.length);
			bytes = inner;
		}
		return bytes;
	}

	/** The text of double-byte data; in EBCDIC the data is read between shift-out and shift-in. */
	static String decode(byte[] bytes, int offset, int count, String encoding, boolean ascii) {
		try {
			if (ascii) {
				return new String(bytes, offset, count, encoding);
			}
			byte[] shifted = new byte[count + 2];
			shifted[0] = 0x0E;
			System.arraycopy(bytes, offset, shifted, 1, count);
			shifted[count + 1] = 0x0F;
			return new String(shifted, encoding);
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
