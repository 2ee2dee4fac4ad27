package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Constants;
import com.ibm.javart.JavartException;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayTimeItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;
import com.ibm.javart.util.JavartUtil;

import java.util.Calendar;

/**
 * Implements a Cobol overlay for time point values.
 * 
 */
public class FlatTimeItem extends OverlayTimeItem implements TemporaryValue {
	
	private static final long serialVersionUID = 70L;
	
	private byte[] buffer;
	
	private boolean sqlNullable;
	
	/**
	 * Temporary-value pool is pended to itself to form a linked list.
	 */

	FlatTimeItem nextTemp;
	
	/**
	 * Initializes an item that will be used by FlatItemFactory. 
	 */
	FlatTimeItem() {
	    
	    // The values passed here are placeholders; the pooled branch of get replaces them before
	    // use.
	    super("", null, -2, false, false, 0, 0, "L;", false);
	}
	
	/**
	 * Creates a FlatTimeItem for a record.
	 * 
	 * @param buffer data structure where this overlay is used
	 * @param offset offset to the beginning of the overlay
	 * @param myName name of the FlatTimeItem
	 * @param isLeaf flag to indicate whether the item is a leaf
	 * @param container reference to the item's container
	 * @param sqlNullable flag to indicate whether the item is nullable for SQL
	 */
	private FlatTimeItem(byte[] buffer, int offset, String myName, boolean isLeaf,
			OverlayContainer container, boolean sqlNullable) {
	    
		// The third argument is -1 for a nullable item and -2 otherwise.
		super(myName, container, sqlNullable ? -1 : -2, isLeaf,
				false, offset, offset, "L;", false);
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}
	
	/**
	 * Returns a FlatTimeItem -- possibly cached or ready to be 
	 * cached, depending on the value of <code>forPool</code>. 
	 * @param myName name of the FlatTimeItem
	 * @param container reference to the item's container
	 * @param isLeaf flag to indicate whether the item is a leaf
	 * @param offset offset to the beginning of the overlay
	 * @param buffer data structure where this overlay is used
	 * @param sqlNullable true if the item is nullable for SQL	 
	 * @param program Program object
	 * @param forPool if true, the FlatTimeItem is cleared for caching in the TempObjectPool
	 * @return a FlatTimeItem -- possibly cached or ready to cache, according to the
	 * <code>forPool</code> parameter
	 */
	public static FlatTimeItem get(String myName, OverlayContainer container,
			boolean isLeaf, int offset, byte[] buffer, boolean sqlNullable, Program program, boolean forPool) {
		
		if (!forPool)
			return new FlatTimeItem(buffer, offset, myName, isLeaf,
					container, sqlNullable);
		else {
			// A reused instance keeps its previous fields, so each one the constructor would set
			// is reset here.
			FlatTimeItem timeItem = program._runUnit().getFlatItemFactory().nextTime();
			timeItem.buffer = buffer;
			timeItem.sqlNullable = sqlNullable;
			timeItem.offset = offset;
			timeItem.maxBufferOffset = offset;
			timeItem.name = myName;
			timeItem.isLeaf = isLeaf;
			timeItem.setContainer(container);
			return timeItem;
		}
	}
	
	@Override
	public FlatTimeItem copy() {
		// The copy shares the same buffer array as this item.
		return new FlatTimeItem(
				buffer, 
				offset, 
				name, 
				isLeaf, 
				getContainer(), 
				sqlNullable);
	}
	
	@Override
	public long getValue(Program program) throws JavartException {
		int hours;
		int minutes;
		int seconds;
		
		// The six bytes are HHMMSS digit characters; for example, "134502" gives 13, 45 and 2.
		// Non-digit bytes are not rejected here and simply produce out-of-range digit values.
		hours = (buffer[offset] - Constants.ZERO_CHAR_BYTE) * 10 +
			(buffer[offset+1] - Constants.ZERO_CHAR_BYTE);
		minutes = (buffer[offset + 2] - Constants.ZERO_CHAR_BYTE) * 10 +
		(buffer[offset+3] - Constants.ZERO_CHAR_BYTE);
		seconds = (buffer[offset + 4] - Constants.ZERO_CHAR_BYTE) * 10 +
		(buffer[offset+5] - Constants.ZERO_CHAR_BYTE);
		
		try {
			// Only the time fields of cal are set, so the result carries whatever date cal already
			// holds.
			cal.set(Calendar.HOUR_OF_DAY, hours);
			cal.set(Calendar.MINUTE, minutes);
			cal.set(Calendar.SECOND, seconds);
			// Milliseconds are cleared so that equal HHMMSS values give equal results.
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTimeInMillis();
		} catch (Exception e) { // error parsing a time string
			JavartUtil.throwDataFormatException(name(), program);
			return 0;
		}
	}
	
	/**
	 * Sets the value of the item.
	 * @param newValue    New dateTime value.
	 */
	public void setValue(long newValue) {
		int hours;
		int minutes;
		int seconds;
		
		// The default zone offset is added so the remainders below give local wall-clock time. For
		// example, with an offset of +3,600,000 ms, a newValue of 0 is stored as 010000.
		long adjustedValue = newValue + DateTimeUtil.DEFAULT_TIME_ZONE.getOffset(newValue);
		
		newValue = adjustedValue / 1000; // convert to seconds
		seconds = (int) (newValue % 60); // get the seconds
		newValue /= 60; // get the number of minutes
		minutes = (int) (newValue % 60); // get the minutes remainder
		newValue /= 60; // get the number of hours
		// Whole days are discarded; only the time within the day is stored.
		hours = (int) (newValue % 24); // get the hours remainder 

		buffer[offset] = (byte) ((hours / 10) + Constants.ZERO_CHAR_BYTE);
		buffer[offset + 1] = (byte) ((hours % 10) + Constants.ZERO_CHAR_BYTE);
		buffer[offset + 2] = (byte) ((minutes / 10) + Constants.ZERO_CHAR_BYTE);
		buffer[offset + 3] = (byte) ((minutes % 10) + Constants.ZERO_CHAR_BYTE);
		buffer[offset + 4] = (byte) ((seconds / 10) + Constants.ZERO_CHAR_BYTE);
		buffer[offset + 5] = (byte) ((seconds % 10) + Constants.ZERO_CHAR_BYTE);
	}

	@Override
	public void stopCaching(ByteStorage storage) {
	}
	
	/**
	 * An empty time is six zero characters, "000000".
	 */
	public static void setEmpty(byte[] buffer, int offset) {
		buffer[offset] = Constants.ZERO_CHAR_BYTE;
		buffer[offset + 1] = Constants.ZERO_CHAR_BYTE;
		buffer[offset + 2] = Constants.ZERO_CHAR_BYTE;
		buffer[offset + 3] = Constants.ZERO_CHAR_BYTE;
		buffer[offset + 4] = Constants.ZERO_CHAR_BYTE;
		buffer[offset + 5] = Constants.ZERO_CHAR_BYTE;
	}
	
	/**
	 * Standalone copy handler.
	 * Copies the six HHMMSS digit bytes of one time to another,
	 * raising a data format exception for each byte that is not a digit.
	 * @param program     program object.
	 * @param itemName    name of the item reported on a format error.
	 * @param target      in-memory location to which value is copied.
	 * @param tarOffset   offset of the value within target.
	 * @param operand     in-memory location from which value is copied.
	 * @param operOffset  offset of the value within operand.
	 * @throws JavartException
	 */
	public static void setValue(Program program, String itemName, byte[] target, int tarOffset, byte[] operand, int operOffset) throws JavartException {
	    byte converted;
		byte maxDigit;
		maxDigit = (byte) (Constants.ZERO_CHAR_BYTE + 9);
		
		// Each byte is checked only for being a digit, not for range, so an hour of 99 is copied.
		// Bytes before a failing byte have already been written.
		for (int i=0 ; i <6; i++) {
			converted = operand[operOffset + i];
			if ( (Constants.ZERO_CHAR_BYTE <= converted) && (converted <= maxDigit) )
				target[tarOffset + i] = converted;
			else 
				JavartUtil.throwDataFormatException(itemName, program);
		}
	}
	
    /**
     * Standalone comparison handler. Compares the values of two fields.
     * 
     * @param program   program object
     * @param item1     name of first field to compare
     * @param p1        in-memory location of data for first variable
     * @param off1      offset of the first value within p1
     * @param item2     name of second field to compare
     * @param p2        in-memory location of data for second variable
     * @param off2      offset of the second value within p2
     * @return 1 if the value of the first field is greater than the value of the second 
     *         0 if the two values are equal
     *        -1 if the value of the first field is less than the value of the second
     * @throws JavartException
     */
	public static int compare(
		Program program, final String item1, byte[] p1, int off1, 
		final String item2, byte[] p2, int off2) throws JavartException
	{
		int hours1;
		int hours2;
		int minutes1;
		int minutes2;
		int seconds1;
		int seconds2;
		
		// The post-increments walk the six bytes in order; the last read takes off1 without
		// advancing it.
		hours1 = (p1[off1++] - Constants.ZERO_CHAR_BYTE) * 10 +
			(p1[off1++] - Constants.ZERO_CHAR_BYTE);
		minutes1 = (p1[off1++] - Constants.ZERO_CHAR_BYTE) * 10 +
			(p1[off1++] - Constants.ZERO_CHAR_BYTE);
		seconds1 = (p1[off1++] - Constants.ZERO_CHAR_BYTE) * 10 +
			(p1[off1]   - Constants.ZERO_CHAR_BYTE);	
		
		// The first operand is validated before the second is read, so an error names item1 when
		// both are invalid.
		if (hours1 < 0 || hours1 > 23 ||
				minutes1 < 0 || minutes1 > 59 ||
				seconds1 < 0 || seconds1 > 59 )
			JavartUtil.throwDataFormatException(item1, program);
		
		hours2 = (p2[off2++] - Constants.ZERO_CHAR_BYTE) * 10 +
			(p2[off2++] - Constants.ZERO_CHAR_BYTE);
		minutes2 = (p2[off2++] - Constants.ZERO_CHAR_BYTE) * 10 +
			(p2[off2++] - Constants.ZERO_CHAR_BYTE);
		seconds2 = (p2[off2++] - Constants.ZERO_CHAR_BYTE) * 10 +
			(p2[off2]   - Constants.ZERO_CHAR_BYTE);	
		
		if (hours2 < 0 || hours2 > 23 ||
				minutes2 < 0 || minutes2 > 59 ||
				seconds2 < 0 || seconds2 > 59 )
			JavartUtil.throwDataFormatException(item2, program);
			
		// The comparison is ordered by hours, then minutes, then seconds.
		if (hours1 == hours2) {	
			if (minutes1 == minutes2 ) {	
				if (seconds1 == seconds2 )
					return 0;
				else
					return (seconds1 > seconds2 ? 1 : -1);
			}	
			else
				return (minutes1 > minutes2 ? 1 : -1);
		}
		else
			return (hours1 > hours2 ? 1 : -1);
	}
	
	/**
	 * The indicator is a big-endian signed 16-bit value at offset-4 and offset-3, so a nullable
	 * item needs offset >= 4.
	 */
	public int getNullStatus() {
        if (sqlNullable)
            return ((short) ((buffer[offset - 4] & 0xff) << 8 | (buffer[offset - 3] & 0xff)));
        else
            return -2;
	}
	
	public void setNullStatus(int status) {
	    // Only the low 16 bits of status are written.
	    if (sqlNullable) {
	        buffer[offset - 4] = (byte) (status >> 8);
	        buffer[offset - 3] = (byte) status;
	    }
	}
	
	protected boolean maxSerialize() {
		return false;
	}
}
