package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayBigintItem;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

/**
 * An item with a 8 byte signed value.
 * This subclass is used for configurable record storage.
 * 
 */
public class FlatBigintItem extends OverlayBigintItem implements TemporaryValue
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
    FlatBigintItem nextTemp;

	/**
	 * Create an empty dummy item.
	 */
	FlatBigintItem()
	{
		// Placeholder values for a pooled instance; get overwrites buffer, offset, name and the
		// other per-use fields. Signature and size are fixed, so they need no reset.
		super("", null, -2, false, false, 0, 0, "B;");
	}

	/**
	 * Standard constructor
	 *
	 * @param name of the item
	 * @param container the parent item
	 */
	private FlatBigintItem(
		byte[] buffer,
		int offset, 
		String name,  
		boolean isLeaf,
		OverlayContainer container,
		boolean sqlNullable)
	{
		super(name, container, sqlNullable ? -1 : -2, isLeaf, false, offset, offset, "B;");
		
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * Get a new FlatBigintItem instance.
	 * This is a factory method that can construct different objects depending on if
	 * the pool should be used or not.
	 * @param container the parent item
	 */
	public static FlatBigintItem get(
		String name, 
		OverlayContainer container, 
		boolean isLeaf, 
		int offset,
		byte[] buffer,  
		boolean sqlNullable,
		Program runningProgram,
		boolean temporary)
	{
		if(temporary)	//If the temporary parameter is enabled use the pool
		{
			// A pooled instance keeps the state of its previous user, so each field that can
			// differ between callers is reset below.
			FlatBigintItem item = runningProgram._runUnit().getFlatItemFactory().nextBigint();
			//Initialize required member variables, they will need to change for the next caller
			item.buffer = buffer;
			item.sqlNullable = sqlNullable;
			item.offset = offset;
			item.maxBufferOffset = offset;
			item.name = name;
			item.isLeaf = isLeaf;
			item.setContainer(container);
			return item;
		}
		else	//Standard object creation
		{
			return new FlatBigintItem(buffer, offset, name, isLeaf, container, sqlNullable);
		}
	}

	/**
	 * Create a copy of this item that points to the same data
	 */
	public FlatBigintItem copy()
	{
		// Non-pooled copy sharing this buffer; writes through either item change the same eight
		// bytes.
		return new FlatBigintItem(buffer, offset, name, isLeaf, getContainer(), sqlNullable);
	}

	/**
	 * Get the value contained in this item as a long
	 */
	public long getValue()
	{
		// Eight bytes, big-endian, most significant first. Masking with 0xFF stops sign extension
		// of each byte; all 0xFF bytes give -1, and 0x80 followed by zeros gives Long.MIN_VALUE.
		long result = (((long)buffer[offset] & 0xFF) << 56) |
					  (((long)buffer[offset+1] & 0xFF) << 48) |
					  (((long)buffer[offset+2] & 0xFF) << 40) |
					  (((long)buffer[offset+3] & 0xFF) << 32) |
					  (((long)buffer[offset+4] & 0xFF) << 24) |
					  (((long)buffer[offset+5] & 0xFF) << 16) |
					  (((long)buffer[offset+6] & 0xFF) << 8) |
					  (((long)buffer[offset+7] & 0xFF));
		return result;
	}

	/**
	 * Set the value contained in this item as a long
	 */
	public void setValue(long value)
	{
		// Unsigned shifts with byte narrowing write the same big-endian order that getValue reads
		// back.
		buffer[offset] = (byte)(value >>> 56);
		buffer[offset+1] = (byte)(value >>> 48);
		buffer[offset+2] = (byte)(value >>> 40);
		buffer[offset+3] = (byte)(value >>> 32);
		buffer[offset+4] = (byte)(value >>> 24);
		buffer[offset+5] = (byte)(value >>> 16);
		buffer[offset+6] = (byte)(value >>> 8);
		buffer[offset+7] = (byte)value;
	}

	/**
	 * Nothing is cached for flat items.
	 */
	public void stopCaching(ByteStorage storage)
	{
		/* Do nothing */
	}

	/**
	 * Set a smaller number of bytes to 0
	 * @param buffer
	 * @param offset
	 */
	public static void setEmpty(byte[] buffer, int offset)
	{
		buffer[offset] = 0;
		buffer[offset+1] = 0;
		buffer[offset+2] = 0;
		buffer[offset+3] = 0;
		
		buffer[offset+4] = 0;
		buffer[offset+5] = 0;
		buffer[offset+6] = 0;
		buffer[offset+7] = 0;
	}
	
	/**
	 * Compare two 8 byte signed values stored in byte arrays
	 */
	public static int compare(byte[] buffer1, int buffer1Offset,byte[] buffer2, int buffer2Offset)
	{
		// Decoded as signed longs, so 0x80 followed by zeros sorts below all zeros even though its
		// first byte is larger as an unsigned byte; a plain byte-by-byte comparison would order
		// them differently.
		long first =  (((long)buffer1[buffer1Offset] & 0xFF) << 56) |
				(((long)buffer1[buffer1Offset+1] & 0xFF) << 48) |
				(((long)buffer1[buffer1Offset+2] & 0xFF) << 40) |
				(((long)buffer1[buffer1Offset+3] & 0xFF) << 32) |
				(((long)buffer1[buffer1Offset+4] & 0xFF) << 24) |
				(((long)buffer1[buffer1Offset+5] & 0xFF) << 16) |
				(((long)buffer1[buffer1Offset+6] & 0xFF) << 8) |
				(((long)buffer1[buffer1Offset+7] & 0xFF));
		long second =  (((long)buffer2[buffer2Offset] & 0xFF) << 56) |
				(((long)buffer2[buffer2Offset+1] & 0xFF) << 48) |
				(((long)buffer2[buffer2Offset+2] & 0xFF) << 40) |
				(((long)buffer2[buffer2Offset+3] & 0xFF) << 32) |
				(((long)buffer2[buffer2Offset+4] & 0xFF) << 24) |
				(((long)buffer2[buffer2Offset+5] & 0xFF) << 16) |
				(((long)buffer2[buffer2Offset+6] & 0xFF) << 8) |
				(((long)buffer2[buffer2Offset+7] & 0xFF));
		
		if(first > second)
		{
			return 1;
		}
		else if(first < second)
		{
			return -1;
		}
		else
		{
			return 0;
		}
	}

    /**
     * Get this item's null status.
     * @return the status stored in front of the value, or -2 if this item is not nullable
     */
    public int getNullStatus()
    {
		if(sqlNullable)
		{
			// Two-byte big-endian status just before the value, at offset-4 and offset-3; offset
			// must be at least 4 for nullable items.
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
}
