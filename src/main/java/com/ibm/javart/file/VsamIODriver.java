package com.ibm.javart.file;

import com.ibm.javart.Constants;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;

import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

/**
 * Drives I/O for a VSAM file: key-sequenced (KSDS), entry-sequenced (ESDS) or relative-record
 * (RRDS). The run-unit property vgj.vsam.server chooses the server when the file is opened:
 * "ddm" (z/OS over DDM, the default), "ios" (IBM i) or "local" (local files, the stand-in
 * com.ibm.javart.file.LocalVsamServer). An empty reply is an end of file for a browse and a
 * record not found for a direct read.
 */
public class VsamIODriver extends FileIODriver {

	/** The run-unit property that chooses the server. */
	public static final String SERVER_PROPERTY = "vgj.vsam.server";

	/** The class of the local server. */
	public static final String LOCAL_SERVER = "com.ibm.javart.file.LocalVsamServer";

	/** VsamServer.KSDS, ESDS or RRDS. */
	protected short organization;

	/** The offset and length of the key in a KSDS record. */
	protected int keyOffset;
	protected int keyLength;

	/** The server of the open file, or null. */
	protected VsamServer server;

	/**
	 * @param logicalResourceName The logical file name.
	 * @param resourceProperties The file's resource associations.
	 * @param organization VsamServer.KSDS, ESDS or RRDS.
	 * @param keyOffset The offset of the key in a KSDS record.
	 * @param keyLength The length of the key of a KSDS.
	 */
	public VsamIODriver(String logicalResourceName, Properties resourceProperties, short organization,
			int keyOffset, int keyLength) {
		super(logicalResourceName, resourceProperties);
		this.organization = organization;
		this.keyOffset = keyOffset;
		this.keyLength = keyLength;
	}

	@Override
	public void openRead(Program program, FileIoObject fileObject) {
		open(program, fileObject, VsamServer.OPEN_INPUT);
	}

	@Override
	public void openWrite(Program program, FileIoObject fileObject) {
		open(program, fileObject, VsamServer.OPEN_UPDATE);
	}

	/** Makes the chosen server and opens the file in it; a failure sets the file-not-found status. */
	private void open(Program program, FileIoObject fileObject, short mode) {
		String kind = program._runUnit().getProperties().get(SERVER_PROPERTY, "ddm").trim();
		Trace trace = program._runUnit().getTrace();
		long handle = 0;
		try {
			if (kind.equalsIgnoreCase("local")) {
				server = (VsamServer)Class.forName(LOCAL_SERVER).getDeclaredConstructor().newInstance();
			} else if (kind.equalsIgnoreCase("ios")) {
				server = new VsamIOSServer(this, trace.traceIsOn(256));
			} else {
				server = new VsamDDMServer();
			}
			server.vsamSetFileInfo(VsamServer.INFO_KEY_OFFSET, keyOffset);
			if (mode == VsamServer.OPEN_UPDATE && organization != VsamServer.KSDS) {
				handle = server.vsamCreateRecFile(physicalResourceName, organization, fileObject.maxBufferSize(),
						false, (short)0, 0);
			} else {
				// Opened for update also to read, so that a record read can be replaced or deleted.
				handle = server.vsamOpen(program, physicalResourceName, VsamServer.OPEN_UPDATE, (short)keyLength, false,
						organization);
			}
		} catch (ReflectiveOperationException | LinkageError e) {
			// The server's support is missing: loadErrorMsg tells why.
			if (trace.traceIsOn(256)) trace.put(" open() " + logicalResourceName + ": " + e + " " + VsamServer.loadErrorMsg);
			server = null;
		}
		if (handle == 0) {
			if (server != null && trace.traceIsOn(256)) trace.put(" open() " + logicalResourceName + ": " + reply());
			server = null;
			setStatus(fileObject, program, FILE_NOT_FOUND, "00000001");
		} else {
			setStatus(fileObject, program, 0, "00000000");
		}
	}

	@Override
	public void close(int closeOption) throws IOException {
		if (server != null) {
			VsamServer closing = server;
			server = null;
			if (closing.vsamClose() != VsamServer.RC_OK) {
				throw new IOException(closing.vsamGetReplyMessage());
			}
		}
	}

	@Override
	public int readNext(Program program, FileIoObject fileObject, int recordLength) throws IOException {
		return received(program, fileObject, organization == VsamServer.KSDS ? server.vsamSetKeyNext(keyLength, false)
				: server.vsamSetNextRec(0), END_OF_FILE);
	}

	@Override
	public int readPrevious(Program program, FileIoObject fileObject, int recordLength) throws IOException {
		return received(program, fileObject, server.vsamSetKeyPrevious(keyLength, false), END_OF_FILE);
	}

	@Override
	public int readLast(Program program, FileIoObject fileObject, int recordLength) throws IOException {
		return received(program, fileObject, server.vsamSetKeyLast(keyLength, false), END_OF_FILE);
	}

	/** A KSDS record by the key in the record, an RRDS record by number, an ESDS record by offset. */
	@Override
	public int readByKey(Program program, FileIoObject fileObject, int recordLength, long recordNumber)
			throws IOException {
		byte[] record;
		if (organization == VsamServer.KSDS) {
			record = server.vsamSetKey(keyOffset, VsamServer.KEY_EQUAL, key(fileObject), VsamServer.READ, (short)0, false);
		} else if (organization == VsamServer.RRDS) {
			record = server.vsamSetRecNum(0, recordNumber, false);
		} else {
			record = server.vsamGetRec(recordNumber, false);
		}
		return received(program, fileObject, record, NO_RECORD_FOUND);
	}

	@Override
	public void setPosition(Program program, FileIoObject fileObject) throws IOException, JavartException {
		if (organization != VsamServer.KSDS) {
			super.setPosition(program, fileObject);
		}
		byte[] record = server.vsamSetKey(keyOffset, VsamServer.KEY_GREATER_OR_EQUAL, key(fileObject),
				VsamServer.POSITION, (short)0, false);
		if (record == null) {
			hardError(program, fileObject);
		}
		setStatus(fileObject, program, record.length == 0 ? NO_RECORD_FOUND : 0,
				record.length == 0 ? "00000001" : "00000000");
	}

	/** Adds the record by key (KSDS) or at the end (ESDS, RRDS). */
	@Override
	public int write(Program program, FileIoObject fileObject, int recordLength) throws IOException {
		byte[] record = Arrays.copyOf(fileObject.buffer(), recordLength);
		return done(program, fileObject, organization == VsamServer.KSDS ? server.vsamInsertRecKey(keyOffset, record)
				: server.vsamInsertRecEOF(0, record), recordLength);
	}

	@Override
	public int write(Program program, FileIoObject fileObject, int recordLength, long recordNumber)
			throws IOException {
		return done(program, fileObject,
				server.vsamInsertRecNum(0, Arrays.copyOf(fileObject.buffer(), recordLength), recordNumber), recordLength);
	}

	@Override
	public void replace(Program program, FileIoObject fileObject, int recordLength) throws IOException {
		done(program, fileObject, server.vsamModifyRec(keyOffset, Arrays.copyOf(fileObject.buffer(), recordLength)), 0);
	}

	@Override
	public void delete(Program program, FileIoObject fileObject) throws IOException {
		done(program, fileObject, server.vsamDeleteRec(), 0);
	}

	private byte[] key(FileIoObject fileObject) {
		return Arrays.copyOfRange(fileObject.buffer(), keyOffset, keyOffset + keyLength);
	}

	private String reply() {
		return server.vsamGetReplyMessage();
	}

	/**
	 * Puts a record from the server into the record's buffer, blank-filling the rest; returns its
	 * length. An empty one sets the status missing and returns 0.
	 */
	private int received(Program program, FileIoObject fileObject, byte[] record, int missing) throws IOException {
		if (record == null) {
			hardError(program, fileObject);
		}
		if (record.length == 0) {
			setStatus(fileObject, program, missing, "00000001");
			return 0;
		}
		byte[] buffer = fileObject.buffer();
		int length = Math.min(record.length, fileObject.maxBufferSize());
		System.arraycopy(record, 0, buffer, 0, length);
		Arrays.fill(buffer, length, fileObject.maxBufferSize(), Constants.BLANK_BYTE);
		setStatus(fileObject, program, 0, "00000000");
		return length;
	}

	/** Sets the status for a server code; returns length when the code is RC_OK. */
	private int done(Program program, FileIoObject fileObject, long code, int length) throws IOException {
		if (code == VsamServer.RC_OK) {
			setStatus(fileObject, program, 0, "00000000");
			return length;
		}
		if (code == VsamServer.RC_DUPLICATE || code == VsamServer.RC_NOT_FOUND) {
			setStatus(fileObject, program, code == VsamServer.RC_DUPLICATE ? DUPLICATE : NO_RECORD_FOUND, "00000001");
			return 0;
		}
		hardError(program, fileObject);
		return 0;
	}

	/** Sets the hard-error status and throws the server's reply. */
	private void hardError(Program program, FileIoObject fileObject) throws IOException {
		setStatus(fileObject, program, HARD_ERROR, "00000001");
		throw new IOException(reply());
	}
}
