package com.ibm.javart.file;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RecoverableResource;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.util.JavartUtil;

import java.io.IOException;

/**
 * A file as a generated program uses it: the I/O statements on its records. The first statement
 * opens the file, for reading or for writing, and registers it with the run unit, which closes
 * it on a transfer and when it ends. A sequential file is opened again when a statement needs the
 * other mode; a VSAM file, opened for update either way, stays open for every statement, so a
 * record read can be replaced or deleted. A hard I/O error sets the record's status and, unless
 * the program handles hard I/O errors, raises EGL0099E.
 */
public class JavartFile implements RecoverableResource {

	private static final int CLOSED = 0;
	private static final int READING = 1;
	private static final int WRITING = 2;

	/** The driver that does the file's I/O. */
	public FileIODriver fileDriver;

	private int openState = CLOSED;

	public JavartFile(FileIODriver fileDriver) {
		this.fileDriver = fileDriver;
	}

	/** Writes the record at the end of a sequential file, or by its key. */
	public void add(Program program, FileIoObject record) throws JavartException {
		if (open(program, record, true)) {
			try {
				fileDriver.write(program, record, record.recordLength());
			} catch (IOException e) {
				hardError(program, e);
			}
		}
	}

	/** Writes the record as record number recordNumber of a relative file. */
	public void add(Program program, FileIoObject record, long recordNumber) throws JavartException {
		if (open(program, record, true)) {
			try {
				fileDriver.write(program, record, record.recordLength(), recordNumber);
			} catch (IOException e) {
				hardError(program, e);
			}
		}
	}

	public void getNext(Program program, FileIoObject record) throws JavartException {
		read(program, record, 0, 0);
	}

	public void getPrevious(Program program, FileIoObject record) throws JavartException {
		read(program, record, 1, 0);
	}

	public void getLast(Program program, FileIoObject record) throws JavartException {
		read(program, record, 2, 0);
	}

	/** Reads the record with the key that the record holds. */
	public void get(Program program, FileIoObject record) throws JavartException {
		read(program, record, 3, 0);
	}

	/** Reads record number recordNumber of a relative file. */
	public void get(Program program, FileIoObject record, long recordNumber) throws JavartException {
		read(program, record, 3, recordNumber);
	}

	public void setPosition(Program program, FileIoObject record) throws JavartException {
		if (open(program, record, false)) {
			try {
				fileDriver.setPosition(program, record);
			} catch (IOException e) {
				hardError(program, e);
			}
		}
	}

	/** Replaces the record read last. */
	public void replace(Program program, FileIoObject record) throws JavartException {
		if (open(program, record, true)) {
			try {
				fileDriver.replace(program, record, record.recordLength());
			} catch (IOException e) {
				hardError(program, e);
			}
		}
	}

	/** Deletes the record read last. */
	public void delete(Program program, FileIoObject record) throws JavartException {
		if (open(program, record, true)) {
			try {
				fileDriver.delete(program, record);
			} catch (IOException e) {
				hardError(program, e);
			}
		}
	}

	/** Closes the file and takes it from the run unit. */
	public void close(Program program, FileIoObject record) throws JavartException {
		try {
			openState = CLOSED;
			fileDriver.close(program, record);
		} catch (IOException e) {
			hardError(program, e);
		} finally {
			program._runUnit().unregisterResource(this);
			program._runUnit().unregisterFile(fileDriver.logicalResourceName);
		}
	}

	/** Closes the file with the driver's close option. */
	public void close(int closeOption) throws IOException {
		openState = CLOSED;
		fileDriver.close(closeOption);
	}

	/** Reads the next (how 0), previous (1), last (2) record, or that by key or number (3). */
	private void read(Program program, FileIoObject record, int how, long recordNumber) throws JavartException {
		if (!open(program, record, false)) {
			return;
		}
		try {
			int length = record.maxBufferSize();
			switch (how) {
				case 0:
					length = fileDriver.readNext(program, record, length);
					break;
				case 1:
					length = fileDriver.readPrevious(program, record, length);
					break;
				case 2:
					length = fileDriver.readLast(program, record, length);
					break;
				default:
					length = fileDriver.readByKey(program, record, length, recordNumber);
					break;
			}
			if (record.ioStatus() == 0) {
				record.recordLength(length);
			}
		} catch (IOException e) {
			hardError(program, e);
		}
	}

	/**
	 * Opens the file for the statement when it is not open in a mode that serves it; false when
	 * the open failed (the status tells why).
	 */
	private boolean open(Program program, FileIoObject record, boolean write) throws JavartException {
		if (openState == (write ? WRITING : READING)
				|| (openState != CLOSED && !(fileDriver instanceof SequentialIODriver))) {
			return true;
		}
		if (openState != CLOSED) {
			try {
				close(0);
			} catch (IOException e) {
				hardError(program, e);
			}
		}
		if (write) {
			fileDriver.openWrite(program, record);
		} else {
			fileDriver.openRead(program, record);
		}
		if (record.ioStatus() != 0) {
			return false;
		}
		openState = write ? WRITING : READING;
		program._runUnit().registerFile(this);
		return true;
	}

	/** The status is set; a program that handles hard I/O errors goes on and tests it. */
	private void hardError(Program program, Exception e) throws JavartException {
		if (!program._handleHardIoErrors()) {
			JavartUtil.throwFileIOException("EGL0099E", JavartUtil.errorMessage(program, "EGL0099E",
					new Object[] { e.toString() }), fileDriver.logicalResourceName, program);
		}
	}

	/** Files are not recoverable: a commit leaves them as they are. */
	public void commit(RunUnit runUnit) throws JavartException {
	}

	public void rollback(RunUnit runUnit) throws JavartException {
	}

	/** Closes the file when the run unit ends. */
	public void exit(RunUnit runUnit) throws JavartException {
		transferCleanup(runUnit, false);
	}

	/** Closes the file and takes it from the run unit; any error becomes EGL0099E. */
	public void transferCleanup(RunUnit runUnit, boolean isTransaction) throws JavartException {
		try {
			close(0);
		} catch (Exception e) {
			JavartUtil.throwRuntimeException("EGL0099E", JavartUtil.errorMessage(runUnit, "EGL0099E",
					new Object[] { e.toString() }), runUnit.activeProgram());
		}
		runUnit.unregisterResource(this);
		runUnit.unregisterFile(fileDriver.logicalResourceName);
	}
}
