package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.io.Serializable;

/**
 * A growable byte array with a cursor and the conversion flags that tell the items how to lay
 * out their data: ASCII or EBCDIC characters, UNICODE text, IEEE or host floats, byte order,
 * bidi reordering and the runtime's own or the COBOL format. The stores and loads move the
 * cursor. The end of the data is the farthest position that was reserved, written or loaded.
 */
public class ByteStorage implements Serializable {

	private static final long serialVersionUID = 70L;

	/** Byte order with the high byte first. */
	public static final byte BIG_ENDIAN = 1;
	/** Byte order with the low byte first. */
	public static final byte LITTLE_ENDIAN = 2;

	private byte[] bytes;
	private int position;
	private int end;

	private byte conversionType = 1;
	private String conversionTable;
	private boolean ascii = true;
	private boolean bidi;
	private boolean unicode = true;
	private boolean ieeeFloat = true;
	private byte byteOrder = BIG_ENDIAN;
	private boolean eglJavaFormat = true;

	public ByteStorage(int capacity) {
		bytes = new byte[Math.max(capacity, 16)];
	}

	public ByteStorage(byte[] data) {
		reset(data);
	}

	/** Starts over on the given data, keeping the conversion flags. */
	public void reset(byte[] data) {
		bytes = data == null ? new byte[0] : data;
		position = 0;
		end = bytes.length;
	}

	/**
	 * Sets the conversion flags.
	 *
	 * @param type the kind of conversion (1 for the runtime's own)
	 * @param table the conversion table or Java encoding of the character data, or null
	 * @param isAscii true for ASCII characters, false for EBCDIC
	 * @param isBidi true to reorder bidi text
	 * @param isUnicode true for UTF-16 text
	 * @param isIeeeFloat true for IEEE floats, false for host floats
	 */
	public void setConversion(byte type, String table, boolean isAscii, boolean isBidi, boolean isUnicode,
			boolean isIeeeFloat) {
		conversionType = type;
		conversionTable = table;
		ascii = isAscii;
		bidi = isBidi;
		unicode = isUnicode;
		ieeeFloat = isIeeeFloat;
	}

	public void setEglJavaFormat(boolean eglJavaFormat) {
		this.eglJavaFormat = eglJavaFormat;
	}

	public boolean isEglJavaFormat() {
		return eglJavaFormat;
	}

	public void setByteOrder(byte order) {
		byteOrder = order;
	}

	public byte getByteOrder() {
		return byteOrder;
	}

	public byte getConversionType() {
		return conversionType;
	}

	public String getConversionTable() {
		return conversionTable;
	}

	public boolean isAscii() {
		return ascii;
	}

	public boolean isBidi() {
		return bidi;
	}

	public boolean isUnicode() {
		return unicode;
	}

	public boolean isIeeeFloat() {
		return ieeeFloat;
	}

	/**
	 * The Java encoding of character data: the conversion table when it names a charset that
	 * Java knows, else ISO-8859-1 for ASCII and code page 037 for EBCDIC.
	 */
	public String getEncoding() {
		if (conversionTable != null && java.nio.charset.Charset.isSupported(conversionTable)) {
			return conversionTable;
		}
		return ascii ? "ISO-8859-1" : "Cp037";
	}

	/** The live array; its data ends at getPosition() after a store. */
	public byte[] getBytes() {
		return bytes;
	}

	/** A copy of the bytes from 0 to the current position. */
	public byte[] getBytesCopy() {
		byte[] copy = new byte[position];
		System.arraycopy(bytes, 0, copy, 0, position);
		return copy;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		ensureCapacity(position);
		this.position = position;
	}

	public int getNumBytesRemaining() {
		return Math.max(end - position, 0);
	}

	/** Grows the array so that it holds at least absoluteEnd bytes, and marks them as data. */
	public void ensureCapacity(int absoluteEnd) {
		if (absoluteEnd > bytes.length) {
			byte[] grown = new byte[Math.max(absoluteEnd, bytes.length * 2)];
			System.arraycopy(bytes, 0, grown, 0, end);
			bytes = grown;
		}
		if (absoluteEnd > end) {
			end = absoluteEnd;
		}
	}

	/** Makes sure that count bytes can be read from the position; missing bytes read as zero. */
	public void ensureAvailable(int count) {
		ensureCapacity(position + count);
	}

	public void storeByte(int b) {
		ensureCapacity(position + 1);
		bytes[position++] = (byte)b;
	}

	public byte loadByte() {
		ensureAvailable(1);
		return bytes[position++];
	}

	public void storeBytes(byte[] src) {
		storeBytes(src, 0, src.length);
	}

	public void storeBytes(byte[] src, int offset, int length) {
		ensureCapacity(position + length);
		System.arraycopy(src, offset, bytes, position, length);
		position += length;
	}

	/** Fills dst from the position. */
	public void loadBytes(byte[] dst) {
		loadBytes(dst, 0, dst.length);
	}

	public void loadBytes(byte[] dst, int offset, int length) {
		ensureAvailable(length);
		System.arraycopy(bytes, position, dst, offset, length);
		position += length;
	}

	/** Reads n bytes of double-byte character data, given back in the runtime's DBCS code page. */
	public byte[] loadDbchar(int n) {
		byte[] data = new byte[n];
		loadBytes(data);
		return DbcharValue.local(data, this, DebugSupport.codepage);
	}

	/** Writes the item preceded by the int length in bytes of its data. */
	public void storeWithLength(JavartSerializable item) throws JavartException {
		int lengthPosition = position;
		storeInt(0);
		item.storeInBuffer(this);
		int dataEnd = position;
		position = lengthPosition;
		storeInt(dataEnd - lengthPosition - 4);
		position = dataEnd;
	}

	/** Loads the item from as many bytes as the int length in front of them gives. */
	public void loadWithLength(JavartSerializable item, Program program) throws JavartException {
		byte[] bytes = new byte[loadInt()];
		loadBytes(bytes);
		ByteStorage data = new ByteStorage(bytes);
		data.setConversion(conversionType, conversionTable, ascii, bidi, unicode, ieeeFloat);
		data.setByteOrder(byteOrder);
		data.setEglJavaFormat(eglJavaFormat);
		item.loadFromBuffer(data, program);
	}

	public void storeShort(short value) {
		ensureCapacity(position + 2);
		if (byteOrder == LITTLE_ENDIAN) {
			bytes[position++] = (byte)value;
			bytes[position++] = (byte)(value >> 8);
		} else {
			bytes[position++] = (byte)(value >> 8);
			bytes[position++] = (byte)value;
		}
	}

	public short loadShort() {
		ensureAvailable(2);
		int b1 = bytes[position++] & 0xFF;
		int b2 = bytes[position++] & 0xFF;
		return (short)(byteOrder == LITTLE_ENDIAN ? (b2 << 8) | b1 : (b1 << 8) | b2);
	}

	public void storeInt(int value) {
		storeLong(value, 4);
	}

	/** Copies four raw bytes from src. */
	public void storeInt(byte[] src, int offset) {
		storeBytes(src, offset, 4);
	}

	public int loadInt() {
		return (int)loadLong(4);
	}

	/** Copies four raw bytes into dst. */
	public void loadInt(byte[] dst, int offset) {
		loadBytes(dst, offset, 4);
	}

	public void storeLong(long value) {
		storeLong(value, 8);
	}

	public long loadLong() {
		return loadLong(8);
	}

	private void storeLong(long value, int size) {
		ensureCapacity(position + size);
		for (int i = 0; i < size; i++) {
			int shift = byteOrder == LITTLE_ENDIAN ? i * 8 : (size - 1 - i) * 8;
			bytes[position++] = (byte)(value >> shift);
		}
	}

	private long loadLong(int size) {
		ensureAvailable(size);
		long value = 0;
		for (int i = 0; i < size; i++) {
			int shift = byteOrder == LITTLE_ENDIAN ? i * 8 : (size - 1 - i) * 8;
			value |= (bytes[position++] & 0xFFL) << shift;
		}
		// Sign-extend values narrower than a long.
		return size == 8 ? value : (value << (64 - size * 8)) >> (64 - size * 8);
	}

	/** Writes an IEEE double; host floats are written in the hexadecimal floating-point form. */
	public void storeDouble(double value) {
		storeLong(ieeeFloat ? Double.doubleToLongBits(value) : HostFloat.toHost(value), 8);
	}

	public double loadDouble() {
		long bits = loadLong(8);
		return ieeeFloat ? Double.longBitsToDouble(bits) : HostFloat.fromHost(bits);
	}

	public void storeFloat(float value) {
		if (ieeeFloat) {
			storeLong(Float.floatToIntBits(value), 4);
		} else {
			storeLong(HostFloat.toHost(value) >>> 32, 4);
		}
	}

	public float loadFloat() {
		long bits = loadLong(4);
		return ieeeFloat ? Float.intBitsToFloat((int)bits) : (float)HostFloat.fromHost(bits << 32);
	}

	/** The hexadecimal (base 16) floating-point form of host floats. */
	private static final class HostFloat {

		static long toHost(double value) {
			if (value == 0) {
				return 0;
			}
			long sign = value < 0 ? 1L << 63 : 0;
			double v = Math.abs(value);
			int exponent = 64;
			while (v >= 1) {
				v /= 16;
				exponent++;
			}
			while (v < 1.0 / 16) {
				v *= 16;
				exponent--;
			}
			long fraction = (long)(v * (1L << 56)) & 0x00FFFFFFFFFFFFFFL;
			return sign | ((long)(exponent & 0x7F) << 56) | fraction;
		}

		static double fromHost(long bits) {
			long fraction = bits & 0x00FFFFFFFFFFFFFFL;
			int exponent = (int)((bits >>> 56) & 0x7F) - 64;
			double v = fraction / (double)(1L << 56) * Math.pow(16, exponent);
			return bits < 0 ? -v : v;
		}
	}
}
