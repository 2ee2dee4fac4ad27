package com.ibm.javart.operations;

import com.ibm.javart.BooleanValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.arrays.BooleanArray;
import com.ibm.javart.ref.Null;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

public class ConvertToBoolean {

    private ConvertToBoolean() {
    }

    public static boolean run(Program program, boolean value) throws JavartException {
        return value;
    }

    public static boolean run(Program program, BooleanValue value) throws JavartException {
        return value.getValue();    // NYI: Figure out if there's anything we should do if it's null.
    }


    /**
     * BooleanValue is checked first. Null and any Null instance give false, a Boolean is unboxed,
     * and any other type raises a type-cast error.
     */
    public static boolean run(Program program, Object value) throws JavartException {
        if (value instanceof BooleanValue) {   // NYI: figure out if this is needed.
            return run(program, (BooleanValue)value);
        } else if (value == null || value instanceof Null) {
            return false;  // NYI: Figure out if this is needed.
        } else if (value instanceof Boolean) {
            return ((Boolean)value).booleanValue();
        } else {
            JavartUtil.throwTypeCastException(value.toString(), "" + value.getClass().getName(), "boolean", program);
            // Kept because javac requires a return value after the helper call on this path.
            return false; // will be unreachable
        }
    }

    public static boolean[] run(Program program, BooleanArray value) throws JavartException {
        // A null array maps to null, not to an empty array.
        return value == null ? null : value.toPrimitiveArray();
    }

}
