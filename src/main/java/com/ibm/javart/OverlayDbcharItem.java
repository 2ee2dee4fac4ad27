package com.ibm.javart;

import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Double-byte character item inside an overlay structure. While cache is true the bytes live in
 * this object's own value array. Otherwise every read and write goes straight to the container's
 * shared buffer at offset, so items sharing that buffer see each other's changes.
 */
public class OverlayDbcharItem extends DbcharValue implements OverlayValue {
    
    private static final long serialVersionUID = 70L;
   
    protected boolean isLeaf;
    private boolean cache;
    protected int offset;
    protected int maxBufferOffset;
    private OverlayContainer container;
    
    public OverlayDbcharItem(String name, OverlayContainer container, int length, int lengthInBytes,
        boolean hasIsValid, boolean isLeaf, boolean cache,
        int offset, int maxBufferOffset, String encoding) {
        this(name, container, length, lengthInBytes, hasIsValid, isLeaf, cache, offset, maxBufferOffset, encoding, true);
    }
    
    public OverlayDbcharItem(String name, OverlayContainer container, int length, int lengthInBytes,
        boolean hasIsValid, boolean isLeaf, boolean cache,
        int offset, int maxBufferOffset, String encoding, boolean initBlanks) {
        super(name, length, lengthInBytes, hasIsValid, encoding);
        this.container = container;
        this.isLeaf = isLeaf;
        this.cache = cache;
        this.offset = offset;
        this.maxBufferOffset = maxBufferOffset;
        
        //initialise the data if we are using a cache
        if (cache) {
            // The cached array starts as zero bytes and is blanked only when initBlanks is set.
            this.value = new byte[this.lengthInBytes];
            if (initBlanks) {
                final byte[] bytes = Constants.FIFTY_DBCS_BLANK_BYTES;
                int lengthLeft = this.lengthInBytes;
                int copyPosition = 0;
                // Blanks are copied 100 bytes at a time, so the blank constant must hold at least
                // 100 bytes. For lengthInBytes 250 this makes two full copies and then a final
                // copy of 50.
                while (lengthLeft >= 100) {
                    System.arraycopy(bytes, 0, value, copyPosition, 100);
                    copyPosition += 100;
                    lengthLeft -= 100;
                }
                if (lengthLeft > 0)
                    System.arraycopy(bytes, 0, value, copyPosition, lengthLeft);
            }
        }
        else if (isLeaf && initBlanks) {
            final byte[] buffer = container.buffer();
            final byte[] bytes = Constants.FIFTY_DBCS_BLANK_BYTES;
            int lengthLeft = this.lengthInBytes;
            int copyPosition = offset;
            //depending on the length of the blank byte array we could make several copies
            while (lengthLeft >= 100) {
                System.arraycopy(bytes, 0, buffer, copyPosition, 100);
                copyPosition += 100;
                lengthLeft -= 100;
            }
            //copy the remaining bytes to the byte array
            if (lengthLeft > 0)
                System.arraycopy(bytes, 0, buffer, copyPosition, lengthLeft);
        }
    }
    
    /**
     * Gets the data for the parent overlay structure.
     * @return the value data as a byte array
     */
    public byte[] getValue() {
        if (cache) {
            return super.getValue();
        }
        //get the buffer from the container
        byte[] buffer = container.buffer();
        
        //populate a byte array with the data from the buffer
        final byte[] chars = new byte[lengthInBytes];
        // Returns a copy, so changing the returned array does not change the buffer.
        System.arraycopy(buffer, offset, chars, 0, lengthInBytes);
        return chars;
    }

    /**
     * Gets a string representation of the structures value.
     * @return the string representation of the value.
     */
    public String getValueAsString() {
        if (cache) {
            return super.getValueAsString();
        }
        byte[] bytes;
        try {
            // ASCII platforms convert the buffer bytes directly
            if (Platform.IS_ASCII)
                return new String(container.buffer(), offset, lengthInBytes, getEncoding());
            
            // wrap the data in shift-out/shift-in bytes before converting
            bytes = new byte[lengthInBytes+2];
            // The data starts at index 1 so the shift-out byte can sit before it and the shift-in
            // byte after it.
            System.arraycopy(container.buffer(), offset, bytes, 1, lengthInBytes);
            bytes[0] = (byte)0x0E;
            bytes[lengthInBytes+1] = (byte)0x0F;
            // A result of length+2 characters means the shifts came back as characters. For
            // example, 5 characters come back as 7, and substring(1, 6) keeps the middle 5.
            String str = new String(bytes, getEncoding());
            
            // drop the shift characters if the conversion kept them
            if (str.length() == this.length + 2) 
                str = str.substring(1, this.length+1);                
            return str;
        } catch (UnsupportedEncodingException ignore) {}
        // An unsupported encoding yields an empty string rather than an exception.
        return "";
    }

    /** 
     * Sets the structures data. Size and bounds checking must be done in
     * advance of this point.
     * @param data the new data for the category
     */
    public void setValue(byte[] data) {
        /***
         * Set the data into the buffer, copies the data into
         * the correct position in the buffer storage and then writes blanks
         * if there are any unfilled positions in the buffer for this category
         */
        if (cache) {
            super.setValue(data);
        }
        else {
            //get the buffer from the container
            byte[] buffer = container.buffer();
            
            /*** Copy the data over to the correct buffer offset
             * and then overwrite any data that is not used with
             * blanks
             */
            //copy the data over to the correct buffer offset
            System.arraycopy(data, 0, buffer, offset, Math.min(lengthInBytes, data.length) );
            
            //check the length of the new data with the length for the container
            //need to overwrite the buffer with the data, anything
            //that is not used must be blank
            if ( data.length < lengthInBytes) {
                int writePosition = offset + data.length;
                int lengthLeft = lengthInBytes - data.length;
                final byte[] bytes = Constants.FIFTY_DBCS_BLANK_BYTES;
                //depending on the length of the blank byte array we could make several copies
                while (lengthLeft > 100) {
                    System.arraycopy(bytes, 0, buffer, writePosition, 100);
                    writePosition += 100;
                    lengthLeft -= 100;
                }
                System.arraycopy(bytes, 0, buffer, writePosition, lengthLeft);
                return;
            }
        }
    }
    
    /** 
     * Sets the structures data. Size and bounds checking must be done in
     * advance of this point.
     * @param dataSource the new data.
     * @param _offset the offset in the data to start copying from
     * @param _length   the number of bytes to copy over
     */
    public void setValue(byte[] dataSource, int _offset, int _length) {
        if (cache) {
            super.setValue(dataSource, _offset, _length);
        }
        else {
            
            //get the buffer from the container
            byte[] buffer = container.buffer();
            
            /*** Copy the data over to the correct buffer offset
             * and then overwrite any data that is not used with
             * blanks
             */
            if (lengthInBytes <= _length)
                System.arraycopy(dataSource, _offset, buffer, this.offset, lengthInBytes);
            //check the length of the new data with the length for the container
            //need to overwrite the buffer with the data, anything
            //that is not used must be blank
            else {
                //copy the data over to the correct buffer offset
                System.arraycopy(dataSource, _offset, buffer, this.offset, _length);
                
                //blank the rest of the item in the buffer
                JavartUtil.fillByteBufferWithDBCSBlankBytes(buffer, this.offset + _length, 
                    lengthInBytes -_length);
            }
        }
    }
    
    /**
     * Sets the structure value from a string.
     * @param string the new string value
     */
    public void setValue(String string) {
        if (cache) {
            super.setValue(string);
        }
        else {
            try {
                byte[] bytes = string.getBytes(getEncoding());
                // drop the leading shift-out and trailing shift-in bytes added by the conversion
                if (! Platform.IS_ASCII && bytes.length == 2*string.length()+2) {
                    byte[] destbytes = new byte[bytes.length-2];
                    System.arraycopy(bytes, 1, destbytes, 0, destbytes.length);
                    bytes = destbytes;
                }
                setValue(bytes);
            } catch (UnsupportedEncodingException ignore) {}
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
     * Strings can be stored fast only while the value is cached.
     */
    public boolean canStoreStringFast() {
        return cache;
    }

    /**
     * Loads the structure value from the buffer storage associated with the parent
     * program when the function is called.
     * @param storage the buffer storage to load the data from
     */
    public void loadFromBuffer(ByteStorage storage, Program parentProgram) {
        if (cache) {
            super.loadFromBuffer(storage, parentProgram);
        }
        else if (storage.getEncoding() != null || storage.isUnicode()) {
            storage.ensureAvailable(lengthInBytes);
            setValue(storage.loadDbchar(lengthInBytes));
            // After a load, a null status of -1 becomes 0; any other status is kept.
            if (getNullStatus() == -1)
                setNullStatus(0);
        } else {
            storage.ensureAvailable(lengthInBytes);
            storage.loadBytes(container.buffer(), offset, lengthInBytes);
            if (getNullStatus() == -1)
                setNullStatus(0);
        }
        
    }
    
    /**
     * Ends any form of caching with the structure.
     * @param storage the buffer storage to put the data into
     */    
    public void stopCaching(ByteStorage storage) {
        // Order matters here. The cached value must be written while cache is still true, before
        // the flag and the cached arrays are cleared; otherwise the store would read from the
        // container instead.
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
                // The null status is kept as a big-endian 16-bit value in the two bytes at
                // offset-4 and offset-3, so the buffer needs at least 4 bytes before the item's
                // offset.
                buffer[offset-4] = (byte)(nullStatus>>8);
                buffer[offset-3] = (byte)(nullStatus);
            }
        } else {
            // A non-leaf item only moves to its final offset; it has no data of its own to write.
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
        // Returns -1 while caching, because the item then has no place in the buffer.
        return cache ? -1 : offset;
    }
    
    /**
     * A status of -2 lives only in the object's field and is returned without reading the buffer.
     * When not caching, other statuses come from the buffer. The short cast sign-extends, so bytes
     * FF FF read as -1.
     */
    public int getNullStatus() {
        int nullStatus = super.getNullStatus();
        if (cache || nullStatus == -2)
            return nullStatus;
        // not caching -> pick it up from the buffer
        byte[] buffer = container.buffer();
        return ((short)((buffer[offset-4]&0xFF)<<8) | (buffer[offset-3]&0xFF));
    }
    
    public void setNullStatus(int nullStatus) {
        // A status of -2 is always kept in the field and never written to the buffer.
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
     * The write order must match readObject: first the value string when cached or a leaf, then
     * the buffered null status for non-cached leaves. Non-leaf, non-cached items write no value,
     * since their bytes belong to the container.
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
                this.setValue((String)in.readObject());
            if (!cache && super.getNullStatus()!=-2 && isLeaf)
                this.setNullStatus(in.readInt());
        } else if (cache)
            this.setValue((String)in.readObject());
    }
    
    /**
     * A subclass returning false serializes only cached values.
     */
    protected boolean maxSerialize() {
        return true;
    }
    
    public int referencePassable() {
        return 0;
    }
    
    /**
     * Gets the default encoding for the overlay.
     * @return the default encoding.
     */
    public String getEncoding() {
        // Encoding precedence is the item's own encoding, then the container's, then
        // DebugSupport.codepage.
        if (encoding != null)
            return this.encoding;
        if (container != null)
            return container.getEncoding();
        return DebugSupport.codepage;
    }
}
