package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Eight-byte float item in an overlay structure. Unless cached, it is stored big-endian in IEEE
 * 754 bit layout in the container's buffer. The cached value is transient, so writeObject writes
 * it explicitly.
 */
public class OverlayFloatItem extends FloatValue implements OverlayValue {
    
    private static final long serialVersionUID = 70L;
   
    protected boolean isLeaf;
    private boolean cache;
    private transient double value;
    protected int offset;
    protected int maxBufferOffset;
    private OverlayContainer container;
    
    public OverlayFloatItem(String name, OverlayContainer container,
        int length, boolean isLeaf, boolean cache,
        int offset, int maxBufferOffset, String encoding) {
        super(name, length, encoding);
        this.container = container;
        this.isLeaf = isLeaf;
        this.cache = cache;
        this.offset = offset;
        this.maxBufferOffset = maxBufferOffset;
    }
    
    /**
     * Gets the data for the parent overlay structure.
     * @return the current value data
     */
    public double getValue() {
        if (cache)
            return value;
        
        final byte[] buffer = container.buffer();
        // The first byte is not masked because shifting by 56 pushes its sign-extension bits out
        // of the long.
        return Double.longBitsToDouble(
        		   ((long) buffer[offset])    << 56
        		|  (buffer[offset+1] & 0xFFL) << 48
                | (buffer[offset+2] & 0xFFL) << 40
                | (buffer[offset+3] & 0xFFL) << 32
                | (buffer[offset+4] & 0xFFL) << 24
                | (buffer[offset+5] & 0xFFL) << 16
                | (buffer[offset+6] & 0xFFL) << 8
                | (buffer[offset+7] & 0xFFL));
    }

    /** 
     * Sets the structures data. Size and bounds checking must be done in
     * advance of this point.
     * @param value the new double value
     */
    public void setValue(double value) {
        if (cache)
            this.value = value;
        else {
            // Raw bits keep NaN payloads unchanged, so a later read returns exactly the bits
            // written.
            final long longval = Double.doubleToRawLongBits(value);
            final byte[] buffer = container.buffer();
            buffer[offset]   = (byte) (((longval >>> 56) & 0xFF));
            buffer[offset+1] = (byte) (((longval >>> 48) & 0xFF));
            buffer[offset+2] = (byte) (((longval >>> 40) & 0xFF));
            buffer[offset+3] = (byte) (((longval >>> 32) & 0xFF));
            buffer[offset+4] = (byte) (((longval >>> 24) & 0xFF));
            buffer[offset+5] = (byte) (((longval >>> 16) & 0xFF));
            buffer[offset+6] = (byte) (((longval >>> 8) & 0xFF));
            buffer[offset+7] = (byte) ((longval & 0xFF));
        }
    }
    
    /**
     * Gets whether the structure is caching the data. 
     * @return <code>true</code> if using a cache, <code>false</code> otherwise.
     */
    public boolean usesCache() {
        return cache;
    }

    /**
     * Gets whether or not the structure is a leaf node in the overlay
     * structure.
     * @return <code>true</code> if it is a leaf node, <code>false</code> otherwise
     */    
    public boolean isLeaf() {
        return isLeaf;
    }
    
    /**
     * Stores the structure value into the buffer storage. 
     * @param storage the storage for the parent program
     */    
    public void storeInBuffer(ByteStorage storage) {
        // With IEEE float storage, the 8 buffer bytes are copied as they are. Otherwise
        // storeDouble receives the decoded value to write in the storage's own format.
        if (cache)
            storage.storeDouble(value);
        else if (storage.isIeeeFloat())
            storage.storeBytes(container.buffer(), offset, 8);
        else
            storage.storeDouble(getValue());
    }
    
    /**
     * Loads the structure value from the buffer storage associated with the parent
     * program when the function is called.
     * @param storage the buffer storage to load the data from
     */
    public void loadFromBuffer(ByteStorage storage, Program parentProgram) {
        // Checks that all 8 bytes are available before any branch reads them.
        storage.ensureAvailable(8);
        if (cache)
            this.value = storage.loadDouble();
        else if (storage.isIeeeFloat())
            storage.loadBytes(container.buffer(), offset, 8);
        else
            setValue(storage.loadDouble());
        // After a load, a null status of -1 becomes 0; any other status is kept.
        if (getNullStatus() == -1)
            setNullStatus(0);
    }
    
    /**
     * Ends any form of caching with the structure.
     * @param storage the buffer storage to put the data into
     */    
    public void stopCaching(ByteStorage storage) {
        // storeInBuffer runs while cache is still true, so it writes the cached double. Clearing
        // the flag first would write the container's bytes instead.
        if (isLeaf) {
            // write the cached value at the final offset
            storage.setPosition(maxBufferOffset);
            storeInBuffer(storage);   
            offset = maxBufferOffset;
            cache = false;
            int nullStatus = super.getNullStatus();
            if (nullStatus != -2) {
                // overwrite the null status in the buffer as well
                byte[] buffer = storage.getBytes();
                // The null status goes big-endian into the two bytes at offset-4 and offset-3.
                buffer[offset-4] = (byte)(nullStatus>>8);
                buffer[offset-3] = (byte)(nullStatus);
            }
        } else {
            offset = maxBufferOffset;
        }
    }
    
    /**
     * Gets the container for this overlay structure. The container is the one that
     * this structure actually points to in the buffer.
     * @return the container this overlay structre points to.
     */    
    public OverlayContainer getContainer() {
        return container;
    }
    
    /**
     * Sets the container that this overlay structure points to.
     * @param container the container this overlay structure points to 
     */    
    public void setContainer(OverlayContainer container) {
        this.container = container;
    }
    
    /**
     * Gets the end point of the maximum offset for the buffer used
     * to store the overlay data.
     * @return the end offset of the buffer
     */    
    public int getMaxBufferOffset() {
        return maxBufferOffset;
    }
    
    /**
     * Gets the offset of the overlay structre in the buffer.
     * @return the offset in the buffer
     */    
    public int getOffset() {
        return cache ? -1 : offset;
    }
    
    public int getNullStatus() {
        int nullStatus = super.getNullStatus();
        if (cache || nullStatus == -2)
            return nullStatus;
        // not caching -> pick it up from the buffer
        byte[] buffer = container.buffer();
        // This is a sign-extended 16-bit read: bytes 00 05 give 5, and FF FF give -1.
        return ((short)((buffer[offset-4]&0xFF)<<8) | (buffer[offset-3]&0xFF));
    }
    
    public void setNullStatus(int nullStatus) {
        if (cache || nullStatus == -2) {
            super.setNullStatus(nullStatus);
        }
        else {
            byte[] buffer = container.buffer();
            buffer[offset-4] = (byte)(nullStatus>>8);
            buffer[offset-3] = (byte)(nullStatus);
        }
    }
    
    /**
     * The order must match readObject: the double first, then the null status int for non-cached
     * leaves. Without maxSerialize only the cached field is written.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if (maxSerialize()) {
            if (cache || isLeaf)
                out.writeDouble(getValue());
            if (!cache && super.getNullStatus()!=-2 && isLeaf)
                out.writeInt(getNullStatus());
        } else if (cache)
            out.writeDouble(value);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	in.defaultReadObject();
        if (maxSerialize()) {
            if (cache || isLeaf)
                setValue(in.readDouble());
            if (!cache && super.getNullStatus()!=-2 && isLeaf)
                setNullStatus(in.readInt());
        } else if (cache)
            value = in.readDouble();
    }
    
    protected boolean maxSerialize() {
        return true;
    }
    
    public int referencePassable() {
        return 0;
    }
}
