package com.ibm.javart.file;

/**
 * The message link through which VsamZOSServer reaches the VSAM files of a remote system: one
 * call for each server call, with the same meaning and results (see VsamServer). The link for
 * IBM i is loaded by name by VsamIOSServer.
 */
public interface IEGLMsg {

	/** Starts the link; with traceReply each reply is traced. */
	void initialize(boolean traceReply) throws Exception;

	long vsamOpen(String fileName, short openMode, short keyLength, boolean lockType, short entryESDSRRDS);

	void vsamSetFileInfo(int vsamFileInfo, int value);

	long vsamCreateRecFile(String fileName, short fileStatus, long fileSize, boolean lockType, short cisize,
			long blockFactor);

	long vsamClose();

	long vsamDeleteRec();

	byte[] vsamGetRec(long recOffset, boolean lockRecord);

	void vsamGetRecNumber(long forUpdate);

	String vsamGetReplyMessage();

	long vsamInsertRecEOF(long recOffset, byte[] record);

	long vsamInsertRecKey(long recOffset, byte[] record);

	long vsamInsertRecNum(long recOffset, byte[] record, long recordNumber);

	long vsamModifyRec(long recOffset, byte[] record);

	byte[] vsamSetKey(long recOffset, int keyType, byte[] keyValue, short executeMode, short extendedOption,
			boolean lockType);

	byte[] vsamSetKeyLast(long keyLength, boolean lockType);

	byte[] vsamSetKeyNext(long keyLength, boolean lockType);

	byte[] vsamSetKeyPrevious(long keyLength, boolean lockType);

	byte[] vsamSetNextRec(long getRecordByKey);

	byte[] vsamSetRecNum(long recOffset, long relativeRecordNumber, boolean lockType);
}
