/*
 * Tests overlay records, in which redefined fields share one byte buffer. Fields are created in
 * cache mode and keep their values apart from the buffer; stopCaching then gives each field its
 * offset and writes the values into the buffer, and from then on every read and write goes through
 * the shared bytes. The tests check offsets, values seen through a redefinition, null indicators,
 * conversion on store and load, and serialization.
 */
package com.ibm.javart;

import static org.junit.Assert.*;

import com.ibm.javart.resources.Program;
import com.ibm.javart.util.NumericUtil;

import org.junit.Test;

/**
 * A record with redefined fields over one buffer, built the way generated code builds it: fields
 * made in cache mode, then stopCaching.
 */
public class OverlayRecordTest {

	/**
	 * Bytes 0-3 the null indicator of count, 4-7 count redefined by raw (HEX(8)), 8-15 ratio,
	 * 16-19 kanji (DBCHAR(2)), 20-22 code (CHAR(3)).
	 */
	@Test
	public void fieldsShareOneBufferAfterStopCaching() throws Exception {
		Program p = Program._dummyProgram();
		// A 23-byte record holding five fields.
		OverlayContainer record = new OverlayContainer("rec", null, -2, 23, 23);
		OverlayHexItem raw = new OverlayHexItem("raw", record, -2, 8, true, true, -1, 4, "X8;");
		OverlayIntItem count = new OverlayIntItem("count", record, -1, true, true, -1, 4, "?I;");
		OverlayFloatItem ratio = new OverlayFloatItem("ratio", record, -2, true, true, -1, 8, "F;");
		OverlayDbcharItem kanji = new OverlayDbcharItem("kanji", record, -2, 2, false, true, true, -1, 16, "D2;");
		OverlayCharItem code = new OverlayCharItem("code", record, -2, 3, false, true, true, -1, 20, "C3;", true);
		record.add(raw);
		record.add(count);
		record.add(ratio);
		record.add(kanji);
		record.add(code);
		count.setValue(258);
		ratio.setValue(1.5);
		kanji.setValue("\u6f22\u5b57");
		code.setValue("ABC");
		// Before stopCaching, a field has no offset yet, and its value is not in the buffer.
		assertEquals(-1, count.getOffset());
		assertEquals(0, record.buffer()[5]);

		record.stopCaching();
		// stopCaching writes the cached values into the buffer, so count now sits at byte 4, under
		// raw.
		assertEquals(4, count.getOffset());
		// 258 is 0x102, which raw reads as the four bytes 00000102.
		assertEquals("00000102", raw.getValueAsString());
		assertEquals(-1, count.getNullStatus());
		assertEquals(-1, record.buffer()[0]);
		// Writing through raw changes count, because both cover the same bytes: FFFFFFFE is -2 in
		// two's complement.
		raw.setValue("FFFFFFFE", p);
		assertEquals(-2, count.getValue());
		count.setNullStatus(0);
		assertEquals(0, count.getNullStatus());
		assertEquals(1.5, ratio.getValue(), 0);
		assertEquals("\u6f22\u5b57", kanji.getValueAsString());

		ByteStorage ebcdic = new ByteStorage(0);
		ebcdic.setConversion((byte)1, null, false, false, true, true);
		record.storeInBuffer(ebcdic);
		// The first 16 bytes are the null indicator, now 0, then count, then ratio, where 1.5 as
		// an IEEE double is 3FF8000000000000.
		assertEquals("00000000FFFFFFFE3FF8000000000000", HexValue.bytesToString(ebcdic.getBytesCopy(), 0, 16));
		assertEquals("C1C2C3", HexValue.bytesToString(ebcdic.getBytesCopy(), 20, 3));
		code.setValue("XYZ");
		kanji.setValue("\u3042\u3042");
		ebcdic.setPosition(0);
		// Loading the stored bytes brings back the code and kanji values that were written before
		// the two setValue calls.
		record.loadFromBuffer(ebcdic, p);
		assertEquals("ABC", code.getValueAsString());
		assertEquals("\u6f22\u5b57", kanji.getValueAsString());

		// After a serialization round trip, the copy still reads the values from its own buffer,
		// and content indexes follow the order of add.
		OverlayContainer copy = (OverlayContainer)ScalarValuesTest.roundTrip(record);
		assertEquals(-2, ((OverlayIntItem)copy.content(1)).getValue());
		assertEquals("FFFFFFFE", ((OverlayHexItem)copy.content(0)).getValueAsString());
		assertEquals("ABC", ((OverlayCharItem)copy.content(4)).getValueAsString());
	}

	/** The new overlay types keep their bytes in the buffer too, and a load converts them. */
	@Test
	public void numericAndTimeOverlaysInTheBuffer() throws Exception {
		Program p = Program._dummyProgram();
		// An 11-byte record: a five-digit number at offset 0 and a six-digit time at offset 5.
		OverlayContainer record = new OverlayContainer("rec", null, -2, 11, 11);
		OverlayNumericItem number = new OverlayNumericItem("n", record, -2, 5, NumericUtil.NUM, true, true, -1, 0, "N5;", true);
		OverlayTimeItem time = new OverlayTimeItem("t", record, -2, true, true, -1, 5, "L;", true);
		record.add(number);
		record.add(time);
		number.setValue(-42);
		time.setValue(TimeValue.convert(p, "23:59:58"));
		record.stopCaching();
		// The buffer holds the number's five bytes, followed by the time as six ASCII digits.
		assertEquals("0004r235958", new String(record.buffer(), "ISO-8859-1"));
		ByteStorage ebcdic = new ByteStorage(0);
		ebcdic.setConversion((byte)1, null, false, false, true, true);
		record.storeInBuffer(ebcdic);
		assertEquals("F0F0F0F4D2F2F3F5F9F5F8", HexValue.bytesToString(ebcdic.getBytesCopy(), 0, 11));
		number.setValue(7);
		ebcdic.setPosition(0);
		record.loadFromBuffer(ebcdic, p);
		// The load restores -42, replacing the 7 set just before it.
		assertEquals(-42, number.getValue(p));
		// Changing byte 5 makes the hour digits 93, so reading the time fails with EGL0002E.
		record.buffer()[5] = '9';
		ScalarValuesTest.assertError("EGL0002E", () -> time.getValue(p));
	}

	/** A field passed on its own in the nullable form (as a call does) carries the status in the buffer. */
	@Test
	public void nullableFormOfAFieldUsesTheStatusInTheBuffer() throws Exception {
		Program p = Program._dummyProgram();
		// An 8-byte record: the four-byte null indicator, then count at offset 4.
		OverlayContainer record = new OverlayContainer("rec", null, -2, 8, 8);
		OverlayIntItem count = new OverlayIntItem("count", record, -1, true, true, -1, 4, "?I;");
		record.add(count);
		record.stopCaching();
		count.setValue(7);
		count.setNullStatus(0);
		ByteStorage bytes = new ByteStorage(0);
		count.storeInBufferNullable(bytes);
		// The nullable form writes the indicator, 0 here, followed by the value 7.
		assertEquals("0000000000000007", HexValue.bytesToString(bytes.getBytesCopy(), 0, 8));
		// The first bytes loaded are -1, so the loaded null status is -1.
		count.loadFromBufferNullable(new ByteStorage(new byte[] { -1, -1, 0, 0, 0, 0, 0, 7 }), p);
		assertEquals(-1, count.getNullStatus());
	}
}
