/*
 * Wraps a single EGL value in the same item interface the format classes use for arrays, so they
 * can treat it as an array of one. Every per-index method ignores its index; only checkIndex looks
 * at it, accepting 0 alone, and getOccurs reports 1 to match. The program needed for conversions
 * and assignments is reached through the wrapped value's container.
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
import com.ibm.javart.operations.Assign;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

/**
 * Class to wrap a non-array EGL item in order to be used by EGL format classes.
 */

public class EGLNonArrayItem implements CmnEglArrayOrNonArrayItemInterface {

    private static final long serialVersionUID = 70L;

    /**
     * The single wrapped value. It must be an OverlayValue, because getProgram casts it to one.
     */
    private Value _item;

    public EGLNonArrayItem(Value item) {
        _item = item;
    }

    public Program getProgram() {
        return ((OverlayValue) _item).getContainer().program();
    }

    /**
     * Any index other than 0 throws EGL0144E, matching the occurs count of 1.
     */
    public void checkIndex(int index) throws JavartException {
        if (index != 0) {
            String message = JavartUtil.errorMessage(getProgram(), "EGL0144E", null);
            throw new JavartException("EGL0144E", message);
        }
    }
    
    public String toString(int index) throws JavartException {
        return _item.toConcatString(getProgram());
    }
    
    public String name() {
        return _item.name();
    }

    public int getOccurs() {
        return 1;
    }

    public boolean isDbcsItem() {
        return _item instanceof DbcharValue;
    }
    
    public boolean isCharItem() {        
        return _item instanceof CharValue;
    }    
    
    /**
     * Converts the value according to its type code. Casts and intValue drop any fraction, so -2.9
     * gives -2. A bigint cast to int keeps only its low 32 bits. Unlisted types, or a
     * JavartException while reading, give 0.
     */
    public int intValue(int index) {
     // todo numberic values cld cause rounding isuues and overflow exceptions ; needs more care
        try {
            switch (_item.getValueType()) {
                case 9: // bigint
                    return (int) ((BigintValue) _item).getValue();
                case 7: // smallint
                    return ((SmallintValue) _item).getValue();
                case 8: // int
                    return ((IntValue) _item).getValue();
                case 11: // float
                    return (int) ((FloatValue) _item).getValue();
                case 12: // smallfloat
                    return (int) ((SmallfloatValue) _item).getValue();
                case 15: // big numeric
                    return ((BigNumericValue) _item).getValue(getProgram()).intValue();
                case 14: // numeric
                    return (int) ((NumericValue) _item).getValue(getProgram());
                case 13: // small numeric
                    return ((SmallNumericValue) _item).getValue(getProgram());
                case 16: // numeric with decimals
                    return ((NumericDecValue) _item).getValue(getProgram()).intValue();
                default:
                    return 0;
            }

        } catch (JavartException e) {
        }
        return 0;

    }

    /**
     * The index is neither checked nor used. Conversion of the text to the value's type is left to
     * Assign.run, and its JavartException reaches the caller.
     */
    public void setInputValue(int index, String string) throws JavartException {
        Assign.run(getProgram(), _item, string);
    }


    public void setModified(int index, boolean isModified) {
        _item.setModified(isModified);
    }

    public void setSelected(int index, boolean selected) {
        _item.setSelected(selected);
    }

    
    /**
     * Returns the wrapped value whatever idx is.
     */
    public Value elementAt(int idx) {
        return _item;
    }

    /**
     * Returns the decimal places of a BinDecValue or NumericDecValue. Any other value type counts
     * as having none.
     */
    public int getDecimals() {
        if (_item instanceof BinDecValue) {
            return ((BinDecValue) _item).getDecimals();
        }
        if (_item instanceof NumericDecValue) {
            return ((NumericDecValue) _item).getDecimals();
        }
        return 0;
    }


    public boolean isSelected(int index) {        
        return _item.isSelected();
    }

}
