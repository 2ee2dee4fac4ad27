package com.ibm.javart;

import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.NumericUtil;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * The shared base of the fixed-point numbers: NUMERIC, SMALL and BIG NUMERIC, NUMERIC with
 * decimals and BIN with decimals. A field has length digits, decimals of them after the point,
 * and a layout type (NumericUtil: 5 bin, 6 num, 7 numc, 8 decimal, 9 pacf) that fixes
 * lengthInBytes. Values are held as the unscaled digits.
 */
public abstract class FixedPointValue extends BytesValue {

	private static final long serialVersionUID = 70L;

	protected int length;
	protected int decimals;
	protected byte type;
	protected int lengthInBytes;

	public FixedPointValue(String name, int nullStatus, int length, int decimals, byte type, String signature) {
		super(name, nullStatus, signature);
		this.length = length;
		this.decimals = decimals;
		this.type = type;
		this.lengthInBytes = NumericUtil.getLengthInBytes(length, type);
	}

	/** The number of digits. */
	public int getLength() {
		return length;
	}

	public int getDecimals() {
		return decimals;
	}

	/** The layout type, which is also the EGL type code: 5 bin, 6 num, 7 numc, 8 decimal, 9 pacf. */
	@Override
	public byte getEglType() {
		return type;
	}

	@Override
	public int sizeInBytes() {
		return lengthInBytes;
	}

	/** The unscaled value; bad digits or signs give a data format error. */
	protected BigInteger unscaledValue(Program program) throws JavartException {
		byte[] data = data();
		int offset = dataOffset();
		switch (type) {
			case NumericUtil.NUM:
			case NumericUtil.NUMC:
				return NumericUtil.numToBigInteger(data, offset, length, NumericUtil.LOCAL_POSITIVE_NUM_MASK,
						NumericUtil.LOCAL_POSITIVE_NUMC_MASK, NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK,
						Platform.IS_ASCII, this, program);
			case NumericUtil.BIN:
				long value = 0;
				for (int i = 0; i < lengthInBytes; i++) {
					value = value << 8 | (data[offset + i] & 0xFF);
				}
				// sign-extend from the field's width
				int shift = 64 - lengthInBytes * 8;
				return BigInteger.valueOf(value << shift >> shift);
			default:
				return NumericUtil.decimalToBigInteger(data, offset, length, this, program);
		}
	}

	/** Writes the unscaled value; digits beyond the length are cut. */
	protected void setUnscaledValue(BigInteger value) {
		writeUnscaled(value, data(), dataOffset());
	}

	/** Writes the unscaled value in the field's layout at offset of data. */
	private void writeUnscaled(BigInteger value, byte[] data, int offset) {
		switch (type) {
			case NumericUtil.NUM:
				NumericUtil.toNum(value, data, offset, length, NumericUtil.LOCAL_POSITIVE_NUM_MASK,
						NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK, NumericUtil.LOCAL_ZERO_DIFF);
				break;
			case NumericUtil.NUMC:
				NumericUtil.toNum(value, data, offset, length, NumericUtil.LOCAL_POSITIVE_NUMC_MASK,
						NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK, NumericUtil.LOCAL_ZERO_DIFF);
				break;
			case NumericUtil.BIN:
				long v = value.longValue();
				for (int i = lengthInBytes - 1; i >= 0; i--) {
					data[offset + i] = (byte)v;
					v >>= 8;
				}
				break;
			case NumericUtil.PACF:
				NumericUtil.toDecimal(value, data, offset, length, lengthInBytes, (byte)0x0F);
				break;
			default:
				NumericUtil.toDecimal(value, data, offset, length, lengthInBytes, (byte)0x0C);
		}
	}

	/** The value with its decimals. */
	public BigDecimal decimalValue(Program program) throws JavartException {
		return new BigDecimal(unscaledValue(program), decimals);
	}

	/** Sets the value, dropping digits beyond the decimals. */
	public void setDecimalValue(BigDecimal value) {
		setUnscaledValue(value.setScale(decimals, java.math.RoundingMode.DOWN).unscaledValue());
	}

	@Override
	protected void setEmptyBytes(byte[] data, int offset) {
		// the empty value is zero in the field's layout
		writeUnscaled(BigInteger.ZERO, data, offset);
	}

	@Override
	public String toConcatString(Program program) throws JavartException {
		return decimalValue(program).toPlainString();
	}

	/** Zoned digits change their zones between ASCII and EBCDIC; a BIN field follows the byte order. */
	@Override
	protected void convertForBuffer(byte[] data, int offset, ByteStorage buffer) {
		convert(data, offset, buffer, buffer.isAscii());
	}

	@Override
	protected void convertFromBuffer(byte[] data, int offset, ByteStorage buffer) {
		convert(data, offset, buffer, Platform.IS_ASCII);
	}

	private void convert(byte[] data, int offset, ByteStorage buffer, boolean toAscii) {
		if ((type == NumericUtil.NUM || type == NumericUtil.NUMC) && buffer.isAscii() != Platform.IS_ASCII) {
			NumericUtil.convertZoned(data, offset, lengthInBytes, toAscii, type == NumericUtil.NUMC);
		} else if (type == NumericUtil.BIN && buffer.getByteOrder() == ByteStorage.LITTLE_ENDIAN) {
			for (int i = 0, j = lengthInBytes - 1; i < j; i++, j--) {
				byte b = data[offset + i];
				data[offset + i] = data[offset + j];
				data[offset + j] = b;
			}
		}
	}
}
