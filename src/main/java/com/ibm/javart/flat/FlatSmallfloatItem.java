package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlaySmallfloatItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Program;

/**
 * Implements a Cobol overlay for small float values.
 * 
 */
public class FlatSmallfloatItem extends OverlaySmallfloatItem implements TemporaryValue {

    private static final long serialVersionUID = 70L;

    private byte[] buffer;

    private boolean sqlNullable;

    /**
     * Temporary-value pool is pended to itself to form a linked list.
     */

    FlatSmallfloatItem nextTemp;

    /**
     * Initializes an item that will be used by FlatItemFactory.
     */
    FlatSmallfloatItem() {

        // The values passed here are placeholders; the pooled branch of get replaces name, offset,
        // container and nullability before the item is handed out.
        super("", null, -2, false, false, 0, 0, "f;");
    }

    /**
     * Creates a FlatSmallfloatItem for a record.
     * 
     * @param buffer
     *            data structure where this overlay is used
     * @param offset
     *            offset to the beginning of the overlay
     * @param myName
     *            name of the FlatSmallfloatItem
     * @param isLeaf
     *            flag to indicate whether the item is a leaf
     * @param container
     *            reference to the item's container
     * @param sqlNullable
     *            flag to indicate whether the item is nullable for SQL
     * 
     */
    private FlatSmallfloatItem(byte[] buffer, int offset, String myName, boolean isLeaf,
            OverlayContainer container, boolean sqlNullable) {

        // The third argument is -1 for a nullable item and -2 otherwise, matching the -2 that
        // getNullStatus returns for a non-nullable item.
        super(myName, container, sqlNullable ? -1 : -2, isLeaf,
                false, offset, offset, "f;");
        this.buffer = buffer;
        this.sqlNullable = sqlNullable;
    }

    /**
     * Returns a FlatSmallfloatItem -- possibly cached or ready to be cached, depending on the value of
     * <code>forPool</code>.
     * 
     * @param myName
     *            name of the FlatSmallfloatItem
     * @param container
     *            reference to the item's container
     * @param isLeaf
     *            flag to indicate whether the item is a leaf
     * @param offset
     *            offset to the beginning of the overlay
     * @param buffer
     *            data structure where this overlay is used
     * @param sqlNullable
     *            true if the item is nullable for SQL
     * @param program
     *            Program object
     * @param forPool
     *            if true, the FlatSmallfloatItem is cleared for caching in the TempObjectPool
     * @return a FlatSmallfloatItem -- possibly cached or ready to cache, according to the <code>forPool</code>
     *         parameter
     */
    public static FlatSmallfloatItem get(String myName, OverlayContainer container, boolean isLeaf,
            int offset, byte[] buffer, boolean sqlNullable, Program program, boolean forPool) {
        if (!forPool)
            return new FlatSmallfloatItem(buffer, offset, myName, isLeaf, container, sqlNullable);
        else {
            // A reused instance keeps its previous fields, so each one is reset here. The
            // signature needs no reset because every instance uses "f;".
            FlatSmallfloatItem smallFloat = program._runUnit().getFlatItemFactory().nextSmallfloat();
            smallFloat.buffer = buffer;
            smallFloat.sqlNullable = sqlNullable;
            smallFloat.offset = offset;
            smallFloat.maxBufferOffset = offset;
            smallFloat.name = myName;
            smallFloat.isLeaf = isLeaf;
            smallFloat.setContainer(container);
            return smallFloat;
        }
    }

    @Override
    public FlatSmallfloatItem copy() {
        // The copy refers to the same buffer array, not to a copy of the bytes.
        return new FlatSmallfloatItem(buffer, offset, name, isLeaf, getContainer(), sqlNullable);
    }

    @Override
    public float getValue() {
        // The four bytes are a big-endian IEEE 754 single; for example, 3F 80 00 00 decodes to
        // 1.0f.
        return Float.intBitsToFloat(((buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff));
    }

    @Override
    public void setValue(float newValue) {
        // The raw bit pattern is kept, so NaN payloads survive a write followed by a read.
        int floatBits = Float.floatToRawIntBits(newValue);
        buffer[offset] = (byte) (floatBits >>> 24);
        buffer[offset + 1] = (byte) (floatBits >>> 16);
        buffer[offset + 2] = (byte) (floatBits >>> 8);
        buffer[offset + 3] = (byte) (floatBits);
    }

    @Override
    public void stopCaching(ByteStorage storage) {
    }

    /**
     * All-zero bytes decode to +0.0f.
     */
    public static void setEmpty(byte[] buffer, int offset) {
        buffer[offset] = 0x00;
        buffer[offset + 1] = 0x00;
        buffer[offset + 2] = 0x00;
        buffer[offset + 3] = 0x00;
    }

    /**
     * Standalone comparison handler. Compares the values of two float fields.
     * 
     * @param target
     *            byte array buffer containing the target float value
     * @param targetPostion
     *            offset within target to the target float value's bytes
     * @param operand
     *            byte array buffer containing the float operand value
     * @param operandPosition
     *            offset within operand to the operand float value's bytes
     * @return 1 if the target float value > than the operand float value 0 if the target float value ==
     *         the operand float value -1 if the target float value < the operand float value
     */
    public static int compare(byte[] target, int targetPostion, byte[] operand, int operandPosition) {

        // Both operands are decoded the same big-endian way as getValue.
        int targetIntValue = (target[targetPostion] & 0xff) << 24 | (target[targetPostion + 1] & 0xff) << 16
                | (target[targetPostion + 2] & 0xff) << 8 | target[targetPostion + 3] & 0xff;

        int operandIntValue = (operand[operandPosition] & 0xff) << 24
                | (operand[operandPosition + 1] & 0xff) << 16 | (operand[operandPosition + 2] & 0xff) << 8
                | operand[operandPosition + 3] & 0xff;

        float targetFloatValue = Float.intBitsToFloat(targetIntValue);
        float operandFloatValue = Float.intBitsToFloat(operandIntValue);

        // A NaN on either side is neither greater nor less, so it yields 0. Likewise, -0.0f and
        // +0.0f compare equal.
        if (targetFloatValue > operandFloatValue)
            return 1;
        else if (targetFloatValue < operandFloatValue)
            return -1;
        else
            return 0;
    }

    @Override
    public int getNullStatus() {
        // The indicator is a big-endian signed 16-bit value at offset-4 and offset-3, so a
        // nullable item needs offset >= 4.
        if (sqlNullable)
            return ((short) ((buffer[offset - 4] & 0xff) << 8 | (buffer[offset - 3] & 0xff)));
        else
            return -2;
    }

    @Override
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
