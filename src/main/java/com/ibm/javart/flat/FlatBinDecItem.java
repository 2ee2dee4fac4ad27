package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayBinDecItem;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.resources.Program;

import java.math.BigDecimal;

/**
 * An item with a BigDecimal representing
 * a binary decimal field data.
 * This subclass uses a provided byte array.
 * 
 */
public class FlatBinDecItem extends OverlayBinDecItem implements TemporaryValue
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
	FlatBinDecItem nextTemp;
	
	/**
	 * Create an empty dummy item.
	 */
	FlatBinDecItem()
	{
		// Placeholder for a pooled instance; get overwrites the per-use fields, including length,
		// decimals and lengthInBytes.
		super("", null, -2, 4,1, false, false, 0, 0, "b4:1;");
	}

	/**
	 * Private constructor for standard flat item
	 *
	 * @param name of the item
	 * @param container the parent item
	 */
	private FlatBinDecItem(
		byte[] buffer,
		int offset, 
		String name, 
		String signature,
		int length,
		int decimals, 
		boolean isLeaf, 
		OverlayContainer container,
		boolean sqlNullable)
	{
		super(name, container, sqlNullable ? -1 : -2, length, decimals, isLeaf, false, offset, offset, signature);

		this.buffer = buffer;
        this.sqlNullable = sqlNullable;
	}
	
	/**
	 * Get a new FlatBinDecItem instance.
	 * This is a factory method that can construct different objects depending on if
	 * the pool should be used or not.
	 * @param container the parent item
	 */
	public static FlatBinDecItem get(
		String name, 
		OverlayContainer container, 
		int length,
		int decimals,  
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
			FlatBinDecItem item = runningProgram._runUnit().getFlatItemFactory().nextBinDec();
			//Initialize required member variables, they will need to change for the next caller
			item.buffer = buffer;
            item.sqlNullable = sqlNullable;
            item.offset = offset;
			item.maxBufferOffset = offset;
			item.name = name;
			item.signature = signature;
			item.isLeaf = isLeaf;
			item.length = length;
			item.decimals = decimals;
			item.setContainer(container);
			// Storage size follows the digit count: 1 to 4 digits use 2 bytes, 5 to 9 use 4, and
			// 10 or more use 8. For example, length 9 gives 4 bytes.
			if(item.length < 5)
				item.lengthInBytes = 2;
			else if(item.length < 10)
				item.lengthInBytes = 4;
			else
				item.lengthInBytes = 8;
			return item;
		}
		else	//Standard object creation
		{
			return new FlatBinDecItem(buffer, offset, name, signature, length, decimals, isLeaf, container, sqlNullable);
		}
	}

	/**
	 * Create a copy of this item
	 * @return a new FlatBinDecItem that points to the same data
	 */
	public FlatBinDecItem copy()
	{
        // Non-pooled copy sharing this buffer, so writes through either item change the same
        // bytes.
        return new FlatBinDecItem(buffer, offset, name, signature, this.length, decimals, isLeaf, getContainer(), sqlNullable);
	}
    
	/**
	 * Largest value this item can hold
	 */
	public BigDecimal getMaxValue()
	{
		return Assign.getBinDecMax(this.length, this.decimals);
	}
	
	/**
	 * Smallest value this item can hold
	 */
	public BigDecimal getMinValue()
	{
		return Assign.getBinDecMin(this.length, this.decimals);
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
	public static void setEmpty(byte[] buffer, int offset, int length)
	{
		switch(length)
		{
			// Cases fall through on purpose: 8 clears four bytes and continues into the 4 and 2
			// cases, clearing eight in total; 4 clears four, and 2 clears two. Any other length
			// writes nothing.
			case 8:
				buffer[offset++] = 0;
				buffer[offset++] = 0;
				buffer[offset++] = 0;
				buffer[offset++] = 0;
			case 4:
				buffer[offset++] = 0;
				buffer[offset++] = 0;
			case 2:
				buffer[offset++] = 0;
				buffer[offset] = 0;
			break;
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
}
