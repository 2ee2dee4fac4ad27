/*
 * Compares two runtime values held in byte buffers and reports their order as an int: negative,
 * zero or positive. Each run overload casts both values to their overlay item classes and reads
 * each value's container buffer, offset and size. It then does one of four things: decodes
 * big-endian binary into a Java primitive, compares raw bytes with padding through compareBytes,
 * decodes digits through NumericUtil, or delegates to Compare.run. Most run overloads ignore
 * relationalOp and only report the ordering. compareDecimals alone turns relationalOp into a
 * boolean, using the decimal buffer shared through the run unit's flat item factory.
 */
package com.ibm.javart.operations;

import com.ibm.javart.BigNumericValue;
import com.ibm.javart.BigintValue;
import com.ibm.javart.BinDecValue;
import com.ibm.javart.BooleanValue;
import com.ibm.javart.CharValue;
import com.ibm.javart.Constants;
import com.ibm.javart.FloatValue;
import com.ibm.javart.HexValue;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.NumericDecValue;
import com.ibm.javart.NumericValue;
import com.ibm.javart.OverlayBigNumericItem;
import com.ibm.javart.OverlayBigintItem;
import com.ibm.javart.OverlayBinDecItem;
import com.ibm.javart.OverlayBooleanItem;
import com.ibm.javart.OverlayCharItem;
import com.ibm.javart.OverlayFloatItem;
import com.ibm.javart.OverlayHexItem;
import com.ibm.javart.OverlayIntItem;
import com.ibm.javart.OverlayNumericDecItem;
import com.ibm.javart.OverlayNumericItem;
import com.ibm.javart.OverlaySmallNumericItem;
import com.ibm.javart.OverlaySmallfloatItem;
import com.ibm.javart.OverlaySmallintItem;
import com.ibm.javart.OverlayTimeItem;
import com.ibm.javart.OverlayUnicodeItem;
import com.ibm.javart.SmallNumericValue;
import com.ibm.javart.SmallfloatValue;
import com.ibm.javart.SmallintValue;
import com.ibm.javart.TimeValue;
import com.ibm.javart.UnicodeValue;
import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.util.NumericUtil;

import java.math.BigInteger;

/**
 * Static comparison helpers; the relational constants below are the only relationalOp values
 * compareDecimals acts on.
 */
public class CompareStruct {

	/** relational operation values */
	public static final int LT = 1;
	public static final int LTE = 2;
	public static final int EQ = 3;
	public static final int NE = 4;
	public static final int GT = 5;
	public static final int GTE = 6;
	
	private CompareStruct() {
		// static utility; cannot be instantiated
	}
	
	/**
	 * Compares two byte ranges as unsigned bytes, treating the shorter range as if filled out with
	 * padByte to the longer length. The result is the difference of the first unequal pair, so it
	 * lies in -255..255 rather than being just -1/0/1. Example: bytes1 {0x41,0x42} and bytes2
	 * {0x41,0x42,0x43} with padByte 0x20 match on two bytes, then give 0x20 - 0x43 = -35.
	 */
	public static int compareBytes(byte[] bytes1, int offset1, int length1, byte[] bytes2, int offset2, int length2, byte padByte) {
		
		// First range is longer: compare over the second range's length, then check the first
		// range's tail against the pad.
		if(length1 > length2) {
			int numCompared = offset2 + length2;
			for(int i = offset1, j = offset2; j < numCompared; i++, j++) {
				if(bytes1[i] != bytes2[j]) {
					// Masking with 0xFF makes the order unsigned: (byte)0x80 against 0x7F gives
					// 128 - 127 = 1, where signed bytes would give a negative result.
					return (bytes1[i]&0xFF) - (bytes2[j] & 0xFF);
				}
			}
			
			numCompared = offset1 + length1;
			// The tail of bytes1 starts length2 bytes in, past the part already matched against
			// bytes2.
			for(int i = offset1 + length2; i < numCompared; i++) {
				if(bytes1[i] != padByte) {
					return (bytes1[i]&0xFF) - (padByte & 0xFF);
				}
			}
		}else {
			// Covers equal lengths too, so only the lengths-differ case needs the pad loop below.
			int numCompared = offset1 + length1;
			
			for(int i = offset1, j = offset2; i < numCompared; i++, j++) {
				if(bytes1[i] != bytes2[j]) {
					return (bytes1[i] & 0xFF) - (bytes2[j] & 0xFF);
				}
			}
	
			if(length1 != length2) {
				numCompared = offset2 + length2;
				
				// Walks bytes2 beyond the first length1 bytes, comparing each against the pad; the
				// pad stands on the left so the sign still reads as first minus second.
				for(int i = offset2+length1; i < numCompared; i++) {
					if(padByte != bytes2[i]) {
						return (padByte & 0xFF) - (bytes2[i]&0xFF);
					}
				}
			}
		}
		
		// Reached when all shared bytes match and every tail byte equals the pad; two zero-length
		// ranges also land here.
		return 0;
	}
	
	/**
	 * Reads both values as 8-byte big-endian two's-complement longs at their offsets and returns
	 * exactly -1, 0 or 1.
	 */
	public static int run(Program program, BigintValue v1, BigintValue v2, int relationalOp) {

		int offset1 = v1.getOffset();
		int offset2 = v2.getOffset();
		byte[] v1Bytes = ((OverlayBigintItem)v1).getContainer().buffer();
		byte[] v2Bytes = ((OverlayBigintItem)v2).getContainer().buffer();
		
		// Each byte is masked before shifting, and the top byte shifted by 56 supplies the sign
		// bit, so eight 0xFF bytes decode to -1.
		long l1 = (((long)v1Bytes[offset1++]&0xFF) << 56) | (((long)v1Bytes[offset1++]&0xFF) << 48) | (((long)v1Bytes[offset1++]&0xFF) << 40) |
				  (((long)v1Bytes[offset1++]&0xFF) << 32) | (((long)v1Bytes[offset1++]&0xFF) << 24) | (((long)v1Bytes[offset1++]&0xFF) << 16) | 
				  (((long)v1Bytes[offset1++]&0xFF) << 8) | ((long)v1Bytes[offset1]&0xFFL);
		
		long l2 = (((long)v2Bytes[offset2++]&0xFF) << 56) | (((long)v2Bytes[offset2++]&0xFF) << 48) | (((long)v2Bytes[offset2++]&0xFF) << 40) |
				  (((long)v2Bytes[offset2++]&0xFF) << 32) | (((long)v2Bytes[offset2++]&0xFF) << 24) | (((long)v2Bytes[offset2++]&0xFF) << 16) |
				  (((long)v2Bytes[offset2++]&0xFF) << 8) | ((long)v2Bytes[offset2]&0xFFL);
		
		// Compared with relational operators rather than subtraction, which could overflow a long.
		if(l1 > l2)
			return 1;
		else if(l1 < l2)
			return -1;
		else
			return 0;
		
	}

	/**
	 * Delegates the whole comparison, relationalOp included, to Compare.run.
	 */
	public static int run(Program program, BigNumericValue v1, BigNumericValue v2, int relationalOp) throws JavartException {
		return Compare.run(program, v1, v2, relationalOp);
	}

	/**
	 * Compares the number's stored bytes directly with the character bytes, with no numeric
	 * decoding, padding the shorter side with Constants.BLANK_BYTE.
	 */
	public static int run(Program program, BigNumericValue v1, CharValue v2, int relationalOp) throws JavartException {
		
		byte[] v2Bytes = ((OverlayCharItem)v2).getContainer().buffer();
		int offset2 = v2.getOffset();
		int length2 = v2.sizeInBytes();
		
		byte[] v1Bytes = ((OverlayBigNumericItem)v1).getContainer().buffer();
		int offset1 = v1.getOffset();
		int length1 = v1.sizeInBytes();

		return compareBytes(v1Bytes, offset1, length1, v2Bytes, offset2, length2, Constants.BLANK_BYTE);
	}

	/**
	 * The width comes from v1.sizeInBytes() alone and v2 is read with that same width, so both
	 * values need the same storage size. Sizes 2 and 4 decode as short and int; every other size
	 * decodes as 8 bytes.
	 */
	public static int run(Program program, BinDecValue v1, BinDecValue v2, int relationalOp) {
		
		int offset1 = v1.getOffset();
		int offset2 = v2.getOffset();
		byte[] v1Bytes = ((OverlayBinDecItem)v1).getContainer().buffer();
		byte[] v2Bytes = ((OverlayBinDecItem)v2).getContainer().buffer();
		
		switch(v1.sizeInBytes()) {
			case 2:
				// The cast to short restores the sign: bytes 0xFF 0xFE form 0xFFFE, which becomes
				// -2.
				short s1 = (short) (((int)v1Bytes[offset1++]&0xFF) << 8 | ((int)v1Bytes[offset1]&0xFF));
				short s2 = (short) (((int)v2Bytes[offset2++]&0xFF) << 8 | ((int)v2Bytes[offset2]&0xFF));
				if(s1 > s2)
					return 1;
				else if(s1 < s2)
					return -1;
				else
					return 0;
				
			case 4:
				// Four masked bytes fill an int, with the top byte landing in the sign position.
				int i1 = ((int)v1Bytes[offset1++]&0xFF) << 24 | ((int)v1Bytes[offset1++]&0xFF) << 16 | ((int)v1Bytes[offset1++]&0xFF) << 8 | ((int)v1Bytes[offset1]&0xFF);
				int i2 = ((int)v2Bytes[offset2++]&0xFF) << 24 | ((int)v2Bytes[offset2++]&0xFF) << 16 | ((int)v2Bytes[offset2++]&0xFF) << 8 | ((int)v2Bytes[offset2]&0xFF);
				if(i1 > i2)
					return 1;
				else if(i1 < i2)
					return -1;
				else
					return 0;
				
			// Any size other than 2 or 4 is read as eight bytes.
			default:	
				long l1 = (((long)v1Bytes[offset1++]&0xFF) << 56) | (((long)v1Bytes[offset1++]&0xFF) << 48) | (((long)v1Bytes[offset1++]&0xFF) << 40) |
						  (((long)v1Bytes[offset1++]&0xFF) << 32) | (((long)v1Bytes[offset1++]&0xFF) << 24) | (((long)v1Bytes[offset1++]&0xFF) << 16) | 
						  (((long)v1Bytes[offset1++]&0xFF) << 8) | ((long)v1Bytes[offset1]&0xFFL);
	
				long l2 = (((long)v2Bytes[offset2++]&0xFF) << 56) | (((long)v2Bytes[offset2++]&0xFF) << 48) | (((long)v2Bytes[offset2++]&0xFF) << 40) |
						  (((long)v2Bytes[offset2++]&0xFF) << 32) | (((long)v2Bytes[offset2++]&0xFF) << 24) | (((long)v2Bytes[offset2++]&0xFF) << 16) |
						  (((long)v2Bytes[offset2++]&0xFF) << 8) | ((long)v2Bytes[offset2]&0xFFL);
	
				if(l1 > l2)
					return 1;
				else if(l1 < l2)
					return -1;
				else
					return 0;
		}
				
	}
	
	/**
	 * Blank padding makes trailing blanks insignificant, so a value with trailing blanks equals
	 * the same text without them.
	 */
	public static int run( Program program, CharValue v1, CharValue v2, int relationalOp) {

		byte[] v1Bytes = ((OverlayCharItem)v1).getContainer().buffer();
		int offset1 = v1.getOffset();
		int length1 = v1.sizeInBytes();
		byte[] v2Bytes = ((OverlayCharItem)v2).getContainer().buffer();
		int offset2 = v2.getOffset();
		int length2 = v2.sizeInBytes();

		return compareBytes(v1Bytes, offset1, length1, v2Bytes, offset2, length2, Constants.BLANK_BYTE);
	}

	/**
	 * Raw byte comparison of the character bytes against the numeric value's stored bytes,
	 * blank-padded.
	 */
	public static int run( Program program, CharValue v1, SmallNumericValue v2, int relationalOp) {

		byte[] v1Bytes = ((OverlayCharItem)v1).getContainer().buffer();
		int offset1 = v1.getOffset();
		int length1 = v1.sizeInBytes();
		byte[] v2Bytes = ((OverlaySmallNumericItem)v2).getContainer().buffer();
		int offset2 = v2.getOffset();
		int length2 = v2.sizeInBytes();

		return compareBytes(v1Bytes, offset1, length1, v2Bytes, offset2, length2, Constants.BLANK_BYTE);
	}

	/**
	 * Same raw, blank-padded byte comparison as the other character-against-number overloads.
	 */
	public static int run( Program program, CharValue v1, NumericValue v2, int relationalOp) {

		byte[] v1Bytes = ((OverlayCharItem)v1).getContainer().buffer();
		int offset1 = v1.getOffset();
		int length1 = v1.sizeInBytes();
		byte[] v2Bytes = ((OverlayNumericItem)v2).getContainer().buffer();
		int offset2 = v2.getOffset();
		int length2 = v2.sizeInBytes();

		return compareBytes(v1Bytes, offset1, length1, v2Bytes, offset2, length2, Constants.BLANK_BYTE);
	}

	/**
	 * Raw byte comparison; the numeric value's encoding, not its number, decides the order.
	 */
	public static int run( Program program, CharValue v1, BigNumericValue v2, int relationalOp) {

		byte[] v1Bytes = ((OverlayCharItem)v1).getContainer().buffer();
		int offset1 = v1.getOffset();
		int length1 = v1.sizeInBytes();
		byte[] v2Bytes = ((OverlayBigNumericItem)v2).getContainer().buffer();
		int offset2 = v2.getOffset();
		int length2 = v2.sizeInBytes();

		return compareBytes(v1Bytes, offset1, length1, v2Bytes, offset2, length2, Constants.BLANK_BYTE);
	}

	/**
	 * Raw byte comparison against the decimal value's stored bytes, blank-padded.
	 */
	public static int run(Program program, CharValue v1, NumericDecValue v2, int relationalOp) {

		byte[] v1Bytes = ((OverlayCharItem)v1).getContainer().buffer();
		int offset1 = v1.getOffset();
		int length1 = v1.sizeInBytes();
		byte[] v2Bytes = ((OverlayNumericDecItem)v2).getContainer().buffer();
		int offset2 = v2.getOffset();
		int length2 = v2.sizeInBytes();

		return compareBytes(v1Bytes, offset1, length1, v2Bytes, offset2, length2, Constants.BLANK_BYTE);
	}

	/**
	 * Reads each value as an 8-byte big-endian IEEE 754 double and returns -1, 0 or 1.
	 */
	public static int run(Program program, FloatValue v1, FloatValue v2, int relationalOp) {
		
		int offset1 = v1.getOffset();
		int offset2 = v2.getOffset();
		byte[] v1Bytes = ((OverlayFloatItem)v1).getContainer().buffer();
		byte[] v2Bytes = ((OverlayFloatItem)v2).getContainer().buffer();
		
		// The top byte is not masked, but the sign-extended bits it carries are shifted out of the
		// long by << 56, so the result is unchanged.
		long bits = (((long)v1Bytes[offset1++]) << 56) | (((long)v1Bytes[offset1++]&0xFF) << 48) | (((long)v1Bytes[offset1++]&0xFF) << 40) |
				  (((long)v1Bytes[offset1++]&0xFF) << 32) | (((long)v1Bytes[offset1++]&0xFF) << 24) | (((long)v1Bytes[offset1++]&0xFF) << 16) | 
				  (((long)v1Bytes[offset1++]&0xFF) << 8) | ((long)v1Bytes[offset1]&0xFF);
		double d1 = Double.longBitsToDouble(bits);
		
		bits = (((long)v2Bytes[offset2++]) << 56) | (((long)v2Bytes[offset2++]&0xFF) << 48) | (((long)v2Bytes[offset2++]&0xFF) << 40) |
		  (((long)v2Bytes[offset2++]&0xFF) << 32) | (((long)v2Bytes[offset2++]&0xFF) << 24) | (((long)v2Bytes[offset2++]&0xFF) << 16) | 
		  (((long)v2Bytes[offset2++]&0xFF) << 8) | ((long)v2Bytes[offset2]&0xFF);
		double d2 = Double.longBitsToDouble(bits);
		
		// A NaN fails both tests, so it compares equal (0) to anything; -0.0 and 0.0 also return
		// 0.
		if(d1 > d2)
			return 1;
		else if(d1 < d2)
			return -1;
		return 0;
	}

	/**
	 * Binary data pads with zero bytes, so {0x12} equals {0x12, 0x00}.
	 */
	public static int run(Program program, HexValue v1, HexValue v2, int relationalOp) {

		byte[] v1Bytes = ((OverlayHexItem) v1).getContainer().buffer();
		int offset1 = v1.getOffset();
		int length1 = v1.sizeInBytes();
		byte[] v2Bytes = ((OverlayHexItem) v2).getContainer().buffer();
		int offset2 = v2.getOffset();
		int length2 = v2.sizeInBytes();

		return compareBytes(v1Bytes, offset1, length1, v2Bytes, offset2, length2, (byte) 0x00);
	}

	/**
	 * Reads four big-endian bytes from each value as a signed int and returns -1, 0 or 1.
	 */
	public static int run(Program program, IntValue v1, IntValue v2, int relationalOp) {
		
		int offset1 = v1.getOffset();
		int offset2 = v2.getOffset();
		byte[] v1Bytes = ((OverlayIntItem)v1).getContainer().buffer();
		byte[] v2Bytes = ((OverlayIntItem)v2).getContainer().buffer();
		
		int i1 = ((int)v1Bytes[offset1++]&0xFF) << 24 | ((int)v1Bytes[offset1++]&0xFF) << 16 | ((int)v1Bytes[offset1++]&0xFF) << 8 | ((int)v1Bytes[offset1]&0xFF);
		int i2 = ((int)v2Bytes[offset2++]&0xFF) << 24 | ((int)v2Bytes[offset2++]&0xFF) << 16 | ((int)v2Bytes[offset2++]&0xFF) << 8 | ((int)v2Bytes[offset2]&0xFF);
		if(i1 > i2)
			return 1;
		else if(i1 < i2)
			return -1;
		else
			return 0;
	}

	/**
	 * Any non-zero byte counts as true. When the values differ, the result is 1 exactly when v1 is
	 * true.
	 */
	public static int run(Program program, BooleanValue v1, BooleanValue v2, int relationalOp) {
		
		byte[] v1Bytes = ((OverlayBooleanItem) v1).getContainer().buffer();
		byte[] v2Bytes = ((OverlayBooleanItem) v2).getContainer().buffer();

		boolean b1 = v1Bytes[v1.getOffset()] != 0;
		boolean b2 = v2Bytes[v2.getOffset()] != 0;
		
		if(b1 == b2)
			return 0;
		else
			return b1 ? 1 : -1;
	}

	/**
	 * Both operands are decoded with v1's length and v1's EGL type, so v2 is read as if it had the
	 * same layout. Lengths under 18 decode into long; longer ones decode into BigInteger. NUM and
	 * NUMC types go through the NumericUtil num decoders with the local sign masks and
	 * Platform.IS_ASCII. Every other type goes through the decimal decoders.
	 */
	public static int run(Program program, NumericDecValue v1, NumericDecValue v2, int relationalOp) throws JavartException {
		
		int offset1 = v1.getOffset();
		int offset2 = v2.getOffset();

		byte[] v1Bytes = ((OverlayNumericDecItem)v1).getContainer().buffer();
		byte[] v2Bytes = ((OverlayNumericDecItem)v2).getContainer().buffer();

		int numBytes = v1.getLength();
		if(numBytes < 18) {
			long l1, l2;
			switch (v1.getEglType()) {
			case NumericUtil.NUM:
			case NumericUtil.NUMC:
				l1 = NumericUtil.numToLong(v1Bytes, offset1, numBytes, 
						NumericUtil.LOCAL_POSITIVE_NUM_MASK, NumericUtil.LOCAL_POSITIVE_NUMC_MASK, NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK,
						Platform.IS_ASCII, v1, program);
				
				l2 = NumericUtil.numToLong(v2Bytes, offset2, numBytes,
						NumericUtil.LOCAL_POSITIVE_NUM_MASK, NumericUtil.LOCAL_POSITIVE_NUMC_MASK, NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK,
						Platform.IS_ASCII, v2, program);
				break;
			default:
				l1 = NumericUtil.decimalToLong(v1Bytes, offset1, numBytes, v1, program);
				l2 = NumericUtil.decimalToLong(v2Bytes, offset2, numBytes, v2, program);
				break;
			}
			// Compared with == and > rather than subtraction, so no long overflow is possible.
			if(l1 == l2)
				return 0;
			else
				return l1 > l2 ? 1 : -1;
		}else {
			BigInteger big1, big2;
			switch (v1.getEglType()) {
			case NumericUtil.NUM:
			case NumericUtil.NUMC:
				big1 = NumericUtil.numToBigInteger(v1Bytes, offset1, numBytes, 
						NumericUtil.LOCAL_POSITIVE_NUM_MASK, NumericUtil.LOCAL_POSITIVE_NUMC_MASK, NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK,
						Platform.IS_ASCII, v1, program);
				
				big2 = NumericUtil.numToBigInteger(v2Bytes, offset2, numBytes, 
						NumericUtil.LOCAL_POSITIVE_NUM_MASK, NumericUtil.LOCAL_POSITIVE_NUMC_MASK, NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK,
						Platform.IS_ASCII, v2, program);
				break;
			default:
				big1 = NumericUtil.decimalToBigInteger(v1Bytes, offset1, numBytes, v1, program);
				big2 = NumericUtil.decimalToBigInteger(v2Bytes, offset2, numBytes, v2, program);
				break;
			}
			// BigInteger.compareTo returns -1, 0 or 1.
			return big1.compareTo(big2);
		}
	}

	/**
	 * Raw byte comparison of the decimal's stored bytes against the characters, blank-padded.
	 */
	public static int run(Program program, NumericDecValue v1, CharValue v2, int relationalOp) throws JavartException {

		byte[] v1Bytes = ((OverlayNumericDecItem)v1).getContainer().buffer();
		int offset1 = v1.getOffset();
		int length1 = v1.sizeInBytes();
		byte[] v2Bytes = ((OverlayCharItem)v2).getContainer().buffer();
		int offset2 = v2.getOffset();
		int length2 = v2.sizeInBytes();

		return compareBytes(v1Bytes, offset1, length1, v2Bytes, offset2, length2, Constants.BLANK_BYTE);
	}

	/**
	 * Delegates the whole comparison, relationalOp included, to Compare.run.
	 */
	public static int run( Program program, NumericValue v1, NumericValue v2, int relationalOp) throws JavartException {

		return Compare.run(program, v1, v2, relationalOp);
	}

	/**
	 * Raw byte comparison, blank-padded, with no numeric decoding.
	 */
	public static int run(Program program, NumericValue v1, CharValue v2, int relationalOp) throws JavartException {

		byte[] v1Bytes = ((OverlayNumericItem)v1).getContainer().buffer();
		int offset1 = v1.getOffset();
		int length1 = v1.sizeInBytes();
		byte[] v2Bytes = ((OverlayCharItem)v2).getContainer().buffer();
		int offset2 = v2.getOffset();
		int length2 = v2.sizeInBytes();

		return compareBytes(v1Bytes, offset1, length1, v2Bytes, offset2, length2, Constants.BLANK_BYTE);
	}

	/**
	 * Reads four big-endian bytes from each value as an IEEE 754 float; as with doubles, a NaN
	 * compares equal (0) to anything.
	 */
	public static int run(Program program, SmallfloatValue v1, SmallfloatValue v2, int relationalOp) {

		int offset1 = v1.getOffset();
		int offset2 = v2.getOffset();
		byte[] v1Bytes = ((OverlaySmallfloatItem)v1).getContainer().buffer();
		byte[] v2Bytes = ((OverlaySmallfloatItem)v2).getContainer().buffer();
		int bits = ((int)v1Bytes[offset1++] & 0xFF) << 24 | ((int)v1Bytes[offset1++] & 0xFF) << 16 | ((int)v1Bytes[offset1++] & 0xFF) << 8 | ((int)v1Bytes[offset1] & 0xFF);
		float f1 = Float.intBitsToFloat(bits);
		
		bits = ((int)v2Bytes[offset2++] & 0xFF) << 24 | ((int)v2Bytes[offset2++] & 0xFF) << 16 | ((int)v2Bytes[offset2++] & 0xFF) << 8 | ((int)v2Bytes[offset2] & 0xFF);
		float f2 = Float.intBitsToFloat(bits);
		
		if(f1 > f2)
			return 1;
		else if(f1 < f2)
			return -1;
		return 0;
	}

	/**
	 * Two big-endian bytes per value, cast to short to restore the sign, returning -1, 0 or 1.
	 */
	public static int run(Program program, SmallintValue v1, SmallintValue v2, int relationalOp) {
		
		int offset1 = v1.getOffset();
		int offset2 = v2.getOffset();
		byte[] v1Bytes = ((OverlaySmallintItem)v1).getContainer().buffer();
		byte[] v2Bytes = ((OverlaySmallintItem)v2).getContainer().buffer();
		
		short s1 = (short) (((int)v1Bytes[offset1++]&0xFF) << 8 | ((int)v1Bytes[offset1]&0xFF));
		short s2 = (short) (((int)v2Bytes[offset2++]&0xFF) << 8 | ((int)v2Bytes[offset2]&0xFF));
		if(s1 > s2)
			return 1;
		else if(s1 < s2)
			return -1;
		else
			return 0;
	}

	/**
	 * Delegates the whole comparison, relationalOp included, to Compare.run.
	 */
	public static int run(Program program, SmallNumericValue v1, SmallNumericValue v2, int relationalOp) throws JavartException {
		
		return Compare.run(program, v1, v2, relationalOp);
	}

	/**
	 * Raw byte comparison of the stored digits against the characters, blank-padded.
	 */
	public static int run(Program program, SmallNumericValue v1, CharValue v2, int relationalOp) throws JavartException {
		
		byte[] v1Bytes = ((OverlaySmallNumericItem)v1).getContainer().buffer();
		int offset1 = v1.getOffset();
		int length1 = v1.sizeInBytes();
		byte[] v2Bytes = ((OverlayCharItem)v2).getContainer().buffer();
		int offset2 = v2.getOffset();
		int length2 = v2.sizeInBytes();

		return compareBytes(v1Bytes, offset1, length1, v2Bytes, offset2, length2, Constants.BLANK_BYTE);
	}

	/**
	 * Compares big-endian 16-bit units one at a time, with byte lengths assumed even. The result
	 * is a unit difference, not a clamped -1/0/1.
	 */
	public static int run(Program program, UnicodeValue v1, UnicodeValue v2, int relationalOp) {
		
        byte[] v1Bytes = ((OverlayUnicodeItem) v1).getContainer().buffer();
        int offset1 = v1.getOffset();
        int length1 = v1.sizeInBytes();

        byte[] v2Bytes = ((OverlayUnicodeItem) v2).getContainer().buffer();
		int offset2 = v2.getOffset();
		int length2 = v2.sizeInBytes();
		
		// two bytes per character; the shorter value is treated as padded with Unicode blanks (0x0020)
		if(length1 > length2) {
			int end2 = offset2 + length2;
			int i = offset1;
			for(int j = offset2; j < end2; j += 2) {
				// The high bytes differ, so the whole units are subtracted: 0x0041 against 0x0141
				// gives 0x41 - 0x141 = -256.
				if(v1Bytes[i] != v2Bytes[j]) {
					return ((v1Bytes[i] & 0xFF) << 8 | v1Bytes[i + 1] & 0xFF) - ((v2Bytes[j] & 0xFF) << 8 | v2Bytes[j + 1] & 0xFF);
				}
				// The high bytes are equal, so the low-byte difference equals the unit difference.
				if(v1Bytes[i + 1] != v2Bytes[j + 1]) {
					return (v1Bytes[i + 1] & 0xFF) - (v2Bytes[j + 1] & 0xFF);
				}
				i += 2;
			}
			
			// Checks v1's extra units against the blank. Any nonzero high byte makes the unit
			// greater than 0x0020, hence 1; otherwise the low byte is compared with 32, so 0x0041
			// gives 0x41 - 32 = 33.
			int end1 = offset1 + length1;
			for(; i < end1; i += 2) {
				if(v1Bytes[i] != 0)
					return 1;
				if(v1Bytes[i + 1] != 32)
					return (v1Bytes[i + 1] & 0xFF) - 32;
			}
			return 0;
		}
		
		// Covers length1 <= length2; the loop is bounded by v1's end, and j tracks the matching
		// unit in v2.
		int end1 = offset1 + length1;
		int j = offset2;
		int i = offset1;
		while(i < end1) {
			if(v1Bytes[i] != v2Bytes[j]) {
				return ((v1Bytes[i] & 0xFF) << 8 | v1Bytes[i + 1] & 0xFF) - ((v2Bytes[j] & 0xFF) << 8 | v2Bytes[j + 1] & 0xFF);
			}
			if(v1Bytes[i + 1] != v2Bytes[j + 1]) {
				return (v1Bytes[i + 1] & 0xFF) - (v2Bytes[j + 1] & 0xFF);
			}
			i += 2;
			j += 2;
		}
		
		// Checks v2's extra units against the blank. A nonzero high byte means v2's unit is
		// larger, hence -1; otherwise the result is 32 minus the low byte.
		if(length1 != length2) {
			int end2 = offset2 + length2;
			for(; j < end2; j += 2) {
				if(v2Bytes[j] != 0)
					return -1;
				if(32 != v2Bytes[j + 1])
					return 32 - (v2Bytes[j + 1] & 0xFF);
			}
		}
		return 0;
	}

	/**
	 * Reads six digit characters per value as HHMMSS, each digit being its byte minus
	 * Constants.ZERO_CHAR_BYTE. For example, digits 1,2,3,0,4,5 give 12:30:45. Each field is
	 * range-checked before the fields are compared.
	 */
	public static int run(Program program, TimeValue v1, TimeValue v2, int relationalOp) throws JavartException {
		
		int offset1 = v1.getOffset();
		int offset2 = v2.getOffset();
		byte[] v1Bytes = ((OverlayTimeItem)v1).getContainer().buffer();
		byte[] v2Bytes = ((OverlayTimeItem)v2).getContainer().buffer();
		
		int hours1 = ((v1Bytes[offset1++]-Constants.ZERO_CHAR_BYTE)*10) + (v1Bytes[offset1++]-Constants.ZERO_CHAR_BYTE);
		int minutes1 = ((v1Bytes[offset1++]-Constants.ZERO_CHAR_BYTE)*10) + (v1Bytes[offset1++]-Constants.ZERO_CHAR_BYTE);
		int seconds1 = ((v1Bytes[offset1++]-Constants.ZERO_CHAR_BYTE)*10) + (v1Bytes[offset1]-Constants.ZERO_CHAR_BYTE);
		
		// Hours must be 0..23 and minutes and seconds 0..59. A non-digit byte usually pushes a
		// field out of range, and the value's name is then passed to
		// JavartUtil.throwDataFormatException.
		if( hours1 < 0 || hours1 > 23 || minutes1 < 0 || minutes1 > 59 || seconds1 < 0 || seconds1 > 59)
			JavartUtil.throwDataFormatException(v1.name(), program);
		
		int hours2 = ((v2Bytes[offset2++]-Constants.ZERO_CHAR_BYTE)*10) + (v2Bytes[offset2++]-Constants.ZERO_CHAR_BYTE);
		int minutes2 = ((v2Bytes[offset2++]-Constants.ZERO_CHAR_BYTE)*10) + (v2Bytes[offset2++]-Constants.ZERO_CHAR_BYTE);
		int seconds2 = ((v2Bytes[offset2++]-Constants.ZERO_CHAR_BYTE)*10) + (v2Bytes[offset2]-Constants.ZERO_CHAR_BYTE);
		
		if( hours2 < 0 || hours2 > 23 || minutes2 < 0 || minutes2 > 59 || seconds2 < 0 || seconds2 > 59)
			JavartUtil.throwDataFormatException(v2.name(), program);
		
		// Hours decide first, then minutes, then seconds, giving -1, 0 or 1.
		if(hours1 == hours2) {
			if(minutes1 == minutes2) {
				if(seconds1 == seconds2)
					return 0;
				else
					return seconds1 > seconds2 ? 1 : -1;
			}else
				return minutes1 > minutes2 ? 1 : -1;
		}else
			return hours1 > hours2 ? 1 : -1;
	}
	
	/**
	 * Evaluates relationalOp on two decimal byte ranges. When the decimal counts differ, the
	 * operand with fewer decimals is first shifted left by the difference so that both share a
	 * scale. Example: decimals1 = 1 and decimals2 = 3 shift operand 1 by 2, and length1 grows by
	 * 2.
	 */
	public static boolean compareDecimals(Program program, byte[] bytes1, int offset1, int length1, int decimals1, String mask1, 
			byte[] bytes2, int offset2, int length2, int decimals2, String mask2, int relationalOp) throws JavartException {
		
		byte[] shifted;
		if(decimals1 != decimals2) {
	        // The buffer comes from the run unit's flat item factory and is overwritten on every
	        // call that shifts. At most one operand is shifted, so a single buffer is enough.
	        shifted = program._runUnit().getFlatItemFactory().decimalBuffer;
	        if(decimals1 < decimals2) {
		    	int shift = decimals2 - decimals1;
		    	// Writes the shifted copy of operand 1 into the buffer starting at index 0, with
		    	// output length length1 + shift.
		    	DecimalOperations.shiftLeft(shifted, 0, length1+shift, bytes1, offset1, length1, shift);
		    	length1+=shift;
		       	// Operand 1 is repointed to the shifted copy, which starts at index 0.
		       	bytes1 = shifted;
		    	offset1 = 0;
		    }else {
				int shift = decimals1 - decimals2;
				// The mirror case: operand 2 has fewer decimals and is the one copied and shifted.
				DecimalOperations.shiftLeft(shifted, 0, length2+shift, bytes2, offset2, length2, shift);
				length2+=shift;
				bytes2 = shifted;
				offset2 = 0;
			}
		}
		
		// LTE and GTE are computed as the negations of greaterThan and lessThan, so only three
		// DecimalOperations predicates are needed.
		switch(relationalOp) {
		case LT:
			return DecimalOperations.lessThan(program, bytes1, offset1, length1, mask1, bytes2, offset2, length2, mask2);
			
		case LTE:
			return !DecimalOperations.greaterThan(program, bytes1, offset1, length1, mask1, bytes2, offset2, length2, mask2);
				
		case EQ:
			return DecimalOperations.equals(program, bytes1, offset1, length1, mask1, bytes2, offset2, length2, mask2);		
	
		case NE:
			return !DecimalOperations.equals(program, bytes1, offset1, length1, mask1, bytes2, offset2, length2, mask2);
		
		case GT:
			return DecimalOperations.greaterThan(program, bytes1, offset1, length1, mask1, bytes2, offset2, length2, mask2);
		
		case GTE:
			return !DecimalOperations.lessThan(program, bytes1, offset1, length1, mask1, bytes2, offset2, length2, mask2);
	
		}
		// Any relationalOp other than the six constants, such as 0 or 7, yields false.
		return false;
	}
}
