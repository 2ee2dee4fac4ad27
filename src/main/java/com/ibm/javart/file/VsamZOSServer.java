/*
 * Passes each VsamServer call to the message link in eglMsg, with the same arguments, and returns
 * the link's answer. When eglMsg is null, each call returns the failure value for its kind: 0 for
 * the handle of an open or create, RC_ERROR for a code, and null for a record. Calls that return
 * nothing do nothing. VsamIODriver maps these values to a file-not-found or hard-error status.
 */
package com.ibm.javart.file;

import com.ibm.javart.resources.Program;

/**
 * A VSAM server that passes each call over a message link (IEGLMsg) to the system that holds
 * the files. Without a link every call fails with the reason in loadErrorMsg.
 */
public class VsamZOSServer extends VsamServer {

	/** The driver of the file this server serves. */
	protected VsamIODriver vsamIODriver;

	/** The message link, or null when it could not be loaded. */
	protected IEGLMsg eglMsg;

	/**
	 * Sets no field, so eglMsg stays null until a subclass assigns it; until then every call gets
	 * its no-link answer.
	 */
	protected VsamZOSServer() {
	}

	/** Starts the message link; with traceReply each reply is traced. */
	protected void initialize(boolean traceReply) throws Exception {
		// Needs eglMsg set: with a null link this throws a NullPointerException instead of failing
		// quietly like the other calls.
		eglMsg.initialize(traceReply);
	}

	@Override
	protected long vsamOpen(Program client, String fileName, short openMode, short keyLength, boolean lockType,
			short entryESDSRRDS) {
		// A 0 handle makes VsamIODriver.open drop this server and set FILE_NOT_FOUND.
		return eglMsg == null ? 0 : eglMsg.vsamOpen(fileName, openMode, keyLength, lockType, entryESDSRRDS);
	}

	@Override
	protected void vsamSetFileInfo(int vsamFileInfo, int value) {
		if (eglMsg != null) {
			eglMsg.vsamSetFileInfo(vsamFileInfo, value);
		}
	}

	@Override
	protected void vsamSetFileInfo(int vsamFileInfo, int value, int dummy1, int dummy2) {
		// The two extra arguments are dropped, because the link takes only the two-argument form.
		vsamSetFileInfo(vsamFileInfo, value);
	}

	@Override
	protected long vsamCreateRecFile(String fileName, short fileStatus, long fileSize, boolean lockType,
			short cisize, long blockFactor) {
		return eglMsg == null ? 0 : eglMsg.vsamCreateRecFile(fileName, fileStatus, fileSize, lockType, cisize, blockFactor);
	}

	@Override
	protected long vsamClose(int dummy) {
		// The argument is ignored; both close forms end in the same call.
		return vsamClose();
	}

	@Override
	protected long vsamClose() {
		// RC_ERROR makes VsamIODriver.close throw an IOException that carries the reply message.
		return eglMsg == null ? RC_ERROR : eglMsg.vsamClose();
	}

	@Override
	protected long vsamDeleteRec() {
		return eglMsg == null ? RC_ERROR : eglMsg.vsamDeleteRec();
	}

	@Override
	protected byte[] vsamGetRec(long recOffset, boolean lockRecord) {
		// The driver reads null as a hard error, while it reads an empty array as a missing
		// record.
		return eglMsg == null ? null : eglMsg.vsamGetRec(recOffset, lockRecord);
	}

	@Override
	protected void vsamGetRecNumber(long forUpdate) {
		if (eglMsg != null) {
			eglMsg.vsamGetRecNumber(forUpdate);
		}
	}

	@Override
	protected String vsamGetReplyMessage() {
		// String.valueOf turns a null loadErrorMsg into the text "null", so the driver's
		// IOException message is never null.
		return eglMsg == null ? String.valueOf(loadErrorMsg) : eglMsg.vsamGetReplyMessage();
	}

	@Override
	protected long vsamInsertRecEOF(long recOffset, byte[] record) {
		return eglMsg == null ? RC_ERROR : eglMsg.vsamInsertRecEOF(recOffset, record);
	}

	@Override
	protected long vsamInsertRecKey(long recOffset, byte[] record) {
		return eglMsg == null ? RC_ERROR : eglMsg.vsamInsertRecKey(recOffset, record);
	}

	@Override
	protected long vsamInsertRecNum(long recOffset, byte[] record, long recordNumber) {
		return eglMsg == null ? RC_ERROR : eglMsg.vsamInsertRecNum(recOffset, record, recordNumber);
	}

	@Override
	protected long vsamModifyRec(long recOffset, byte[] record) {
		return eglMsg == null ? RC_ERROR : eglMsg.vsamModifyRec(recOffset, record);
	}

	@Override
	protected byte[] vsamSetKey(long recOffset, int keyType, byte[] keyValue, short executeMode,
			short extendedOption, boolean lockType) {
		return eglMsg == null ? null
				: eglMsg.vsamSetKey(recOffset, keyType, keyValue, executeMode, extendedOption, lockType);
	}

	@Override
	protected byte[] vsamSetKeyLast(long keyLength, boolean lockType) {
		return eglMsg == null ? null : eglMsg.vsamSetKeyLast(keyLength, lockType);
	}

	@Override
	protected byte[] vsamSetKeyNext(long keyLength, boolean lockType) {
		return eglMsg == null ? null : eglMsg.vsamSetKeyNext(keyLength, lockType);
	}

	@Override
	protected byte[] vsamSetKeyPrevious(long keyLength, boolean lockType) {
		return eglMsg == null ? null : eglMsg.vsamSetKeyPrevious(keyLength, lockType);
	}

	@Override
	protected byte[] vsamSetNextRec(long getRecordByKey) {
		return eglMsg == null ? null : eglMsg.vsamSetNextRec(getRecordByKey);
	}

	@Override
	protected byte[] vsamSetRecNum(long recOffset, long relativeRecordNumber, boolean lockType) {
		return eglMsg == null ? null : eglMsg.vsamSetRecNum(recOffset, relativeRecordNumber, lockType);
	}
}
