package com.ibm.javart.file;

import com.ibm.javart.Constants;
import com.ibm.javart.JavartException;
import com.ibm.javart.debug.IRuntimeProgram;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.JavartUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Drives I/O for sequential files.
 *
 */
public class SequentialIODriver extends FileIODriver {
	
	// File states.
	public static final byte OPEN_READ_STATE = 1;
	/**
	 * close() treats every state other than the two open states as already closed, so a second
	 * close does nothing.
	 */
	public static final byte OPEN_WRITE_STATE = 2;
	public static final byte CLOSED_STATE = 4;
	
	// Tracks the state of the physical file; starts out closed.
	protected byte fileState = CLOSED_STATE;
	
	// The BufferedInputStream used for reading records.
	protected BufferedInputStream bufferedIn;
	
	// The BufferedOutputStream used for writing records.
	protected BufferedOutputStream bufferedOut;
	
	// Indicates whether or not to replace an existing file when opening for write.  
	protected boolean replace;
	public static final String REPLACE_OPTION = "replace";
	/**
	 * Any value except "1" keeps this default, which appends to an existing file instead of
	 * replacing it.
	 */
	public static final String DEFAULT_REPLACE = "0";   // "append"
		
		// Indicates whether or not to insert CRLF between records.
	protected boolean text;
	public static final String TEXT_OPTION = "text";
	public static final String DEFAULT_TEXT = "0";
	
	// The record separator when text files are opened.
	protected static final byte[] CRLF = JavartUtil.LINE_SEPARATOR.getBytes();
	
	// The length of the CRLF record separator.
	protected static final int CRLF_LENGTH = CRLF.length;
	
	/**
	 * Constructs a SequentialIODriver instance with the given properties.
	 * 
	 * @param logicalResourceName The logical file name.
	 * @param resourceProperties The selected resource's properties.
	 */
	public SequentialIODriver(String logicalResourceName, Properties resourceProperties) {
		super(logicalResourceName, resourceProperties);
		// Only the exact text "1" after trimming turns an option on. "true", "yes" or a missing
		// property all leave it off.
		replace = resourceProperties.getProperty(REPLACE_OPTION, DEFAULT_REPLACE).trim().equals("1");
		text = resourceProperties.getProperty(TEXT_OPTION, DEFAULT_TEXT).trim().equals("1");
	}

	/**
	 * Closes this file driver.
	 * 
	 *  @exception IOException Unexpected exception thrown.
	 */
	public void close() throws IOException {
		// Only the stream for the current state is closed. Its reference is dropped so a later
		// open starts with a new stream.
		switch (fileState) {
			case OPEN_READ_STATE:
			    bufferedIn.close();
				bufferedIn = null;
				break;
			case OPEN_WRITE_STATE:
			    bufferedOut.close();
			    bufferedOut = null;
			    break;
			default:
				break;
		}
		// Reached only when the stream closed without error. On failure the state stays open here,
		// and close(Program, FileIoObject) resets it itself.
		fileState = CLOSED_STATE;
	}
	
	/**
	 * Closes this file driver.
	 * 
	 * @param closeOption unused placeholder 
	 * @exception IOException Unexpected exception thrown
	 */
	@Override
	public void close(int closeOption) throws IOException {		
		// The close option is ignored; every variant closes the same way.
		close();
	}	
		
	/**
	 * Closes the resource and sets the I/O status.
	 *  
	 *  @param executable The Program object to access runtime services from.
	 *  @param fileObject The field storing the record.
	 *  
	 *  @exception IOException Unexpected exception thrown.
	 */
	@Override
	public void close(Program executable, FileIoObject fileObject) throws IOException {

	  	Trace trace = executable._runUnit().getTrace();
		// Entry and exit markers are written only while trace level 256 is on. " <-+ " marks an
		// early end-of-file exit.
		if (trace.traceIsOn(256)) trace.put(" --> close() ");
		
		try {
			close();
			if (trace.traceIsOn(256)) trace.put(" <-- close() ");
			setStatus(fileObject, executable, 0, "00000000");
		}
		catch (IOException e) {
			// The driver is marked closed even though the stream close failed, so no later close
			// retries it. The status is set before the exception is rethrown.
			fileState = CLOSED_STATE;
			setStatus(fileObject, executable, HARD_ERROR, "00000001");
			throw e;
		}	
	}	

	/**
	 * Called by resource management during a transfer to open the file for read.
	 *  
	 *  @param executable The Program object to access runtime services from.
	 *  @param fileObject The field to set the status on.
	 */
	@Override
	public void openRead(Program executable, FileIoObject fileObject) {
				  	
		Trace trace = executable._runUnit().getTrace();
		if (trace.traceIsOn(256)) trace.put(" --> openRead() ");

		try {
			// An open failure is reported only through the status. No exception leaves this
			// method, and fileState keeps its previous value.
			bufferedIn = new BufferedInputStream(new FileInputStream(physicalResourceName));
			fileState = OPEN_READ_STATE;
			if (trace.traceIsOn(256)) trace.put(" <-- openRead() ");
			setStatus(fileObject, executable, 0, "00000000");
		}
		catch (FileNotFoundException e) {
		    // Runtime programs without system codes get their own error code.
    		boolean sysCodes = (!(executable instanceof IRuntimeProgram) || ((IRuntimeProgram)executable)._getSysCodes());
			setStatus(fileObject, executable, FILE_NOT_FOUND,
					sysCodes ? "00000001" : "00000251");  
		}		
	}
	
	/**
	 * Called by resource management during a transfer to open the file for write.
	 *  
	 *  @param executable The Program object to access runtime services from.
	 *  @param fileObject The field to set the status on.
	 */
	@Override
	public void openWrite(Program executable, FileIoObject fileObject) {
			  	
		Trace trace = executable._runUnit().getTrace();
		if (trace.traceIsOn(256)) trace.put(" --> openWrite() ");

		try {
			// The append flag is the inverse of replace. With replace off, records are added after
			// the existing content; with it on, the file is truncated.
			bufferedOut = new BufferedOutputStream(new FileOutputStream(physicalResourceName, !replace));
			fileState = OPEN_WRITE_STATE;
			if (trace.traceIsOn(256)) trace.put(" <-- openWrite() ");
			setStatus(fileObject, executable, 0, "00000000");
		}
		catch (FileNotFoundException e) {
          // Runtime programs without system codes get their own error code.
		    boolean sysCodes = (!(executable instanceof IRuntimeProgram) || ((IRuntimeProgram)executable)._getSysCodes());
			setStatus(fileObject, executable, FILE_NOT_FOUND,
					sysCodes ? "00000001" : "00000251");  
		}		
	}
	
	/**
	 * Read the next record sequentially into the provided FileRecord instance.
	 *  
	 *  @param executable The Program object to access runtime services from.
	 *  @param fileObject The field storing the record.
	 *  @param recordLength The number of bytes to read.
	 *  
	 *  @exception IOException Unexpected I/O exception thrown.
	 *  @exception JavartException Unexpected Javart exception thrown.
	 */
	@Override
	public int readNext(Program executable, FileIoObject fileObject, int recordLength) throws IOException, JavartException {
		FileRecord fileRecord = (FileRecord)fileObject;
		
		Trace trace = executable._runUnit().getTrace();
		if (trace.traceIsOn(256)) trace.put(" --> readNext() ");
		
		int bytesRead = 0;	
		// recordLength must not exceed the record buffer length. A read can return fewer bytes
		// before end of file, and that shorter count is taken as the record's length.
		try {
			// Read the next record into the buffer of the FileRecord.
			bytesRead = bufferedIn.read(fileRecord.buffer(), 0, recordLength);
			
			// -1 is returned only at end of file. The buffer keeps its previous contents, and 0 is
			// returned with the end-of-file status.
			if (bytesRead == -1) {
				setStatus(fileObject, executable, END_OF_FILE,
						executable instanceof IRuntimeProgram && !((IRuntimeProgram)executable)._getSysCodes() ? "00000102" : "00000001");	
				if (trace.traceIsOn(256)) trace.put(" <-+ readNext() ");
				return 0;
			}
			
			// Blank out the rest of the FileRecord buffer.
			if (bytesRead < fileRecord.maxBufferSize()) {
				// Fills from bytesRead up to maxBufferSize in chunks of at most 100 blank bytes.
				// Example: maxBufferSize 250 and bytesRead 30 leave 220 bytes, copied as 100, 100,
				// then 20.
				int bytesToCopy = fileRecord.maxBufferSize() - bytesRead;
				int destinationOffset = bytesRead;
				byte[] sourceArray = Constants.HUNDRED_BLANK_BYTES;
				
				// The loop stops once 100 or fewer bytes remain. Because bytesRead is below
				// maxBufferSize, the final copy always moves 1 to 100 bytes.
				while (bytesToCopy > 100) {
					System.arraycopy(sourceArray, 0, fileRecord.buffer(), destinationOffset, 100);
					destinationOffset += 100;
					bytesToCopy -= 100;
				}
				System.arraycopy(sourceArray, 0, fileRecord.buffer(), destinationOffset, bytesToCopy);
			}
			
			// If the file is a text file, read the record separator.
			if (text) {
				// The separator is consumed, but its bytes are neither checked nor compared with
				// CRLF.
				byte[] separator = new byte[CRLF_LENGTH];
				bufferedIn.read(separator, 0, CRLF_LENGTH);
			}
			
			setStatus(fileObject, executable, 0, "00000000");
		    if (trace.traceIsOn(256)) trace.put(" <-- readNext() ");
			// May be less than recordLength when the file ended mid-record.
			return bytesRead;
		}
		catch (IOException e) {
			setStatus(fileObject, executable, HARD_ERROR, "00000001");
			throw e;
		}	
	}
	
	/**
	 * Write the record from the provided FileRecord instance.
	 *  
	 *  @param executable The Program object to access runtime services from.
	 *  @param fileObject The field storing the record.
	 *  @param recordLength The number of bytes to write.
	 *  
	 *  @exception IOException Unexpected I/O exception thrown.
	 *  @exception JavartException Unexpected Javart exception thrown.
	 */
	@Override
	public int write(Program executable, FileIoObject fileObject, int recordLength) throws IOException, JavartException {		
		
		Trace trace = executable._runUnit().getTrace();
		if (trace.traceIsOn(256)) trace.put(" --> write() ");
		
		try {
			// Write the contents of the FileRecord buffer.
			bufferedOut.write(((FileRecord)fileObject).buffer(), 0, recordLength);
			
			// If the file is a text file, write the record separator.
			if (text) {
				bufferedOut.write(CRLF, 0, CRLF_LENGTH);
			}
			
			setStatus(fileObject, executable, 0, "00000000");
			if (trace.traceIsOn(256)) trace.put(" <-- write() ");
			// Returns the record length only; the separator bytes are not counted.
			return recordLength;
		}
		catch (IOException e) {
			setStatus(fileObject, executable, HARD_ERROR, "00000001");
			throw e;
		}		
	}
}
