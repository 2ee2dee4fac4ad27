package com.ibm.javart.file;

import com.ibm.javart.resources.Program;

/**
 * Drives VSAM I/O over DDM.
 *
 */
public class VsamDDMServer extends VsamServer {

	/**
	 * Every wrapper below passes this field as the first argument of its native call and forwards
	 * the rest unchanged. The field starts at 0, and vsamOpen stores the handle that it returns
	 * here.
	 */
	protected long fileHandle = 0L; // 64-bit unsigned integer
	
	/**
	 * Loads the VSAM DDM dynamic libraries.
	 */
	static {
		// Runs once when the class is initialized. A load failure is recorded in loadErrorMsg
		// instead of thrown, so the class still loads. Calls to the native methods then throw
		// UnsatisfiedLinkError.
		try {
			// loadLibrary maps the name to the platform library file, vsam7.dll on Windows, and
			// searches java.library.path.
			System.loadLibrary("vsam7");
		}
		catch(UnsatisfiedLinkError e) {
			loadErrorMsg = "vsam7.dll and all required DFM DLLs must be in a directory in the system PATH";
		}
		catch(SecurityException e) {
			loadErrorMsg = e.getMessage();
		}	
	}
	
	/**
	 * Open the VSAM file local to the client.
	 * 
	 * @param client The Program requesting to open the file.
	 * @param fileName The name of the file to open.
	 * @param openMode The mode to open the file.
	 * @param keyLength The length of the VSAM key.
	 * @param lockType The type of VSAM file locking utilized.
	 * @param entryESDSRRDS The type of file to open.
	 * @return A 64-bit unsigned long value storing the VSAM file handle.
	 */
	@Override
	protected long vsamOpen(Program client, String fileName,
			short openMode, short keyLength, boolean lockType,
			short entryESDSRRDS) {
		// client is ignored; the native open takes no program argument.
		fileHandle = vsamOpen(fileName, openMode, keyLength, lockType, entryESDSRRDS);
		return fileHandle;
	}
	
	/**
	 * Opens the VSAM file through the native library.
	 * 
	 * @return A 64-bit unsigned long value storing the VSAM file handle.
	 */
	protected native long vsamOpen(String fileName, short openMode,
			short keyLength, boolean lockType, short entryESDSRRDS);
	
	/**
	 * Sets the VSAM file information given the parameter and value.
	 * 
	 * @param vsamFileInfo The VSAM file information parameter to set.
	 * @param value The VSAM file information value to set.
	 */
	@Override
	protected void vsamSetFileInfo(int vsamFileInfo, int value) {
		//intentionally empty - not used for DFM.
	}	
	
	/**
	 * Sets the VSAM file information given the parameter and value.
	 * 
	 * @param vsamFileInfo The VSAM file information parameter to set.
	 * @param value The VSAM file information value to set.
	 */
	@Override
	protected void vsamSetFileInfo(int vsamFileInfo, int value, int dummy1, int dummy2) {
		//intentionally empty - not used for DFM.
	}	
	
	/**
	 * Creates an ESDS/RRDS file if one does not already exist.
	 * 
	 * @param fileName The name of the file to create.
	 * @param fileStatus The status the file will take upon creation.
	 * @param fileSize The max length of the records in the file.
	 * @param lockType The type of file locking for the created file.
	 * @param cisize The control interval size of the created file.
	 * @param blockFactor The number of control intervals utilized.
	 * @return The file handle for the created resource.
	 */
	@Override
	protected native long vsamCreateRecFile(String fileName, short fileStatus, long fileSize, 
			boolean lockType, short cisize, long blockFactor);

	/**
	 * Closes the VSAM file.
	 * 
	 * @param dummy Unused.
	 * @return The result of the file closing process.
	 */
	@Override
	protected long vsamClose(int dummy) {
		// dummy is ignored; both close overloads close the handle stored in fileHandle.
		return vsamClose(fileHandle);
	}
	
	/**
	 * Closes the VSAM file.
	 * 
	 * @return The result of the file closing process.
	 */
	@Override
	protected long vsamClose() {
		return vsamClose(fileHandle);
	}
	
	/**
	 * Closes the VSAM file.
	 * 
	 * @param fileHandle The handle of the file to close.
	 * @return The result of the file closing process.
	 */
	protected native long vsamClose(long fileHandle);	
	
	/**
	 * Deletes a record from the VSAM file.
	 * 
	 * @return The result of the record deletion process.
	 */
	@Override
	protected long vsamDeleteRec() {
		return vsamDeleteRec(fileHandle);
	}
	
	/**
	 * Deletes a record from the VSAM file.
	 * 
	 * @param fileHandle The handle of the file to delete the record from.
	 * @return The result of the record deletion process.
	 */
	protected native long vsamDeleteRec(long fileHandle);
	
	/**
	 * Reads a record from the VSAM file.
	 * 
	 * @param recOffset The record address.
	 * @param lockRecord Whether or not to lock the record for writing.
	 * @return The Record data as byte array.
	 */
	@Override
	protected byte[] vsamGetRec(long recOffset, boolean lockRecord) {
		return vsamGetRec(fileHandle, recOffset, lockRecord);
	}
	
	/**
	 * Reads a record from the VSAM file.
	 * 
	 * @param fileHandle The file handle to read the record from.
	 * @param recOffset The record address.
	 * @param lockRecord Whether or not to lock the record for writing.
	 * @return The Record data as byte array.
	 */
	protected native byte[] vsamGetRec(long fileHandle, long recOffset, boolean lockRecord);
	
	/**
	 * Instructs the record retrieval process to get the next record.
	 * 
	 * @param forUpdate Whether or not to lock the next record for writing.
	 */
	@Override
	protected void vsamGetRecNumber(long forUpdate) {
		// forUpdate is a long here, while the other lock flags in this class are boolean.
		vsamGetRecNumber(fileHandle, forUpdate);
	}	

	/**
	 * Instructs the record retrieval process to get the next record.
	 * 
	 * @param fileHandle The file handle to read the next record from.
	 * @param forUpdate Whether or not to lock the next record for writing.
	 */
	protected native void vsamGetRecNumber(long fileHandle, long forUpdate);
	
	/**
	 * Reports the reply message received from the server. 
	 * @return the VSAM Server Reply message.
	 */
	@Override
	protected native String vsamGetReplyMessage();	
	
	/**
	 * Inserts a record to the end of file of VSAM file.
	 * 
	 * @param recOffset The record address.
	 * @param record The record data as byte array.
	 * @return The result of the end of file record insertion process.
	 */
	@Override
	protected long vsamInsertRecEOF(long recOffset, byte[] record) {
		return vsamInsertRecEOF(fileHandle, recOffset, record);
	}
	
	/**
	 * Inserts a record to the end of file of VSAM file.
	 * 
	 * @param fileHandle The file handle to insert the end of file record to.
	 * @param recOffset The record address.
	 * @param record The record data as byte array.
	 * @return The result of the end of file record insertion process.
	 */
	protected native long vsamInsertRecEOF(long fileHandle, long recOffset, byte[] record);
	
	/**
	 * Inserts a record to the VSAM file by key.
	 * 
	 * @param recOffset The record address.
	 * @param record The record data as byte array.
	 * @return The result of the record insertion process.
	 */
	@Override
	protected long vsamInsertRecKey(long recOffset, byte[] record) {
		return vsamInsertRecKey(fileHandle, recOffset, record);
	}
	
	/**
	 * Inserts a record to the VSAM file by key.
	 * 
	 * @param fileHandle The file handle to insert the record to.
	 * @param recOffset The record address.
	 * @param record The record data as byte array.
	 * @return The result of the key based record insertion process.
	 */
	protected native long vsamInsertRecKey(long fileHandle, long recOffset, byte[] record);
	
	/**
	 * Inserts a record to the VSAM file by record number.
	 * 
	 * @param recOffset The record address.
	 * @param record The record data as byte array.
	 * @param recordNumber The record number to insert a record to.
	 * @return The result of the record insertion process.
	 */
	@Override
	protected long vsamInsertRecNum(long recOffset, byte[] record, long recordNumber) {
		return vsamInsertRecNum(fileHandle, recOffset, record, recordNumber);
	}
	
	/**
	 * Inserts a record to the VSAM file by record number.
	 * 
	 * @param fileHandle The file handle to insert the record to.
	 * @param recOffset The record address.
	 * @param record The record data as byte array.
	 * @param recordNumber The record number to insert a record to.
	 * @return The result of the record insertion process.
	 */
	protected native long vsamInsertRecNum(long fileHandle, long recOffset, byte[] record, long recordNumber);
	
	/**
	 * Modifies and updates a record to the VSAM file.
	 * 
	 * @param recOffset The record address.
	 * @param record The record data as byte array.
	 * @return The result of the record insertion process.
	 */
	@Override
	protected long vsamModifyRec(long recOffset, byte[] record) {
		return vsamModifyRec(fileHandle, recOffset, record);
	}
	
	/**
	 * Modifies and updates a record to the VSAM file.
	 * 
	 * @param fileHandle The file handle to modify and update the record to.
	 * @param recOffset The record address.
	 * @param record The record data as byte array.
	 * @return The result of the record insertion process.
	 */
	protected native long vsamModifyRec(long fileHandle, long recOffset, byte[] record);
	
	/**
	 * Sets the key for the next VSAM file read access.
	 * 
	 * @param recOffset The record address.
	 * @param keyType The type of key value.
	 * @param keyValue The value of the record key.
	 * @param executeMode The mode of VSAM processing.
	 * @param extendedOption The bit setting information depending on key type as integer.
	 * @param lockType - Whether or not to lock the record for writing.
	 * @return The first record matching the key that was passed.
	 */
	@Override
	protected byte[] vsamSetKey(long recOffset, int keyType, byte[] keyValue,
			short executeMode, short extendedOption, boolean lockType) {
		return vsamSetKey(fileHandle, recOffset, keyType, keyValue,
				executeMode, extendedOption, lockType);
	}
	
	/**
	 * Sets the key for the next VSAM file read access.
	 * 
	 * @param fileHandle The file handle of the VSAM file to access.
	 * @param recOffset The record address.
	 * @param keyType The key value type.
	 * @param keyValue The key value of the VSAM file.
	 * @param executeMode The mode of VSAM processing.
	 * @param extendedOption The extended bit default location of the key.
	 * @param lockType Whether or not to lock the file for writing.
	 * @return The first record matching the key that was passed is returned as a byte array as a result.
	 */
	protected native byte[] vsamSetKey(long fileHandle, long recOffset, int keyType, byte[] keyValue,
			short executeMode, short extendedOption, boolean lockType);

	/**
	 * Sets the begin last read VSAM file information.
	 * 
	 * @param keyLength
	 *            The key length of the last record in the VSAM file.
	 * @param lockType
	 *            Whether or not to lock the file for writing.
	 * @return The first record matching the key that was passed.
	 */
	@Override
	protected byte[] vsamSetKeyLast(long keyLength, boolean lockType) {
		return vsamSetKeyLast(fileHandle, keyLength, lockType);
	}

	/**
	 * Sets the begin last read VSAM file information.
	 * 
	 * @param fileHandle
	 *            The file handle of the VSAM file to access.
	 * @param keyLength
	 *            The key length of the last record in the VSAM file.
	 * @param lockType
	 *            Whether or not to lock the file for writing.
	 * @return The first record matching the key that was passed is returned as
	 *         a byte array as a result.
	 */
	protected native byte[] vsamSetKeyLast(long fileHandle, long keyLength,
			boolean lockType);

	/**
	 * Sets the begin next read VSAM file information.
	 * 
	 * @param keyLength
	 *            The key length of the last record in the VSAM file.
	 * @param lockType
	 *            Whether or not to lock the file for writing.
	 * @return The first record matching the key that was passed.
	 */
	@Override
	protected byte[] vsamSetKeyNext(long keyLength, boolean lockType) {
		return vsamSetKeyNext(fileHandle, keyLength, lockType);
	}

	/**
	 * Sets the begin next read VSAM file information.
	 * 
	 * @param fileHandle
	 *            The file handle of the VSAM file to access.
	 * @param keyLength
	 *            The key length of the last record in the VSAM file.
	 * @param lockType
	 *            Whether or not to lock the file for writing.
	 * @return The first record matching the key that was passed is returned as
	 *         a byte array as a result.
	 */
	protected native byte[] vsamSetKeyNext(long fileHandle, long keyLength,
			boolean lockType);
	
	/**
	 * Sets the begin read previous for VSAM file information.
	 * 
	 * @param keyLength
	 *            The key length of the last record in the VSAM file.
	 * @param lockType
	 *            Whether or not to lock the file for writing.
	 * @return The first record matching the key that was passed.
	 */
	@Override
	protected byte[] vsamSetKeyPrevious(long keyLength, boolean lockType) {
		return vsamSetKeyPrevious(fileHandle, keyLength,
				lockType);
	}

	/**
	 * Sets the begin read previous VSAM file information.
	 * 
	 * @param fileHandle
	 *            The file handle of the VSAM file to access.
	 * @param keyLength
	 *            The key length of the last record in the VSAM file.
	 * @param lockType
	 *            Whether or not to lock the file for writing.
	 * @return The first record matching the key that was passed is returned as
	 *         a byte array as a result.
	 */
	protected native byte[] vsamSetKeyPrevious(long fileHandle, long keyLength,
			boolean lockType);

	/**
	 * Prepares the VSAM file for retrieving the next record.
	 * 
	 * @param getRecordByKey
	 *            Whether or not to get the record by key.
	 * @return The next record.
	 */
	@Override
	protected byte[] vsamSetNextRec(long getRecordByKey) {
		// getRecordByKey is passed as a long, not a boolean.
		return vsamSetNextRec(fileHandle, getRecordByKey);
	}

	/**
	 * Prepares the VSAM file for retrieving the next record.
	 * 
	 * @param fileHandle
	 *            The handle of the VSAM file to prepare for retrieving the next
	 *            record.
	 * @param getRecordByKey
	 *            Whether or not to get the record by key.
	 * @return The next record if such exists as a byte array as a result, or an
	 *         empty byte array.
	 */
	protected native byte[] vsamSetNextRec(long fileHandle, long getRecordByKey);	

	/**
	 * Gets the byte array representing the record from the file by using the
	 * record number.
	 * 
	 * @param recOffset
	 *            The record address.
	 * @param relativeRecordNumber
	 *            the number of the record
	 * @param lockType
	 *            Whether or not to lock the file for writing.
	 * @return The record.
	 */
	@Override
	protected byte[] vsamSetRecNum(long recOffset, long relativeRecordNumber, boolean lockType) {
		return vsamSetRecNum(fileHandle, recOffset, relativeRecordNumber, lockType);
	}

	/**
	 * Gets the byte array representing the record from the file by using the
	 * record number.
	 * 
	 * @param fileHandle
	 *            The file handle of the VSAM file to access.
	 * @param recOffset
	 *            The record address.
	 * @param relativeRecordNumber
	 *            The number of the record.
	 * @param lockType
	 *            Whether or not to lock the file for writing.
	 * @return The record if such exists as a byte array as a result, or an empty byte array.
	 */
	protected native byte[] vsamSetRecNum(long fileHandle, long recOffset, long relativeRecordNumber,
			boolean lockType);	
}
