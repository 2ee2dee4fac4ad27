package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayBooleanItem;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

/**
 * An item a boolean value.
 * This subclass is used for top level program storage.
 * 
 */
public class FlatBooleanItem extends OverlayBooleanItem implements TemporaryValue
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
	FlatBooleanItem nextTemp;

	/**
	 * Create an empty dummy item.
	 */
	FlatBooleanItem()
	{
		// Placeholder for a pooled instance; get resets buffer, offset, name, isLeaf, container
		// and nullability before use.
		super("", null, -2, false, false, 0, 0, "0;");
	}

	/**
	 * Standard constructor
	 *
	 * @param name of the item
	 * @param container the parent item
	 */
	private FlatBooleanItem(
		byte[] buffer,
		int offset, 
		String name,  
		boolean isLeaf,
		OverlayContainer container,
		boolean sqlNullable)
	{
		super(name, container, sqlNullable ? -1 : -2, isLeaf, false, offset, offset, "0;");
		
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * Get a new FlatBooleanItem instance.
	 * This is a factory method that can construct different objects depending on if
	 * the pool should be used or not.
	 * @param container the parent item
	 */
	public static FlatBooleanItem get(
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
			// A pooled instance keeps its previous user's state, so each per-caller field is reset
			// below.
			FlatBooleanItem item = runningProgram._runUnit().getFlatItemFactory().nextBoolean();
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
			return new FlatBooleanItem(buffer, offset, name, isLeaf, container, sqlNullable);
		}
	}

	/**
	 * Create a copy of this item that points to the same data
	 */
	public FlatBooleanItem copy()
	{
		return new FlatBooleanItem(buffer, offset, name, isLeaf, getContainer(), sqlNullable);
	}
	
	/**
	 * True if the stored byte is not 0
	 */
	public boolean getValue()
	{
		// Any nonzero byte reads as true, not just the 1 written by setValue.
		return (buffer[offset] == 0 ? false : true);
	}

	/**
	 * Store the value as 1 or 0
	 */
	public void setValue(boolean value)
	{
		// Writes only 1 or 0, although getValue accepts any nonzero byte.
		buffer[offset] = (byte)(value ? 1 : 0);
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
	 */
	public static void setEmpty(byte[] buffer, int offset)
	{
		buffer[offset] = 0;
	}

	/**
	 * Get this item's null status.
	 * @return the status stored in front of the value, or -2 if this item is not nullable
	 */
	public int getNullStatus()
	{
		if(sqlNullable)
		{
			// Two-byte big-endian status at offset-4 and offset-3; bytes 0x00 0x01 read as 1, and
			// 0xFF 0xFF read as -1. Offset must be at least 4 for nullable items.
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
