package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Constants;
import com.ibm.javart.DebugSupport;
import com.ibm.javart.OverlayCharItem;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

import java.io.UnsupportedEncodingException;

/**
 * An item with byte array data.
 * This subclass used for top level program storage.
 * 
 */
public class FlatCharItem extends OverlayCharItem implements TemporaryValue
{
	/**
	 * Serial version Id
	 */
	private static final long serialVersionUID = 70L;

	/**
	 * The byte array in which the value for this item is stored
	 */
	private byte[] buffer;

	/**
	 * True if this item can store a null value
	 */
	private boolean sqlNullable;

	/**
	 * Next item in the pool to make an item a temporairy item.
	 */
	FlatCharItem nextTemp;

	/**
	 * Create an empty dummy item.
	 */
	FlatCharItem()
	{
		// Placeholder for a pooled instance; get resets buffer, offset, length, name, signature
		// and container before use.
		super("", null, -2, 1, true, false, false, 0, 0, "C1;", false);
	}
	
	/**
	 * Standard constructor
	 *
	 * @param name of the item
	 * @param container the parent item
	 */
	private FlatCharItem(
		byte[] buffer,
		int offset, 
		int length,
		String name,  
		String signature,
		boolean isLeaf,
		OverlayContainer container,
		boolean sqlNullable)
	{
		super(name, container, sqlNullable ? -1 : -2, length, true, isLeaf, false, offset, offset, signature, false);
		this.sqlNullable = sqlNullable;
		this.buffer = buffer;
	}

	/**
	 * Get a new FlatCharItem instance.
	 * This is a factory method that can construct different objects depending on if
	 * the pool should be used or not.
	 * @param container the parent item
	 */
	public static FlatCharItem get(
		String name, 
		OverlayContainer container, 
		int length, 
		boolean isLeaf, 
		int offset,
		String signature, 
		byte[] buffer,  
		boolean sqlNullable,
		Program runningProgram,
		boolean temporary)
	{
		if(temporary)	//If the temporary parameter is enabled use the pool
		{
			// A pooled instance keeps its previous user's state, so every field that can differ
			// between callers is reset below.
			FlatCharItem item = runningProgram._runUnit().getFlatItemFactory().nextChar();
			//Initialize required member variables, they will need to change for the next caller
			item.buffer = buffer;
			item.sqlNullable = sqlNullable;
			item.offset = offset;
			item.maxBufferOffset = offset;
			item.length = length;
			item.name = name;
			item.signature = signature;
			item.isLeaf = isLeaf;
			item.setContainer(container);
			
			return item;
		}
		else	//Standard object creation
		{
			return new FlatCharItem(buffer, offset, length, name, signature, isLeaf, container, sqlNullable);
		}
	}

	/**
	 * Create a copy of this item that points to the same data
	 */
	public FlatCharItem copy()
	{
		// Non-pooled copy sharing this buffer; its encoding still comes from the same container
		// and name.
		return new FlatCharItem(buffer, offset, length, this.name, this.signature, this.isLeaf, getContainer(), sqlNullable);
	}

	/**
	 * Get a copy of this item's bytes
	 */
	public byte[] getValue()
	{
		// Returns a new array, so changing it does not touch the buffer.
		byte[] result = new byte[length];
		System.arraycopy(buffer, offset, result, 0, length);
		return result;
	}

	/**
	 * Decode this item's bytes with its encoding
	 */
	public String getValueAsString()
	{	
		String result;
		try
		{
			// Decodes exactly length bytes, trailing blanks included; an unsupported encoding
			// yields an empty string.
			result = new String(buffer, offset, length, getEncoding());
		}
		catch(UnsupportedEncodingException e)
		{
			result = "";
		}
		return result;
	}

	/**
	 * Copy the bytes into this item, truncating or padding with blanks
	 */
	public void setValue(byte[] value)
	{
		int valueLength = value.length;
		// Longer input is truncated to this item's length, and shorter input is padded with
		// blanks. For length 5 and 3 input bytes, 3 are copied and 2 blanks follow.
		if(this.length <= valueLength)
		{
			System.arraycopy(value, 0, buffer, offset, this.length);
		}
		else
		{
			System.arraycopy(value, 0, buffer, offset, valueLength);
			setEmpty(buffer, offset + value.length, this.length - valueLength);
		}
	}

	/**
	 * Encode the string into this item, truncating or padding with blanks
	 */
	public void setValue(String stringValue)
	{
		byte[] value = null;
		try
		{
			// Encoded with this field's encoding, else the default one, so the byte count can differ
			// from the string's char count, and truncation happens on bytes.
			value = stringValue.getBytes(getEncoding());
		}
		catch(UnsupportedEncodingException jue)
		{
			value = stringValue.getBytes();
		}
		int valueLength = value.length;
		if(this.length <= valueLength)
		{
			System.arraycopy(value, 0, buffer, offset, this.length);
		}
		else
		{
			System.arraycopy(value, 0, buffer, offset, valueLength);
			if(this.length > valueLength) 
				setEmpty(buffer, offset + valueLength, this.length - valueLength);
		}
	}

	/**
	 * Strings are always stored through their encoded bytes
	 */
	public boolean canStoreStringFast()
	{
		return false;
	}

	/**
	 * Nothing is cached for flat items.
	 */
	public void stopCaching(ByteStorage storage)
	{
		/* Do nothing */
	}

	/**
	 * Fill length bytes with blanks, starting at offset
	 * @param buffer
	 * @param offset
	 * @param length
	 */
	public static void setEmpty(byte[] buffer, int offset, int length)
	{
		byte[] blanks = Constants.HUNDRED_BLANK_BYTES;
		// Blanks are copied in chunks of at most 100 from a shared constant; length 250 takes two
		// full chunks and one of 50. A zero or negative length writes nothing.
		while(length >= 100)
		{
			System.arraycopy(blanks, 0, buffer, offset, 100);
			offset += 100;
			length -= 100;
		}
		if(length > 0)
			System.arraycopy(blanks, 0, buffer, offset, length);
	}

	/**
	 * Copy the source bytes to the destination, padding with blanks if the source is shorter
	 * @param sourceBuffer
	 * @param sourceOffset
	 * @param sourceLength
	 * @param destBuffer
	 * @param destOffset
	 * @param destLength
	 */
	public static void setValue(byte[] sourceBuffer, int sourceOffset, int sourceLength, byte[] destBuffer, int destOffset, int destLength)
	{
		if(destLength <= sourceLength)
		{
			System.arraycopy(sourceBuffer, sourceOffset, destBuffer, destOffset, destLength);
		}
		else
		{
			System.arraycopy(sourceBuffer, sourceOffset, destBuffer, destOffset, sourceLength);
			setEmpty(destBuffer, destOffset + sourceLength, destLength - sourceLength);
		}
	}
	

	/**
	 * Convert the contents of a byte array to a String.
	 * Uses the DebugSupport codepage.
	 * This does not validate the offset or length
	 */
	public static String toString(byte[] buffer, int offset, int length)
	{
		String result;
		try
		{
			// Uses DebugSupport.codepage, not any field's own encoding.
			result = new String(buffer, offset, length, DebugSupport.codepage);
		}
		catch(UnsupportedEncodingException e)
		{
				result = "";
		}
		return result;
	}

	/**
	 * Convert the contents of a byte array to a String with a passed in encoding.
	 * This does not validate the offset, length, or encoding
	 */
	public static String toString(byte[] buffer, int offset, int length, String encoding)
	{
		String result;
		try
		{
			result = new String(buffer, offset, length, encoding);
		}
		catch(UnsupportedEncodingException e)
		{
				result = "";
		}
		return result;
	}

    /**
     * Get this item's null status.
     * @return the status stored in front of the value, or -2 if this item is not nullable
     */
    public int getNullStatus()
    {
        if(sqlNullable)
        {
            // Two-byte big-endian status at offset-4 and offset-3; offset must be at least 4 for
            // nullable items.
            short nullStatus = (short)((buffer[offset - 4] & 0xFF) << 8);
            nullStatus |= buffer[offset - 3] & 0xFF;
            return nullStatus;
        }
        else
        {
            return -2;
        }
    }

    /**
     * Set this item's null status
     */
    public void setNullStatus(int newStatus)
    {
        if(sqlNullable)
        {
            buffer[offset - 4] = (byte)(newStatus >> 8);
            buffer[offset - 3] = (byte)newStatus;
        }
    }

    /**
     * Always false for flat items.
     */
    protected boolean maxSerialize()
    {
		return false;
    }
	
	/**
	 * Store the encoding for this field in the container
	 */
	public void setEncoding(String encoding)
	{
		// The encoding is kept in the container, keyed by field name. Items with the same name in
		// one container share it, and the item must have a container.
		getContainer().setFieldEncoding(name, encoding);
	}

	/**
	 * Get the encoding for this field from the container
	 */
	public String getEncoding() 
    {
        return getContainer().getFieldEncoding(name);
    }		
	
}
