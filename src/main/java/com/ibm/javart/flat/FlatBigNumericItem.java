package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.OverlayBigNumericItem;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.NumericUtil;

import java.math.BigInteger;

/**
 * An item with a BigInteger representing numeric or decimal data.
 * This subclass is used for top level program storage.
 * 
 */
public class FlatBigNumericItem extends OverlayBigNumericItem implements TemporaryValue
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
    FlatBigNumericItem nextTemp;

	/**
	 * Create an empty dummy item.
	 */
	FlatBigNumericItem()
	{
		// Placeholder values for a pooled instance; get overwrites buffer, offset, name,
		// signature, length, type and the other per-use fields before handing it out.
		super("", null, -2, 19, NumericUtil.NUM, false, false, 0, 0, "N19;", false);
	}
	
	/**
	 * Private constructor for standard flat item
	 *
	 * @param name of the item
	 * @param container the parent item
	 */
	private FlatBigNumericItem(
		byte[] buffer,
		int offset, 
		String name, 
		String signature,
		int length,
		byte type, 
		boolean isLeaf, 
		OverlayContainer container,
		boolean sqlNullable)
	{
		// Start and max buffer offset both begin at offset. The -2 passed for non-nullable items
		// matches what getNullStatus returns for them.
		super(name, container, sqlNullable ? -1 : -2, length, type, isLeaf, false, offset, offset, signature, false);

		this.buffer = buffer;
        this.sqlNullable = sqlNullable;
	}
	
	/**
	 * Get a new FlatBigNumericItem instance.
	 * This is a factory method that can construct different objects depending on if
	 * the pool should be used or not.
	 * @param container the parent item
	 */
	public static FlatBigNumericItem get(
		String name, 
		OverlayContainer container, 
		int length, 				//Format dependent (Arbitrary precision for pure decimal)
		byte type, 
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
			// A pooled instance keeps the state of its previous user, so every field below that
			// can differ between callers must be reset here.
			FlatBigNumericItem item = runningProgram._runUnit().getFlatItemFactory().nextBigNumeric();
			//Initialize required member variables, they will need to change for the next caller
			item.buffer = buffer;
            item.sqlNullable = sqlNullable;
            item.offset = offset;
			item.maxBufferOffset = offset;
			item.name = name;
			item.signature = signature;
			item.isLeaf = isLeaf;
			item.length = length;
			item.type = type;
			item.setContainer(container);

			// Recomputed because length or type may differ from the pooled instance's last use;
			// both setValue methods rely on it.
			item.lengthInBytes = NumericUtil.getLengthInBytes(length, type);

			return item;
		}
		else	//Standard object creation
		{
			return new FlatBigNumericItem(buffer, offset, name, signature, length, type, isLeaf, container, sqlNullable);
		}
	}

	/**
	 * Create a copy of this item
	 * @return a new FlatBigNumericItem that points to the same data
	 */
	public FlatBigNumericItem copy()
	{
        // The copy is a new, non-pooled item that shares this buffer, so writes through either one
        // change the same bytes.
        return new FlatBigNumericItem(buffer, offset, name, signature, length, type, isLeaf, getContainer(), sqlNullable);
	}
	
	/**
	 * Get this item's value
	 * @return the BigInteger associated with this item.
	 */
	public BigInteger getValue(Program runningProgram)
		throws JavartException
	{
		switch(type)
		{
			case NumericUtil.NUM:
				// Reading passes both positive masks, so num and numc decode with the same call;
				// only setValue chooses between them.
				return NumericUtil.numToBigInteger(
						buffer, 
						offset, 
						length,
						NumericUtil.LOCAL_POSITIVE_NUM_MASK,
						NumericUtil.LOCAL_POSITIVE_NUMC_MASK,
						NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK,
						Platform.IS_ASCII, 
						this, 
						runningProgram);
			case NumericUtil.NUMC:
				return NumericUtil.numToBigInteger(
						buffer, 
						offset, 
						length,
						NumericUtil.LOCAL_POSITIVE_NUM_MASK,
						NumericUtil.LOCAL_POSITIVE_NUMC_MASK,
						NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK,
						Platform.IS_ASCII, 
						this, 
						runningProgram);
			// pacf has no case of its own here and is read through the decimal path along with
			// every other type.
			default:
				//Decimal
				return NumericUtil.decimalToBigInteger(buffer, offset, length, this, runningProgram);
		}
	}

	/**
	 * Update the value of this item with the passed in BigInteger
	 * @param value the new value for this item.
	 */
	public void setValue(BigInteger value)
	{
		switch(type)
		{
			case NumericUtil.NUM:
				NumericUtil.toNum(value, buffer, offset, length, NumericUtil.LOCAL_POSITIVE_NUM_MASK, NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK, NumericUtil.LOCAL_ZERO_DIFF);
				break;
			case NumericUtil.NUMC:
				NumericUtil.toNum(value, buffer, offset, length, NumericUtil.LOCAL_POSITIVE_NUMC_MASK, NumericUtil.LOCAL_NEGATIVE_NUM_NUMC_MASK, NumericUtil.LOCAL_ZERO_DIFF);
				break;
			case NumericUtil.PACF:
				// pacf and the other decimal types differ only in the final byte argument passed
				// to toDecimal.
				NumericUtil.toDecimal(value, buffer, offset, length, lengthInBytes, (byte)15);
				break;
			default:
				//Decimal
				NumericUtil.toDecimal(value, buffer, offset, length, lengthInBytes, (byte)12);
				break;
		}
	}

	/**
	 * Nothing is cached for flat items.
	 */
	public void stopCaching(ByteStorage storage)
	{
		/* Do nothing */
	}
	
	/**
	 * Set a smaller number of bytes to 0 or ' 'and 0 for decimals
	 */
	public static void setEmpty(byte[] buffer, int offset, int length, byte outputType)
	{
		switch(outputType)
		{
			case NumericUtil.NUM:
				FlatNumericItem.setNumEmpty(buffer, offset, length);
				break;
			case NumericUtil.NUMC:
				FlatNumericItem.setNumcEmpty(buffer, offset, length);
				break;
			case NumericUtil.PACF:
				FlatNumericItem.setPacfEmpty(buffer, offset, length);
				break;
			default:	//decimal and BinDec
				FlatNumericItem.setDecimalEmpty(buffer, offset, length);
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
            // Nullable items keep a two-byte big-endian status at offset-4 and offset-3, so offset
            // must be at least 4. Bytes 0xFF 0xFF give (short)0xFF00 | 0xFF = -1.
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
            // Only the low 16 bits are kept; a non-nullable item ignores the call.
            buffer[offset - 4] = (byte)(newStatus >> 8);
            buffer[offset - 3] = (byte)newStatus;
        }
    }

	/**
	 * Sets this item's value to the char passed in as a byte array.
     * A null status of -1 is changed to 0.
     * This method assumes the byte array is properly formated for numeric items
	 */
	public void setValue(byte[] passedIn, int passedInOffset, Program runningProgram)
	{
		// Copies lengthInBytes raw bytes with no format check. For a non-nullable item
		// getNullStatus returns -2, so the status is left alone.
		System.arraycopy(passedIn, passedInOffset, buffer, offset, lengthInBytes);
		//Modify the null status if this item has an indicator.
		//It only modifies the status if it was -1
		if(getNullStatus() == -1)
		{
			setNullStatus(0);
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
