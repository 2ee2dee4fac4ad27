package com.ibm.javart.file;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;

import java.io.IOException;
import java.util.Properties;

/**
 * The base of the file drivers: one driver does the I/O of one logical file and reports each
 * statement's outcome in the record's I/O status and in sysVar.errorCode. A driver does the
 * operations its kind of file has; the others throw an IOException.
 */
public class FileIODriver {

	// I/O status codes.
	public static final int END_OF_FILE = 4097;
	public static final int NO_RECORD_FOUND = 4098;
	public static final int DUPLICATE = 4100;
	public static final int HARD_ERROR = 12288;
	public static final int FILE_NOT_FOUND = 13312;

	/** The resource association that names the physical file. */
	public static final String SYSTEM_NAME = "systemName";

	/** The name the program uses for the file. */
	public String logicalResourceName;

	/** The name of the file on the system: the systemName association, else the logical name. */
	public String physicalResourceName;

	/**
	 * @param logicalResourceName The logical file name.
	 * @param resourceProperties The file's resource associations.
	 */
	public FileIODriver(String logicalResourceName, Properties resourceProperties) {
		this.logicalResourceName = logicalResourceName;
		physicalResourceName = resourceProperties.getProperty(SYSTEM_NAME, logicalResourceName).trim();
	}

	/** Sets the record's I/O status and the run unit's sysVar.errorCode. */
	public void setStatus(FileIoObject fileObject, Program program, int ioStatus, String sysCode) {
		fileObject.ioStatus(ioStatus);
		program._runUnit().sysVar().errorCode.setValue(sysCode);
	}

	/** True when recordLength bytes of the record can be written: 1 to its buffer size. */
	public boolean validRecordLength(FileIoObject fileObject, int recordLength) {
		return recordLength > 0 && recordLength <= fileObject.maxBufferSize();
	}

	public void openRead(Program program, FileIoObject fileObject) {
		unsupportedOpen(program, fileObject);
	}

	public void openWrite(Program program, FileIoObject fileObject) {
		unsupportedOpen(program, fileObject);
	}

	private void unsupportedOpen(Program program, FileIoObject fileObject) {
		setStatus(fileObject, program, FILE_NOT_FOUND, "00000001");
	}

	public void close(int closeOption) throws IOException {
	}

	/** Closes the file and sets the status: a failed close is a hard error. */
	public void close(Program program, FileIoObject fileObject) throws IOException {
		try {
			close(0);
			setStatus(fileObject, program, 0, "00000000");
		} catch (IOException e) {
			setStatus(fileObject, program, HARD_ERROR, "00000001");
			throw e;
		}
	}

	/** Reads the next record; returns its length, or 0 at the end of the file. */
	public int readNext(Program program, FileIoObject fileObject, int recordLength)
			throws IOException, JavartException {
		throw unsupported(program, fileObject, "readNext");
	}

	/** Reads the previous record; returns its length, or 0 at the start of the file. */
	public int readPrevious(Program program, FileIoObject fileObject, int recordLength)
			throws IOException, JavartException {
		throw unsupported(program, fileObject, "readPrevious");
	}

	/** Reads the last record; returns its length, or 0 for an empty file. */
	public int readLast(Program program, FileIoObject fileObject, int recordLength)
			throws IOException, JavartException {
		throw unsupported(program, fileObject, "readLast");
	}

	/**
	 * Reads the record with the key in the record, or with the record number; returns its
	 * length, or 0 when there is none.
	 */
	public int readByKey(Program program, FileIoObject fileObject, int recordLength, long recordNumber)
			throws IOException, JavartException {
		throw unsupported(program, fileObject, "readByKey");
	}

	/** Places the file in front of the first record whose key is at least the record's key. */
	public void setPosition(Program program, FileIoObject fileObject) throws IOException, JavartException {
		throw unsupported(program, fileObject, "setPosition");
	}

	/** Writes the first recordLength bytes of the record; returns the bytes written. */
	public int write(Program program, FileIoObject fileObject, int recordLength)
			throws IOException, JavartException {
		throw unsupported(program, fileObject, "write");
	}

	/** Writes the record as record number recordNumber; returns the bytes written. */
	public int write(Program program, FileIoObject fileObject, int recordLength, long recordNumber)
			throws IOException, JavartException {
		throw unsupported(program, fileObject, "write");
	}

	/** Replaces the record read last with the first recordLength bytes of the record. */
	public void replace(Program program, FileIoObject fileObject, int recordLength)
			throws IOException, JavartException {
		throw unsupported(program, fileObject, "replace");
	}

	/** Deletes the record read last. */
	public void delete(Program program, FileIoObject fileObject) throws IOException, JavartException {
		throw unsupported(program, fileObject, "delete");
	}

	private IOException unsupported(Program program, FileIoObject fileObject, String operation) {
		setStatus(fileObject, program, HARD_ERROR, "00000001");
		return new IOException(operation + " is not an operation of file " + logicalResourceName);
	}
}
