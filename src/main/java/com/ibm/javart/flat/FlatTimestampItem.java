package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayTimestampItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.DateTimeUtil;

import java.util.Calendar;

/**
 * Implements a Cobol overlay for timestamp values.
 * 
 */
public class FlatTimestampItem extends OverlayTimestampItem implements TemporaryValue {

    private static final long serialVersionUID = 70L;

    private byte[] buffer;

    private boolean sqlNullable;

    /**
     * Temporary-value pool is pended to itself to form a linked list.
     */
    FlatTimestampItem nextTemp;

    /**
     * Initializes an item that will be used by FlatItemFactory.
     */
    FlatTimestampItem() {

        // The values passed here are placeholders; the pooled branch of get replaces the layout
        // fields before use.
        super("", null, -2, 0, 0, 4, "yyyy", false, false, 0,
                0, "J'yyyy';", false);
    }

    /**
     * Creates a FlatTimestampItem for a record.
     * 
     * @param buffer
     *            data structure where this overlay is used
     * @param offset
     *            offset to the beginning of the overlay
     * @param myName
     *            name of the FlatTimestampItem
     * @param signature
     *            signature of the FlatTimestampItem
     * @param isLeaf
     *            flag to indicate whether the item is a leaf
     * @param startCode
     *            starting field code
     * @param endCode
     *            ending field code
     * @param length
     *            length of the timestamp including period and decimal fractions
     * @param pattern
     *            pattern to apply when retrieving the result
     * @param container
     *            reference to the item's container
     * @param sqlNullable
     *            true if the item is nullable for SQL
     * 
     */
    private FlatTimestampItem(byte[] buffer, int offset, String myName, String signature, boolean isLeaf,
            int startCode, int endCode, int length, String pattern, OverlayContainer container,
            boolean sqlNullable) {

        // The third argument is -1 for a nullable item and -2 otherwise.
        super(myName, container, sqlNullable ? -1 : -2, startCode, endCode,
                length, pattern, isLeaf, false, offset, offset, signature, false);
        this.buffer = buffer;
        this.sqlNullable = sqlNullable;
    }

    /**
     * Returns a FlatTimestampItem -- possibly cached or ready to be cached, depending on the value of
     * <code>forPool</code>.
     * 
     * @param myName
     *            name of the FlatTimestampItem
     * @param container
     *            reference to the item's container
     * @param startCode
     *            starting field code
     * @param endCode
     *            ending field code
     * @param length
     *            length of the timestamp including period and decimal fractions
     * @param pattern
     *            pattern to apply when retrieving the result
     * @param isLeaf
     *            flag to indicate whether the item is a leaf
     * @param offset
     *            offset to the beginning of the overlay
     * @param signature
     *            signature of the FlatTimestampItem
     * @param buffer
     *            data structure where this overlay is used
     * @param sqlNullable
     *            true if the item is nullable for SQL
     * @param program
     *            program which holds this overlay
     * @param forPool
     *            if true, the FlatTimestampItem is cleared for caching in the TempObjectPool
     * @return a FlatTimestampItem -- possibly cached or ready to cache, according to the
     *         <code>forPool</code> parameter
     */
    public static FlatTimestampItem get(String myName, OverlayContainer container, int startCode,
            int endCode, int length, String pattern, boolean isLeaf, int offset, String signature,
            byte[] buffer, boolean sqlNullable, Program program, boolean forPool) {

        if (!forPool)
            return new FlatTimestampItem(buffer, offset, myName, signature, isLeaf, startCode,
                    endCode, length, pattern, container, sqlNullable);
        else {
            // A reused instance keeps the layout of its previous use, so startCode, endCode,
            // length and pattern must be reset along with the other fields.
            FlatTimestampItem item = program._runUnit().getFlatItemFactory().nextTimestamp();
            item.buffer = buffer;
            item.sqlNullable = sqlNullable;
            item.offset = offset;
            item.maxBufferOffset = offset;
            item.name = myName;
            item.signature = signature;
            item.isLeaf = isLeaf;
            item.startCode = startCode;
            item.endCode = endCode;
            item.length = length;
            item.pattern = pattern;
            item.setContainer(container);
            return item;
        }
    }

    @Override
    public FlatTimestampItem copy() {
        // The copy shares the same buffer array as this item.
        return new FlatTimestampItem(buffer, offset, name, signature, isLeaf, startCode, endCode, length,
                pattern, getContainer(), sqlNullable);
    }

    @Override
    public void stopCaching(ByteStorage storage) {
    }

    /**
     * An empty timestamp is the current date and time, not zeros. The temporary item is created as
     * non-nullable, so the indicator bytes before offset are left untouched.
     */
    public static void setEmpty(byte[] buffer, int offset, OverlayContainer container, int startCode, int endCode, int length, String pattern, String signature) {
        // set value to empty
        FlatTimestampItem item = new FlatTimestampItem(buffer, offset, "",
                signature, false, startCode, endCode, length, pattern,
                container, false);
        
        Calendar cal = DateTimeUtil.getNewCalendar();
        // The sub-second part is passed separately, scaled by 1000; for example, 123 ms becomes
        // 123000.
        int milli = cal.get(Calendar.MILLISECOND) * 1000;
        cal.set(Calendar.MILLISECOND, 0);
        item.setValue(cal, milli);
    }
    
    public int getNullStatus() {
        // The indicator is a big-endian signed 16-bit value at offset-4 and offset-3, so a
        // nullable item needs offset >= 4.
        if (sqlNullable)
            return ((short) ((buffer[offset - 4] & 0xff) << 8 | (buffer[offset - 3] & 0xff)));
        else
            return -2;
    }

    public void setNullStatus(int status) {
        if (sqlNullable) {
            // Only the low 16 bits of status are written.
            buffer[offset - 4] = (byte) (status >> 8);
            buffer[offset - 3] = (byte) status;
        }
    }

    protected boolean maxSerialize() {
        return false;
    }
}
