package com.ibm.javart.file;

import com.ibm.javart.resources.Program;

/**
 * The calls a VSAM server answers for one open file: a key-sequenced (KSDS), entry-sequenced
 * (ESDS) or relative-record (RRDS) data set with one browse position. VsamIODriver makes one
 * server for each file and maps what it returns to the record's I/O status.
 * <p>
 * The calls that return a record return an empty array when there is none (no record with the
 * key or number, or the end of the browse) and null on an error; the calls that return a code
 * return one of the RC_ values. vsamGetReplyMessage tells the reason of the last failure.
 */
public abstract class VsamServer {

	/** Why the server's support could not be loaded, or null. */
	protected static String loadErrorMsg;

	// Organizations (entryESDSRRDS of vsamOpen, fileStatus of vsamCreateRecFile).
	public static final short KSDS = 0;
	public static final short ESDS = 1;
	public static final short RRDS = 2;

	// Open modes.
	public static final short OPEN_INPUT = 1;
	public static final short OPEN_UPDATE = 2;

	// Key types of vsamSetKey.
	public static final int KEY_EQUAL = 0;
	public static final int KEY_GREATER_OR_EQUAL = 1;

	// Execute modes of vsamSetKey: READ makes the match the current record, POSITION places the
	// browse in front of it so that the next read returns it.
	public static final short READ = 0;
	public static final short POSITION = 1;

	// File information of vsamSetFileInfo: the offset of the key in a KSDS record.
	public static final int INFO_KEY_OFFSET = 1;

	// Return codes.
	public static final long RC_OK = 0;
	public static final long RC_DUPLICATE = 8;
	public static final long RC_ERROR = 12;
	public static final long RC_NOT_FOUND = 16;

	/** Opens the file; returns a nonzero handle, or 0 when it cannot be opened. */
	protected abstract long vsamOpen(Program client, String fileName, short openMode, short keyLength,
			boolean lockType, short entryESDSRRDS);

	/** Sets file information before the open; see INFO_KEY_OFFSET. */
	protected abstract void vsamSetFileInfo(int vsamFileInfo, int value);

	protected abstract void vsamSetFileInfo(int vsamFileInfo, int value, int dummy1, int dummy2);

	/**
	 * Creates an ESDS or RRDS (fileStatus) with records of at most fileSize bytes if it does not
	 * exist and opens it for update; returns a nonzero handle, or 0.
	 */
	protected abstract long vsamCreateRecFile(String fileName, short fileStatus, long fileSize, boolean lockType,
			short cisize, long blockFactor);

	/** Closes the file; returns a code. */
	protected abstract long vsamClose(int dummy);

	protected abstract long vsamClose();

	/** Deletes the current record (KSDS, RRDS); returns a code. */
	protected abstract long vsamDeleteRec();

	/** The record at offset recOffset of an ESDS, or the current record; it becomes current. */
	protected abstract byte[] vsamGetRec(long recOffset, boolean lockRecord);

	/** Moves the browse one record on without reading it. */
	protected abstract void vsamGetRecNumber(long forUpdate);

	/** The reason of the last failure, or an empty text. */
	protected abstract String vsamGetReplyMessage();

	/** Adds the record at the end (ESDS, RRDS); returns a code. */
	protected abstract long vsamInsertRecEOF(long recOffset, byte[] record);

	/** Adds the record by its key (KSDS); returns a code, RC_DUPLICATE when the key is there. */
	protected abstract long vsamInsertRecKey(long recOffset, byte[] record);

	/** Adds the record as number recordNumber (RRDS); returns a code, RC_DUPLICATE when it is there. */
	protected abstract long vsamInsertRecNum(long recOffset, byte[] record, long recordNumber);

	/** Replaces the current record; a KSDS key and an ESDS length must stay. Returns a code. */
	protected abstract long vsamModifyRec(long recOffset, byte[] record);

	/** Finds a KSDS record by key (KEY_EQUAL or KEY_GREATER_OR_EQUAL) in mode READ or POSITION. */
	protected abstract byte[] vsamSetKey(long recOffset, int keyType, byte[] keyValue, short executeMode,
			short extendedOption, boolean lockType);

	/** The last record; it becomes current. */
	protected abstract byte[] vsamSetKeyLast(long keyLength, boolean lockType);

	/** The record after the current one (the first when there is none); it becomes current. */
	protected abstract byte[] vsamSetKeyNext(long keyLength, boolean lockType);

	/** The record before the current one (the last when there is none); it becomes current. */
	protected abstract byte[] vsamSetKeyPrevious(long keyLength, boolean lockType);

	/** The next record of an ESDS or RRDS browse; it becomes current. */
	protected abstract byte[] vsamSetNextRec(long getRecordByKey);

	/** RRDS record number relativeRecordNumber; it becomes current. */
	protected abstract byte[] vsamSetRecNum(long recOffset, long relativeRecordNumber, boolean lockType);
}
