/*
 * Holds one form record segment as an offset, a length and its data bytes. It converts to and from
 * a byte layout of a 4-byte offset, a 4-byte length, then the data, with the integer byte order
 * chosen by the caller.
 */
package com.ibm.javart.webtrans.format;

import com.ibm.vgj.cso.CSOIntConverter;

import java.io.Serializable;

public class EGLFormRecordSegment implements Serializable {

    private static final long serialVersionUID = 70L;

    private int segmentLength;
    private int segmentOffset;
    private byte[] segmentData;

    public EGLFormRecordSegment()
    {
    }
    
    public EGLFormRecordSegment(byte[] data, int argOffset, int byteOrder) {
        fromBytes(data, argOffset, byteOrder);
    }
    
    /**
     * data must hold argOffset + 8 + the stored length bytes. Example: a stored length of 5 at
     * argOffset 0 consumes bytes 0 to 12.
     */
    public void fromBytes(byte[] data,  int argOffset, int byteOrder) {
        segmentOffset = CSOIntConverter.intFrom4Bytes(data, argOffset, byteOrder);
        segmentLength = CSOIntConverter.intFrom4Bytes(data, argOffset+4, byteOrder);
        segmentData = new byte[segmentLength];
        System.arraycopy(data, argOffset+8, segmentData, 0, segmentLength);
    }

    public byte[] getData() { return segmentData; }
    
    public int getLength() { return segmentLength; }
    
    public int getOffset() { return segmentOffset; }
    
    public void setData(byte[] data) { segmentData = data;}
    
    public void setLength( int length) {segmentLength = length;}
    
    public void setOffset( int offset) {segmentOffset = offset;}
    
    /**
     * segmentData must hold at least segmentLength bytes, so setData and setLength need to stay in
     * step before this is called.
     */
    public byte[] toBytes(int byteOrder) {
        byte[] data = new byte[8+segmentLength];
        byte[] buffer = CSOIntConverter.get4Bytes(segmentOffset, byteOrder);
        System.arraycopy(buffer,0,data, 0, 4);

        buffer = CSOIntConverter.get4Bytes(segmentLength, byteOrder);
        System.arraycopy(buffer,0,data, 4, 4);
        System.arraycopy(segmentData,0,data, 8, segmentLength);

        return data;
    }

    
}
