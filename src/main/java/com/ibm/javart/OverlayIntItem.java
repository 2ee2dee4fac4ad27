package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Four-byte binary integer item in an overlay structure. It is held big-endian in the container's
 * buffer unless cached in the transient value field, which writeObject writes explicitly.
 */
public class OverlayIntItem extends IntValue implements OverlayValue {
    
    private static final long serialVersionUID = 70L;
   
    protected boolean isLeaf;
    private boolean cache;
    private transient int value;
    protected int offset;
    protected int maxBufferOffset;
    private OverlayContainer container;
    
    public OverlayIntItem(String name, OverlayContainer container,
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
    public int getValue() {
        if (cache)
            return value;
        
        final byte[] buffer = container.buffer();
        // Masking each byte with 0xFF stops sign extension from overwriting the higher bytes. For
        // example, bytes 00 00 01 02 give 258.
        return (buffer[offset]&0xFF) << 24
            | (buffer[offset+1]&0xFF) << 16
            | (buffer[offset+2]&0xFF) << 8
            | (buffer[offset+3]&0xFF);
    }

    /** 
     * Sets the structures data. Size and bounds checking must be done in
     * advance of this point.
     * @param value the new int value
     */
    public void setValue(int value) {
        if (cache)
            this.value = value;
        else {
            final byte[] buffer = container.buffer();
            // Each cast keeps the low 8 bits, so 258 is written as 00 00 01 02.
            buffer[offset] = (byte) (value >>> 24);
            buffer[offset+1] = (byte) (value >>> 16);
            buffer[offset+2] = (byte) (value >>> 8);
            buffer[offset+3] = (byte) value;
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
        // Non-cached items pass the buffer and offset rather than a decoded int.
        if (cache)
            storage.storeInt(value);
        else 
            storage.storeInt(container.buffer(), offset);
    }
    
    /**
     * Loads the structure value from the buffer storage associated with the parent
     * program when the function is called.
     * @param storage the buffer storage to load the data from
     */
    public void loadFromBuffer(ByteStorage storage, Program parentProgram) {
        // Checks that all 4 bytes are available before either branch reads them.
        storage.ensureAvailable(4);
        if (cache)
            this.value = storage.loadInt();
        else 
            storage.loadInt(container.buffer(), offset);
        // After a load, a null status of -1 becomes 0; any other status is kept.
        if (getNullStatus() == -1)
            setNullStatus(0);
    }
    
    /**
     * Ends any form of caching with the structure.
     * @param storage the buffer storage to put the data into
     */
    public void stopCaching(ByteStorage storage) {
        // The cached int must be stored while cache is still true. After the flag is cleared,
        // storeInBuffer would read the container's bytes instead.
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
        // Sign-extended 16-bit read: bytes FF FF give -1, and 00 05 give 5.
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
     * The order must match readObject: the value first, then the null status for non-cached
     * leaves. Both branches write the value through getValue.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if (maxSerialize()) {
            if (cache || isLeaf)
                out.writeInt(getValue());
            if (!cache && super.getNullStatus()!=-2 && isLeaf)
                out.writeInt(getNullStatus());
        } else if (cache)
            out.writeInt(getValue());
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (maxSerialize()) {
            if (cache || isLeaf)
                setValue(in.readInt());
            if (!cache && super.getNullStatus()!=-2 && isLeaf)
                setNullStatus(in.readInt());
        } else if (cache)
            setValue(in.readInt());
    }
    
    protected boolean maxSerialize() {
        return true;
    }
    
    public int referencePassable() {
        return 0;
    }
}
