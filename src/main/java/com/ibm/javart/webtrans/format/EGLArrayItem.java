/*
 * Adapts a DynamicArray of EGL values to the item interface the format classes use. Each per-index
 * call (text conversion, assignment from input, modified and selected flags, integer reading) goes
 * to the element at that index. Item-wide properties (name, type tests, decimal count) are read
 * from element 0 alone. The Program needed for size, conversion and assignment is also reached
 * through element 0. Callers can validate an index with checkIndex first; the other per-index
 * calls pass it straight to the array.
 */
package com.ibm.javart.webtrans.format;

import com.ibm.javart.BigNumericValue;
import com.ibm.javart.BigintValue;
import com.ibm.javart.BinDecValue;
import com.ibm.javart.CharValue;
import com.ibm.javart.DbcharValue;
import com.ibm.javart.FloatValue;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.NumericDecValue;
import com.ibm.javart.NumericValue;
import com.ibm.javart.OverlayValue;
import com.ibm.javart.SmallNumericValue;
import com.ibm.javart.SmallfloatValue;
import com.ibm.javart.SmallintValue;
import com.ibm.javart.Value;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

/**
 * Encapsulates EGL array item to be used by EGL format classes.
 */
public class EGLArrayItem implements CmnEglArrayOrNonArrayItemInterface {

    private static final long serialVersionUID = 70L;

    /**
     * Backing array that every method reads. It is assigned only in the constructor and never
     * replaced afterwards.
     */
    private DynamicArray _items;

    public EGLArrayItem(DynamicArray items) {
        _items = items;
    }
 
    /**
     * Reaches the running program through the container of element 0. Element 0 must therefore be
     * an OverlayValue for the size, conversion and assignment calls that depend on this to work.
     */
    public Program getProgram() {
        return ((OverlayValue) _items.get(0)).getContainer().program();
    }
    
    /**
     * Throws EGL0144E for a negative index or one not below the array size.
     */
    public void checkIndex(int index) throws JavartException {
        // Example: with 3 elements, indices 0 to 2 return. An index of -1 or 3 falls through to
        // the EGL0144E exception.
        int size = _items.getSize(getProgram());
        if (index >= 0 && size > index) {
            return;
        }
        String message = JavartUtil.errorMessage(getProgram(), "EGL0144E", null);
        throw new JavartException("EGL0144E", message);
    }
    
    public String toString(int index) throws JavartException {
        return ((Value) _items.get(index)).toConcatString(getProgram());
    }

    public int getOccurs() {
        return _items.getSize(getProgram());
    }
 
    public String name() {
        return ((Value) _items.get(0)).name();
    }

    public boolean isDbcsItem() {
        return _items.get(0) instanceof DbcharValue;
    }
    
    public boolean isCharItem() {        
        return _items.get(0) instanceof CharValue;
    }    
    
    /**
     * Reads the element as an int according to its value type. Fractional values are narrowed by
     * casts or intValue, so 2.9 gives 2 and -2.9 gives -2. Any type not listed, or a
     * JavartException while reading, yields 0.
     */
    public int intValue(int index) {
        // todo numberic values cld cause rounding isuues and overflow exceptions ; needs more care
        Value value = (Value) _items.get(index);
        try {
            switch (value.getValueType()) {
                case 9: // bigint
                    return (int) ((BigintValue) value).getValue();
                case 7: // smallint
                    return ((SmallintValue) value).getValue();
                case 8: // int
                    return ((IntValue) value).getValue();
                case 11: // float
                    return (int) ((FloatValue) value).getValue();
                case 12: // smallfloat
                    return (int) ((SmallfloatValue) value).getValue();
                case 15: // big numeric
                    return ((BigNumericValue) value).getValue(getProgram()).intValue();
                case 14: // numeric
                    return (int) ((NumericValue) value).getValue(getProgram());
                case 13: // small numeric
                    return ((SmallNumericValue) value).getValue(getProgram());
                case 16: // numeric with decimals
                    return ((NumericDecValue) value).getValue(getProgram()).intValue();
                default:
                    return 0;
            }

        } catch (JavartException e) {
        }
        return 0;

    }    

    /**
     * The text is assigned to the element as is. Conversion to the element's type is left to
     * Assign.run, and its JavartException passes to the caller.
     */
    public void setInputValue(int index, String string) throws JavartException {
        // todo don't just toss the inital value; move the text into a value, and
        // edit the result
        Value value = (Value) _items.get(index);
        Assign.run(getProgram(), value, string);
    }   

    public void setModified(int index, boolean isModified) {
        ((Value) _items.get(index)).setModified(isModified);
    }

    public void setSelected(int index, boolean selected) {
        ((Value) _items.get(index)).setSelected(selected);
    }    

    public Value elementAt(int idx) {
        return (Value) _items.get(idx);
    }
    
    /**
     * Decimal places come only from element 0. They are nonzero only when that element is a
     * BinDecValue or NumericDecValue; other types report 0.
     */
    public int getDecimals() {
        Value value = (Value) _items.get(0);
        if (value instanceof BinDecValue) {
            return ((BinDecValue) value).getDecimals();
        }
        if (value instanceof NumericDecValue) {
            return ((NumericDecValue) value).getDecimals();
        }

        return 0;
    }

    public boolean isSelected(int index) {
        return ((Value) _items.get(index)).isSelected();
    }    
}
