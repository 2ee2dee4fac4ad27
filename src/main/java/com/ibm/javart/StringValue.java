/*
 * Base for text values written as two bytes per char in the buffer's byte order, with bidi
 * reordering applied on the way out and on the way in when the buffer asks for it. Subclasses
 * supply the string through getValue and setValue. storeInBuffer and loadFromBuffer do the
 * encoding and advance the buffer position. The length is variable, so sizeInBytes reports 0 while
 * isVariableDataLength reports true.
 */
package com.ibm.javart;

import com.ibm.javart.calls.bidi.BidiConversion;
import com.ibm.javart.resources.Program;

public abstract class StringValue extends Value {

	private static final long serialVersionUID = 70L;

	public StringValue(String name, int nullStatus, String signature) {
        super(name, nullStatus, signature);
    }
    
    //info
    @Override
    public byte getEglType() {
        return 23;
    }
    @Override
    public abstract int getValueType();
    public abstract String getValue();
    public abstract void setValue(String value);
    
    //data
    @Override
    public void storeInBuffer(ByteStorage buffer) {
        String value = getValue();
        if(buffer.isBidi()) {
            value = BidiConversion.toRemoteOrder(value, buffer.getEncoding());
        }
        
        int position = buffer.getPosition();
        // Each char takes two bytes, so "ab" stored at position 10 ends at 14. The length is taken
        // after any bidi conversion, which may change the string.
        int newPosition = position + value.length()*2;
        buffer.ensureCapacity(newPosition);
        
        byte[] byteArray = buffer.getBytes();
        // Any order other than little-endian writes the high byte first, so 'A' (0x0041) becomes
        // 00 41 here and 41 00 in the else branch.
        if(buffer.getByteOrder() != ByteStorage.LITTLE_ENDIAN) {
            for(int i=0; i < value.length(); i++) {
                char ch = value.charAt(i);
                byteArray[position++] = (byte)(ch >> 8);
                byteArray[position++] = (byte)ch;
            }
        }
        else{
            for(int i=0; i < value.length(); i++) {
                char ch = value.charAt(i);
                byteArray[position++] = (byte)ch;
                byteArray[position++] = (byte)(ch >> 8);
            }
        }
        buffer.setPosition(newPosition);
    }
    
    public void loadFromBuffer(ByteStorage buffer, int numBytes) {
        // An odd numBytes drops its last byte, since only whole chars are decoded. No availability
        // check is made here, so numBytes must not exceed what lies after the current position.
        char[] charArray = new char[numBytes/2];
        int position = buffer.getPosition();
        byte[] byteArray = buffer.getBytes();
        if(buffer.getByteOrder() != ByteStorage.LITTLE_ENDIAN) {
            for(int i=0; i < charArray.length; i++) {
                // The low byte is masked with 0xFF so its sign extension cannot set high bits; any
                // sign bits from the shifted high byte are dropped by the char cast.
                charArray[i] = (char) ((byteArray[position++] << 8) | (byteArray[position++] & 0x00FF));
            }
        }
        else {
            for(int i=0; i < charArray.length; i++) {
                charArray[i] = (char) ((byteArray[position++]) & 0x00FF | (byteArray[position++] << 8));
            }
        }
        String value = new String(charArray);

        if(buffer.isBidi()) {
            value = BidiConversion.toLocalOrder(value, buffer.getEncoding());
        }
        
        setValue(value);
        
        buffer.setPosition(position);
        
        if( getNullStatus() == -1 ) {
            setNullStatus(0);
        }
    }
    
    @Override
    public void loadFromBuffer(ByteStorage buffer, Program program) {
        // Takes every remaining byte as the string, so loading a string consumes the rest of the
        // buffer.
        loadFromBuffer(buffer, buffer.getNumBytesRemaining());
    }
    
    //size
    @Override
    public int sizeInBytes() {
        //variable size
        return 0;
    }
    
    @Override
    public boolean isVariableDataLength() {
        return true;
    }
    
    public abstract StringValue substringItem(Program callingProgram, int begin, int end)
            throws JavartException;
}
