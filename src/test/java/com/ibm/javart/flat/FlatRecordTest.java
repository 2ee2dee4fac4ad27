/*
 * A CHAR(4) key and a nullable DECIMAL(7) are built over a 12-byte buffer, then set and read back.
 * The tests switch the null state, round-trip the record through ByteStorage, and check how I/O
 * status maps to the error queries. They also cover a CHAR field given an encoding the platform
 * lacks, and the run unit's ring of pooled temporary numeric items.
 */
package com.ibm.javart.flat;

import static org.junit.Assert.*;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Container;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.NumericUtil;

import org.junit.Test;

/**
 * A flat SQL record shaped like generated code: a CHAR(4) key and a nullable DECIMAL(7) balance
 * (4 indicator bytes, then 4 bytes of packed digits) over the record's buffer.
 */
public class FlatRecordTest {

	static class CustomerRecord extends FlatSqlRecord {
		private static final long serialVersionUID = 70L;
		FlatCharItem id;
		FlatNumericItem balance;

		CustomerRecord(String name, Container parent, Program program) {
			super(name, parent, 0, 4);
			// 12 bytes: id at 0 to 3, the null indicator at 4 to 7, and the packed digits at 8 to
			// 11.
			allocate(12);
			id = FlatCharItem.get("id", this, 4, true, 0, "C4;", buffer(), false, program, false);
			// Seven digits plus a sign nibble make 8 nibbles, which fill the 4 bytes at offset 8.
			balance = FlatNumericItem.get("balance", this, 7, (byte)8, true, 8, "?d7;", buffer(), true, program, false);
			add(id);
			add(balance);
		}
	}

	@Test
	public void nullableNumericSetToNullAndBack() throws Exception {
		Program p = Program._dummyProgram();
		CustomerRecord record = new CustomerRecord("customer", null, p);
		record.id.setValue("C001");
		record.balance.setValue(-1234567);
		record.balance.setNullStatus(0);
		assertEquals(-1234567, record.balance.getValue(p));
		record.balance.setNullStatus(-1);
		assertEquals(-1, record.balance.getNullStatus());
		// Null status -1 shows up as 0xFF in the first indicator byte, at buffer offset 4.
		assertEquals((byte)0xFF, record.buffer()[4]);
		record.balance.setNullStatus(0);
		record.balance.setValue(89);
		assertEquals(89, record.balance.getValue(p));

		ByteStorage bytes = new ByteStorage(0);
		record.storeInBuffer(bytes);
		assertEquals("C001", new String(bytes.getBytesCopy(), 0, 4, "ISO-8859-1"));
		CustomerRecord back = new CustomerRecord("copy", null, p);
		// The position goes back to 0 so the load starts where the store began.
		bytes.setPosition(0);
		back.loadFromBuffer(bytes, p);
		assertEquals(89, back.balance.getValue(p));
		assertEquals(0, back.balance.getNullStatus());

		// Status 0x02 counts for hasError but not for hasErrorNotNrfEof.
		record.ioStatus(0x02);
		assertTrue(record.hasError());
		assertFalse(record.hasErrorNotNrfEof());
		assertTrue(record.isSqlRecord());
	}

	/** A CHAR field whose encoding the platform lacks takes text in the default encoding. */
	@Test
	public void charFieldWithUnsupportedEncodingTakesText() throws Exception {
		CustomerRecord record = new CustomerRecord("customer", null, Program._dummyProgram());
		record.id.setEncoding("x-no-such-codepage");
		record.id.setValue("C1");
		// The 4-byte field is padded with two blanks after "C1".
		assertEquals("C1  ", new String(record.buffer(), 0, 4, "ISO-8859-1"));
	}

	/** A temporary item comes from the run unit's ring of five; the sixth request reuses the first. */
	@Test
	public void pooledItemsComeFromTheRunUnitRing() throws Exception {
		Program p = Program._dummyProgram();
		byte[] buffer = new byte[8];
		FlatNumericItem first = FlatNumericItem.get("a", null, 5, NumericUtil.NUM, true, 0, "N5;", buffer, false, p, true);
		first.setValue(12);
		// The NUM item holds 12 as five digit characters, "00012".
		assertEquals("00012", new String(buffer, 0, 5, "ISO-8859-1"));
		// These four requests, plus first, use up the ring of five, so none of them may be first.
		for (int i = 0; i < 4; i++) {
			assertNotSame(first, FlatNumericItem.get("b", null, 3, (byte)8, true, 5, "d3;", buffer, false, p, true));
		}
		FlatNumericItem again = FlatNumericItem.get("c", null, 3, (byte)8, true, 5, "d3;", buffer, false, p, true);
		assertSame(first, again);
		// The reused item is now a 3-digit decimal; 3 digits plus a sign nibble take 2 bytes.
		assertEquals(2, again.sizeInBytes());
		FlatNumericItem.setDecimalEmpty(buffer, 5, 3);
		assertEquals(0, again.getValue(p));
		// A non-pooled item over bytes 0 to 4 still reads 12, so moving the pooled item to offset
		// 5 left those bytes alone.
		assertEquals(12, FlatNumericItem.get("a", null, 5, NumericUtil.NUM, true, 0, "N5;", buffer, false, p, false).getValue(p));
	}
}
