package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Hex item in an overlay structure. Its lengthInBytes raw bytes are either cached in value or held
 * in the container's buffer at offset.
 */
public class OverlayHexItem extends HexValue implements OverlayValue {
    
    private static final long serialVersionUID = 70L;
   
    protected boolean isLeaf;
    private boolean cache;
    protected int offset;
    protected int maxBufferOffset;
    private OverlayContainer container;
    
    public OverlayHexItem(String name, OverlayContainer container,
        int length, int lengthInBytes, boolean isLeaf, boolean cache,
        int offset, int maxBufferOffset, String encoding) {
        super(name, length, lengthInBytes, encoding);
        this.container = container;
        this.isLeaf = isLeaf;
        this.cache = cache;
        this.offset = offset;
        this.maxBufferOffset = maxBufferOffset;
        
        //initialise the data if we are using a cache
        if (cache) {
            // A cached value starts as lengthInBytes zero bytes. A non-cached item leaves the
            // buffer untouched.
            this.value = new byte[this.lengthInBytes];
        }
    }
    
    /**
     * Gets the data for the parent overlay structure.
     * @return the current value data
     */
    public byte[] getValue() {
        if (cache) {
            return super.getValue();
        }
        //get the buffer from the container
        byte[] buffer = container.buffer();
        
        //populate a byte array with the data from the buffer
        final byte[] bytes = new byte[lengthInBytes];
        // The caller gets a copy, so edits to it do not reach the buffer.
        System.arraycopy(buffer, offset, bytes, 0, lengthInBytes);
        return bytes;
    }

    /**
     * Gets the value as a string.
     * @return the string representation of the value.
     */
    public String getValueAsString() {
        if (cache) {
            return super.getValueAsString();
        }
        // Converts straight from the shared buffer, with no intermediate copy.
        return bytesToString(container.buffer(),offset,lengthInBytes);
    }

    /** 
     * Sets the structures data. Size and bounds checking must be done in
     * advance of this point.
     * @param bytes the new data.
     */
    public void setValue(byte[] bytes) {
        /***
         * Set the data into the buffer, copies the data into
         * the correct position in the buffer storage and then writes zeros
         * if there are any unfilled positions in the buffer for this category
         */
        if (cache) {
            super.setValue(bytes);
        }
        else {
            //get the buffer from the container
            byte[] buffer = container.buffer();
            
            /*** Copy the data over to the correct buffer offset
             * and then overwrite any data that is not used with
             * zeros
             */
            //copy the data over to the correct buffer offset
            System.arraycopy(bytes, 0, buffer, offset, Math.min(lengthInBytes, bytes.length) );
            
            //check the length of the new data with the length for the container
            //need to overwrite the buffer with the data, anything
            //that is not used must be zero
            if ( bytes.length < lengthInBytes) {
                int writePosition = offset + bytes.length;
                int lengthLeft = lengthInBytes - bytes.length;
                final byte[] zeroBytes = Constants.HUNDRED_ZERO_BYTES;
                //depending on the length of the zero byte array we could make several copies
                while (lengthLeft > 100) {
                    System.arraycopy(zeroBytes, 0, buffer, writePosition, 100);
                    writePosition += 100;
                    lengthLeft -= 100;
                }
                System.arraycopy(zeroBytes, 0, buffer, writePosition, lengthLeft);
                return;
            }
        }
    }
    
    /**
     * Sets the value from a string.
     * @param string the new string value
     * @param program the current program
     */
    public void setValue(String string, Program program) throws JavartException {
        if (cache) {
            super.setValue(string, program);
        }
        else {
            //cut if neccessary
            if (string.length() > length) {
                string = string.substring(0, length);
            }
            //set the value
            setValue(stringToBytes(string, program));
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
     * Stores the structure value into the storage. 
     * @param storage the store to write to
     */
    public void storeInBuffer(ByteStorage storage) {
        // Non-cached items pass their lengthInBytes buffer bytes through unchanged.
        if (cache)
            super.storeInBuffer(storage);
        else 
            storage.storeBytes(container.buffer(), offset, lengthInBytes);
    }
    
    /**
     * Loads the structure value from the buffer storage associated with the parent
     * program when the function is called.
     * @param storage storage to load data from
     */
    public void loadFromBuffer(ByteStorage storage, Program parentProgram) {
        if (cache) {
            super.loadFromBuffer(storage, parentProgram);
        }
        else {
            //get the buffer from the container
            byte[] buffer = container.buffer();
            // Checks that the whole item is available before copying into the shared buffer.
            storage.ensureAvailable(lengthInBytes);
            storage.loadBytes(buffer, offset, lengthInBytes);
            // After a load, a null status of -1 becomes 0; any other status is kept.
            if (getNullStatus() == -1)
                setNullStatus(0);
        }
    }
    
    /**
     * Ends any form of caching with the structure.
     * @param storage the buffer storage to put the data into
     */    
    public void stopCaching(ByteStorage storage) {
        // The cached bytes must be stored before cache is cleared and value is nulled; otherwise
        // storeInBuffer would copy from the container instead.
        if (isLeaf) {
            // write the cached value at the final offset
            storage.setPosition(maxBufferOffset);
            storeInBuffer(storage);     
            offset = maxBufferOffset;
            cache = false;
            value = null;
            valueAsString = null;
            int nullStatus = super.getNullStatus();
            if (nullStatus != -2) {
                // overwrite the null status in the buffer as well
                byte[] buffer = storage.getBytes();
                // The null status is a big-endian 16-bit value in the two bytes at offset-4 and
                // offset-3.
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
     * @param container the container this overlay structre points to 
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
        // The short cast sign-extends, so bytes FF FF read as -1.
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
     * The order must match readObject: first the value string when cached or a leaf, then the null
     * status for non-cached leaves.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if (maxSerialize()) {
            if (cache || isLeaf)
                out.writeObject(this.getValueAsString());
            if (!cache && super.getNullStatus()!=-2 && isLeaf)
                out.writeInt(this.getNullStatus());
        } else if (cache)
            out.writeObject(this.getValueAsString());
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (maxSerialize()) {
            if (cache || isLeaf)
                try {
                    // No program is available while deserializing, so a dummy one drives the
                    // conversion. A JavartException becomes an IOException carrying only its
                    // message.
                    this.setValue((String)in.readObject(), Program._dummyProgram());
                } catch (JavartException e) {
                    throw new IOException(e.getMessage());
                }
            if (!cache && super.getNullStatus()!=-2 && isLeaf)
                this.setNullStatus(in.readInt());
        } else if (cache)
            try {
                this.setValue((String)in.readObject(), Program._dummyProgram());
            } catch (JavartException e) {
                throw new IOException(e.getMessage());
            }
    }
    
    protected boolean maxSerialize() {
        return true;
    }
    
    public int referencePassable() {
        return 0;
    }
}
