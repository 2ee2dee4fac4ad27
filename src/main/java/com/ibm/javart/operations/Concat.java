/*
 * Concatenates two operands that may be plain Strings, StringValue wrappers or other objects. The
 * overloads taking Object check the runtime type: String and StringValue operands go to the typed
 * overloads, and any other value is first passed through ConcatValue.run and dispatched again. In
 * the mixed overloads, a Java null or Null.NULL operand makes the other operand the result as it
 * is. Two plain Strings give a String, while a joined StringValue result is a new StringItem.
 */
package com.ibm.javart.operations;

import com.ibm.javart.JavartException;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.ref.Null;
import com.ibm.javart.resources.Program;

public class Concat {

    public static Object run(Program program, Object s1, Object s2) throws JavartException {
        return s1 instanceof String ? run(program, (String) s1, s2) 
            : s1 instanceof StringValue ? run(program, (StringValue) s1, s2) 
            : run(program, ConcatValue.run(program, s1), s2);
    }

    public static String run(Program program, String s1, String s2) throws JavartException {
        return s1 + s2;
    }

    public static Object run(Program program, String s1, Object s2) throws JavartException {
        // The return type is Object because this can yield a String or a StringValue; for example
        // "ab" with a StringValue holding "cd" yields a StringItem holding "abcd".
        return s2 == null || s2 == Null.NULL ? s1
            : s2 instanceof String ? run(program, s1, (String)s2) 
            : s2 instanceof StringValue ? run(program, s1, (StringValue)s2)
            : run(program, s1, ConcatValue.run(program, s2)); 
    }

    public static Object run(Program program, Object s1, String s2) throws JavartException {
        return s1 == null || s1 == Null.NULL ? s2
            : s1 instanceof String ? run(program, (String)s1, s2)
            : s1 instanceof StringValue ? run(program, (StringValue)s1, s2)
            : run(program, ConcatValue.run(program, s1), s2);
    }


    public static StringValue run(Program program, String s1, StringValue s2)
            throws JavartException {
        StringItem result = new StringItem("", -2, "S;");
        // A null status of -1 marks s2 as absent, so the item holds only s1; "ab" with such an s2
        // gives a new item holding "ab".
        if (s2.getNullStatus() == -1) {
            result.setValue(s1);
        } else {
            result.setValue(s1 + s2.getValue());
        }
        return result;
    }

    public static StringValue run(Program program, StringValue s1, String s2)
            throws JavartException {
        StringItem result = new StringItem("", -2, "S;");
        if (s1.getNullStatus() == -1) {
            result.setValue(s2);
        } else {
            result.setValue(s1.getValue() + s2);
        }
        return result;
    }

    public static StringValue run(Program program, StringValue s1, StringValue s2) throws JavartException {
        StringValue result;
        // s1 is checked first, so when both have status -1, s2 is returned; in either absent case
        // the caller gets the passed object itself, not a new item.
        if (s1.getNullStatus() == -1) {
            result = s2;
        } else if (s2.getNullStatus() == -1) {
            result = s1;
        } else {
            StringItem item = new StringItem("", -2, "S;");
            item.setValue(s1.getValue() + s2.getValue());
            result = item;
        }
        return result;
    }

    public static StringValue run(Program program, StringValue s1, Object s2)
            throws JavartException {
        // Unlike the String overloads, the null branch here returns s1 unwrapped, keeping the
        // StringValue result type.
        return s2 == null || s2 == Null.NULL ? s1
            : s2 instanceof String ? run(program, s1, (String)s2) 
            : s2 instanceof StringValue ? run(program, s1, (StringValue)s2) 
            : run(program, s1, ConcatValue.run(program, s2)); 
    }

    public static StringValue run(Program program, Object s1, StringValue s2) 
            throws JavartException {
        return s1 == null || s1 == Null.NULL ? s2
            : s1 instanceof String ? run(program, (String)s1, s2)
            : s1 instanceof StringValue ? run(program, (StringValue)s1, s2)
            : run(program, ConcatValue.run(program, s1), s2);
    }
}
