/*
 * Stand-in for the VSAM hosts (z/OS over DDM, IBM i) that cannot be had here: a VsamServer over
 * local files, chosen with vgj.vsam.server=local. A file holds its records one after another,
 * each as a big-endian int length and the bytes; a relative file puts the record number, an
 * int, in front of each. Key-sequenced records are kept in key order (keys compared unsigned),
 * entry-sequenced ones are addressed by their byte offset in the file, relative ones by number.
 * Each change is written through to the file. Locks are not needed in one process.
 */
package com.ibm.javart.file;

import com.ibm.javart.resources.Program;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A VsamServer over a local file, with one browse position for the open file.
 */
public class LocalVsamServer extends VsamServer {

	private static final AtomicLong handles = new AtomicLong();

	private static final byte[] NO_RECORD = new byte[0];

	private File file;
	private short organization;
	private int keyOffset;
	private int keyLength;
	private long maxRecordLength;
	private boolean update;
	private TreeMap<Object, byte[]> records;
	/** The record that a next read follows, or null to start at either end. */
	private Object position;
	/** The record read last, which modify and delete work on, or null. */
	private Object current;
	/** The offset that the next entry-sequenced record gets. */
	private long endOffset;
	private String reply = "";

	public LocalVsamServer() {
	}

	@Override
	protected long vsamOpen(Program client, String fileName, short openMode, short keyLength, boolean lockType,
			short entryESDSRRDS) {
		this.keyLength = keyLength;
		return open(fileName, entryESDSRRDS, openMode == OPEN_UPDATE);
	}

	@Override
	protected void vsamSetFileInfo(int vsamFileInfo, int value) {
		if (vsamFileInfo == INFO_KEY_OFFSET) {
			keyOffset = value;
		}
	}

	@Override
	protected void vsamSetFileInfo(int vsamFileInfo, int value, int dummy1, int dummy2) {
		vsamSetFileInfo(vsamFileInfo, value);
	}

	/**
	 * The CI size and block factor are ignored because the records go to an ordinary file, unlike
	 * VSAM, where the CI size sets the control-interval size of the new cluster.
	 */
	@Override
	protected long vsamCreateRecFile(String fileName, short fileStatus, long fileSize, boolean lockType,
			short cisize, long blockFactor) {
		try {
			new File(fileName).createNewFile();
		} catch (IOException e) {
			return fail(0, e.toString());
		}
		maxRecordLength = fileSize;
		return open(fileName, fileStatus, true);
	}

	private long open(String fileName, short organization, boolean update) {
		file = new File(fileName);
		if (!file.isFile()) {
			return fail(0, "File " + fileName + " not found");
		}
		this.organization = organization;
		this.update = update;
		Comparator<Object> order = organization == KSDS
				? (a, b) -> Arrays.compareUnsigned((byte[])a, (byte[])b)
				: (a, b) -> Long.compare((Long)a, (Long)b);
		records = new TreeMap<Object, byte[]>(order);
		long offset = 0;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			while (true) {
				long number;
				byte[] record;
				try {
					number = organization == RRDS ? in.readInt() : offset;
					record = new byte[in.readInt()];
				} catch (EOFException e) {
					break;
				}
				in.readFully(record);
				if (organization == KSDS && record.length < keyOffset + keyLength) {
					records = null;
					return fail(0, "A record of " + fileName + " is shorter than its key");
				}
				records.put(organization == KSDS ? key(record) : (Object)number, record);
				offset += 4 + record.length;
			}
		} catch (IOException e) {
			records = null;
			return fail(0, e.toString());
		}
		endOffset = offset;
		position = null;
		current = null;
		reply = "";
		return handles.incrementAndGet();
	}

	private byte[] key(byte[] record) {
		return Arrays.copyOfRange(record, keyOffset, keyOffset + keyLength);
	}

	private long fail(long code, String text) {
		reply = text;
		return code;
	}

	/** Writes all records back to the file; returns a code. */
	private long save() {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			for (Map.Entry<Object, byte[]> entry : records.entrySet()) {
				if (organization == RRDS) {
					out.writeInt(((Long)entry.getKey()).intValue());
				}
				out.writeInt(entry.getValue().length);
				out.write(entry.getValue());
			}
		} catch (IOException e) {
			return fail(RC_ERROR, e.toString());
		}
		reply = "";
		return RC_OK;
	}

	/** The record under the key, which becomes current and the browse position, or an empty array. */
	private byte[] read(Object key, String missing) {
		if (records == null) {
			reply = "The file is not open";
			return null;
		}
		byte[] record = key == null ? null : records.get(key);
		if (record == null) {
			reply = missing;
			return NO_RECORD;
		}
		position = key;
		current = key;
		reply = "";
		return record.clone();
	}

	/** Why a change (with the record, or null for a delete) cannot be made now, or null. */
	private String refusal(byte[] record) {
		if (records == null || !update) {
			return "The file is not open for update";
		}
		if (record == null) {
			return null;
		}
		if (maxRecordLength > 0 && record.length > maxRecordLength) {
			return "The record is longer than " + maxRecordLength + " bytes";
		}
		if (organization == KSDS && record.length < keyOffset + keyLength) {
			return "The record is shorter than its key";
		}
		return null;
	}

	@Override
	protected long vsamClose(int dummy) {
		return vsamClose();
	}

	@Override
	protected long vsamClose() {
		if (records == null) {
			return fail(RC_ERROR, "The file is not open");
		}
		records = null;
		return RC_OK;
	}

	@Override
	protected long vsamDeleteRec() {
		String refusal = refusal(null);
		if (refusal == null && organization == ESDS) {
			refusal = "Records of an entry-sequenced file cannot be deleted";
		}
		if (refusal != null) {
			return fail(RC_ERROR, refusal);
		}
		if (current == null || records.remove(current) == null) {
			return fail(RC_NOT_FOUND, "No current record");
		}
		current = null;
		return save();
	}

	@Override
	protected byte[] vsamGetRec(long recOffset, boolean lockRecord) {
		return read(organization == ESDS ? (Object)recOffset : current, "No record at " + recOffset);
	}

	@Override
	protected void vsamGetRecNumber(long forUpdate) {
		vsamSetNextRec(0);
	}

	@Override
	protected String vsamGetReplyMessage() {
		return reply;
	}

	@Override
	protected long vsamInsertRecEOF(long recOffset, byte[] record) {
		if (organization == KSDS) {
			return vsamInsertRecKey(recOffset, record);
		}
		String refusal = refusal(record);
		if (refusal != null) {
			return fail(RC_ERROR, refusal);
		}
		if (organization == ESDS) {
			records.put(endOffset, record.clone());
			endOffset += 4 + record.length;
		} else {
			records.put(records.isEmpty() ? 1L : (Long)records.lastKey() + 1, record.clone());
		}
		return save();
	}

	@Override
	protected long vsamInsertRecKey(long recOffset, byte[] record) {
		String refusal = organization == KSDS ? refusal(record) : "The file is not key-sequenced";
		if (refusal != null) {
			return fail(RC_ERROR, refusal);
		}
		if (records.putIfAbsent(key(record), record.clone()) != null) {
			return fail(RC_DUPLICATE, "Duplicate key");
		}
		return save();
	}

	@Override
	protected long vsamInsertRecNum(long recOffset, byte[] record, long recordNumber) {
		String refusal = organization == RRDS ? refusal(record) : "The file is not a relative-record file";
		if (refusal == null && (recordNumber < 1 || recordNumber > Integer.MAX_VALUE)) {
			refusal = "Record number " + recordNumber + " is not valid";
		}
		if (refusal != null) {
			return fail(RC_ERROR, refusal);
		}
		if (records.putIfAbsent(recordNumber, record.clone()) != null) {
			return fail(RC_DUPLICATE, "Record " + recordNumber + " exists");
		}
		return save();
	}

	@Override
	protected long vsamModifyRec(long recOffset, byte[] record) {
		String refusal = refusal(record);
		if (refusal != null) {
			return fail(RC_ERROR, refusal);
		}
		byte[] old = current == null ? null : records.get(current);
		if (old == null) {
			return fail(RC_NOT_FOUND, "No current record");
		}
		if (organization == KSDS && !Arrays.equals(key(record), (byte[])current)) {
			return fail(RC_ERROR, "The key of a record cannot be changed");
		}
		if (organization == ESDS && record.length != old.length) {
			return fail(RC_ERROR, "The length of an entry-sequenced record cannot be changed");
		}
		records.put(current, record.clone());
		return save();
	}

	@Override
	protected byte[] vsamSetKey(long recOffset, int keyType, byte[] keyValue, short executeMode,
			short extendedOption, boolean lockType) {
		if (records == null || organization != KSDS) {
			reply = "The file is not open or not key-sequenced";
			return null;
		}
		Object key = keyType == KEY_EQUAL ? (records.containsKey(keyValue) ? keyValue : null)
				: records.ceilingKey(keyValue);
		if (key != null && executeMode == POSITION) {
			position = records.lowerKey(key);
			current = null;
			reply = "";
			return records.get(key).clone();
		}
		return read(key, "No record with the key");
	}

	@Override
	protected byte[] vsamSetKeyLast(long keyLength, boolean lockType) {
		return read(records == null || records.isEmpty() ? null : records.lastKey(), "The file is empty");
	}

	@Override
	protected byte[] vsamSetKeyNext(long keyLength, boolean lockType) {
		return vsamSetNextRec(0);
	}

	@Override
	protected byte[] vsamSetKeyPrevious(long keyLength, boolean lockType) {
		Object key = null;
		if (records != null && !records.isEmpty()) {
			key = position == null ? records.lastKey() : records.lowerKey(position);
		}
		return read(key, "No previous record");
	}

	@Override
	protected byte[] vsamSetNextRec(long getRecordByKey) {
		Object key = null;
		if (records != null && !records.isEmpty()) {
			key = position == null ? records.firstKey() : records.higherKey(position);
		}
		return read(key, "No next record");
	}

	@Override
	protected byte[] vsamSetRecNum(long recOffset, long relativeRecordNumber, boolean lockType) {
		return read(organization == ESDS ? recOffset : relativeRecordNumber, "No record " + relativeRecordNumber);
	}
}
