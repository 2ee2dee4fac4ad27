package com.ibm.javart.file;

import com.ibm.javart.CharValue;
import com.ibm.javart.Constants;
import com.ibm.javart.JavartException;
import com.ibm.javart.OverlayArray;
import com.ibm.javart.OverlayStorage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.Trace;
import com.ibm.javart.util.JavartUtil;

import java.io.IOException;
import java.util.Properties;

/**
 * Drives I/O for sequential files utilizing prepended record lengths.
 *
 */
public class VarLenSequentialIODriver extends SequentialIODriver {
  
	/**
	 * Constructs a VarLenSequentialIODriver instance with the given properties.
	 * 
	 * @param logicalResourceName The logical file name.
	 * @param resourceProperties The selected resource's properties.
	 */
	public VarLenSequentialIODriver(String logicalResourceName, Properties resourceProperties) {
		super(logicalResourceName, resourceProperties);
	}

	/**
	 * Indicates whether the 4 byte record length prefix is used for this file,
	 * based on the resource association property includeRecordLengthField.
	 * 
	 * @param executable The Program object to access runtime services from.
	 * 
	 * @return false only when the property is "0", true otherwise.
	 */
	private boolean includeRecordLengthField (Program executable) {

		// Read from the resource associations on every call, so write() looks it up twice per
		// record. Only "0" turns the prefix off; a missing or unrecognized value keeps it.
		boolean result = true;

		// Get the resources associations from the resource management service.
		Properties props = executable._runUnit().getProperties().getResourceAssociations(logicalResourceName);
		String include4BytesField = props.getProperty("includeRecordLengthField");

		if (include4BytesField == null) {
			// The default behavior is write the four byte prefix
			result = true;
		} else if ("1".equalsIgnoreCase(include4BytesField)) {
			result = true;
		} else if ("0".equalsIgnoreCase(include4BytesField)) {
			result = false;
		} else {
			// Default case is to write the prefix
			result = true;
		}
		return result;
	}
	
	/**
	 * Read the next record into the provided FileRecord instance using the prepended record length.
	 *  
	 *  @param executable The Program object to access runtime services from.
	 *  @param fileObject The field storing the record.
	 *  @param recordLength The number of bytes to read when no length prefix is used.
	 *  
	 *  @exception IOException Unexpected I/O exception thrown.
	 *  @exception JavartException Unexpected Javart exception thrown.
	 */
	@Override
	public int readNext(Program executable, FileIoObject fileObject, int recordLength) throws IOException, JavartException {	
		Trace trace = executable._runUnit().getTrace();
		if (trace.traceIsOn(256)) trace.put(" --> readNext() ");
		
		int bytesRead = 0;
		try {
			int length;
			// Without the prefix, exactly recordLength bytes are requested, as in the base driver,
			// but the rest of the buffer is not blank-filled in full.
			if (!includeRecordLengthField(executable)) {
				// Without a length prefix, the requested number of bytes is read.
				length = recordLength;
			} else {
				// Otherwise, read the prepended 4 byte record prefix.
				byte[] lengthBytes = new byte[4];
				// Read the next record length from the file.
				if (bufferedIn.read(lengthBytes, 0, 4) < 4) {
					// End of file before a whole prefix returns 0 with the end-of-file status. Unlike
					// the base driver, this status code does not depend on system codes.
					setStatus(fileObject, executable, END_OF_FILE, "00000001");
					if (trace.traceIsOn(256)) trace.put(" <-+ readNext() ");
					return 0;
				}
				// The prefix is a big-endian signed length and is used as read. It must lie
				// between 0 and the buffer length, or the read below fails with an I/O error.
				length = readInt(lengthBytes);
			}
			
			FileRecord fileRecord = (FileRecord)fileObject;
			
			// Read the record from the file.
			byte[] buffer = fileRecord.buffer();
			if (length < 0 || length > buffer.length) {
				throw new IOException("Record length " + length + " does not fit the record buffer");
			}
			// A zero length reads nothing and returns 0 rather than -1, so an empty record is a
			// normal successful read.
			bytesRead = bufferedIn.read(buffer, 0, length);
			if (bytesRead == -1) {
				setStatus(fileObject, executable, END_OF_FILE, "00000001");
				if (trace.traceIsOn(256)) trace.put(" <-+ readNext() ");
				return 0;
			}
			
			// If the file is a text file, read the record separator.
			if (text) {
				byte[] separator = new byte[CRLF_LENGTH];
				bufferedIn.read(separator, 0, CRLF_LENGTH);
			}

			// Handle character case with bytesRead less than buffer size.
			if (bytesRead < fileRecord.maxBufferSize()) {
			    OverlayStorage cutField = null;
    			// cutField ends as the last leaf whose getMaxBufferOffset is below bytesRead. If
    			// bytesRead equals a leaf's offset exactly, no field is cut and cutField is cleared.
    			for (int i = 0, ct = fileRecord.size(); i < ct; i++) {
    			    OverlayStorage data = (OverlayStorage)fileRecord.content(i);
    			    if (data.isLeaf()) {
    			        int end = data.getMaxBufferOffset();
    			        if (bytesRead <= end) {
    			            if (bytesRead == end) {
    			                cutField = null;
    			            }
    			            break;
    			        }
    			        cutField = data;
    			    }
    			}
    			// Only leaves of value type 2 are blanked. Other types keep whatever bytes the
    			// buffer already held past bytesRead.
    			if (cutField != null && cutField.getValueType() == 2) {
    			    CharValue cutValue = null;
    			    // The offset of the cut value: for an array, that of the cut element.
    			    int start = cutField.getMaxBufferOffset();
    			    if (cutField instanceof OverlayArray) {
    			        OverlayArray oa = (OverlayArray)cutField;
        			    int elemSize = oa.sizeInBytes()/oa.size();
        			    int end = cutField.getMaxBufferOffset();
        			    // idx is the element cut by bytesRead. Example: offset 20, element size 5
        			    // and bytesRead 32 give idx 2; 32 > 30, so element 2 is cut. At bytesRead
        			    // 30 the cut falls on a boundary and nothing is blanked.
        			    int idx = (bytesRead - end)/elemSize;
        			    if (bytesRead > (elemSize * idx) + end) {
        			        cutValue = (CharValue)oa.get(idx);
        			        start = end + elemSize * idx;
        			    }
    			    }
    			    else {
    			        cutValue = (CharValue)cutField;
    			    }
    			    if (cutValue != null) {
        			    // Blank remainder up to the next overlay
                        byte[] bytes = cutValue.getValue();
                        // Blanks from the cut position to the end of the value. Example: field
                        // offset 10, an 8-byte value and bytesRead 13 blank indexes 3 to 7.
                        for (int i = bytesRead - start; i < bytes.length; i++) {
                            bytes[i] = Constants.BLANK_BYTE;
                        }
                        cutValue.setValue(bytes);
    			    }
    			}
			}
		    
			setStatus(fileObject, executable, 0, "00000000");
		    if (trace.traceIsOn(256)) trace.put(" <-- readNext() ");
	
		    return bytesRead;
		}
		catch (IOException e) {
			setStatus(fileObject, executable, HARD_ERROR, "00000001");
			throw e;
		}	
	}
	
	/**
	 * Prepends the record length then writes the record that is held in the provided FileRecord.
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
		
		// A zero-length write returns at once. Nothing is written, no status is set and no exit
		// trace is emitted.
		if(recordLength == 0)	{
		    return(0);
		}
			    
		FileRecord fileRecord = (FileRecord)fileObject;
		// Checked before the try, so this error does not pass through the IOException handler that
		// sets the status.
		if (fileRecord.maxBufferSize() < recordLength) {
			JavartUtil.throwFileIOException("EGL0755E", JavartUtil.errorMessage(
					executable, "EGL0755E"), logicalResourceName, executable);
		}
		
		try {
		    // Make sure the record is valid.
			if (validRecordLength(fileObject, recordLength)) {
			    // Write the length of the record.
				if ( includeRecordLengthField(executable) ) {
					// The prefix holds the data length only, excluding itself and any separator.
					writeInt(recordLength);
				}
				// Write the contents of the record.
				bufferedOut.write(fileRecord.buffer(), 0, recordLength);
				// Count the length prefix in the bytes written.
				if (includeRecordLengthField(executable) ) {
					// This second lookup must agree with the one that wrote the prefix. The
					// returned count includes the prefix but not the separator; for example, an
					// 80-byte record returns 84.
					recordLength += 4;
				}
				// If the file is a text file, write the record separator.
				if (text) {
					bufferedOut.write(CRLF, 0, CRLF_LENGTH);
				}
			    setStatus(fileObject, executable, 0, "00000000");
			    if (trace.traceIsOn(256)) trace.put(" <-- write() ");
			} else {
				JavartUtil.throwFileIOException("EGL0754E", 
						JavartUtil.errorMessage(executable, "EGL0754E"), logicalResourceName, executable);
			}
	
			return recordLength;
		}
		catch (IOException e) {
			setStatus(fileObject, executable, HARD_ERROR, "00000001");
			throw e;
		}
	}
		
	/**
	 * Returns the integer value of the prepended 4 byte file record prefix.
	 * @param bytes - four bytes that make up the integer
	 * @return the integer value of the parameter
	 */
	public int readInt (byte[] bytes) {
		// Big-endian. bytes[0] is not masked, so its sign carries into the result: 00 00 01 2C
		// gives 300, while a first byte of 0x80 or above gives a negative length.
		return (bytes[0] << 24) + ((bytes[1] & 0xFF) << 16) + ((bytes[2] & 0xFF) << 8) + (bytes[3] & 0xFF);
	}
	
	/**
	 * Writes the integer value of the provided parameter
	 * as 4 bytes - the file record prefix that describes
	 * the length of the data.
	 * @param value The value to be converted into four bytes
	 */
	public void writeInt (int value) throws IOException {
		// Most significant byte first, matching readInt; 300 is written as 00 00 01 2C. write(int)
		// keeps only the low 8 bits of its argument.
		bufferedOut.write((byte)((value >>> 24) & 0xFF));
		bufferedOut.write((byte)((value >>> 16) & 0xFF));
		bufferedOut.write((byte)((value >>> 8) & 0xFF));
		bufferedOut.write((byte)(value & 0xFF));
	}

}
