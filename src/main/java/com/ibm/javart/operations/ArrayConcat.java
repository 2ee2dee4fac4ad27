/*
 * Adds to the dynamic array held by an array reference a copy of each element of array1, followed
 * by each element of array2, with one overload per element type of the target. Each overload takes
 * the target from ref.value(). For every source element it asks the target for a new element with
 * makeNewElement, assigns the source element into it with Assign.run, and appends the result with
 * appendObject. The target is changed in place, and the reference that was passed in is returned.
 */
package com.ibm.javart.operations;

import com.ibm.javart.JavartException;
import com.ibm.javart.arrays.BigNumericArray;
import com.ibm.javart.arrays.BigintArray;
import com.ibm.javart.arrays.BinDecArray;
import com.ibm.javart.arrays.BooleanArray;
import com.ibm.javart.arrays.CharArray;
import com.ibm.javart.arrays.ContainerArray;
import com.ibm.javart.arrays.DateArray;
import com.ibm.javart.arrays.DbcharArray;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.arrays.FloatArray;
import com.ibm.javart.arrays.HexArray;
import com.ibm.javart.arrays.IntArray;
import com.ibm.javart.arrays.MbcharArray;
import com.ibm.javart.arrays.MonthIntervalArray;
import com.ibm.javart.arrays.NumericArray;
import com.ibm.javart.arrays.NumericDecArray;
import com.ibm.javart.arrays.ReferenceArray;
import com.ibm.javart.arrays.SecondIntervalArray;
import com.ibm.javart.arrays.SmallNumericArray;
import com.ibm.javart.arrays.SmallfloatArray;
import com.ibm.javart.arrays.SmallintArray;
import com.ibm.javart.arrays.StringArray;
import com.ibm.javart.arrays.TimeArray;
import com.ibm.javart.arrays.TimestampArray;
import com.ibm.javart.arrays.UnicodeArray;
import com.ibm.javart.ref.BigNumericArrayRef;
import com.ibm.javart.ref.BigintArrayRef;
import com.ibm.javart.ref.BinDecArrayRef;
import com.ibm.javart.ref.BooleanArrayRef;
import com.ibm.javart.ref.CharArrayRef;
import com.ibm.javart.ref.ContainerArrayRef;
import com.ibm.javart.ref.DateArrayRef;
import com.ibm.javart.ref.DbcharArrayRef;
import com.ibm.javart.ref.FloatArrayRef;
import com.ibm.javart.ref.HexArrayRef;
import com.ibm.javart.ref.IntArrayRef;
import com.ibm.javart.ref.MbcharArrayRef;
import com.ibm.javart.ref.MonthIntervalArrayRef;
import com.ibm.javart.ref.NumericArrayRef;
import com.ibm.javart.ref.NumericDecArrayRef;
import com.ibm.javart.ref.ReferenceArrayRef;
import com.ibm.javart.ref.SecondIntervalArrayRef;
import com.ibm.javart.ref.SmallNumericArrayRef;
import com.ibm.javart.ref.SmallfloatArrayRef;
import com.ibm.javart.ref.SmallintArrayRef;
import com.ibm.javart.ref.StringArrayRef;
import com.ibm.javart.ref.TimeArrayRef;
import com.ibm.javart.ref.TimestampArrayRef;
import com.ibm.javart.ref.UnicodeArrayRef;
import com.ibm.javart.resources.Program;

/**
 * Appends copies of the elements of two arrays to the array of an array reference.
 */
public class ArrayConcat {
    /**
     * Both loops read size() once before iterating, so a source that is the target itself is not
     * walked again as it grows. For example, with array1 null and array2 being a 2-element target,
     * the target ends with 4 elements.
     */
    public static BigintArrayRef run(Program program, BigintArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        BigintArray array = ref.value();
        
        // A null array1 is skipped, so only array2's elements are added. array2 has no such check
        // and must be non-null.
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                // The source element is not appended itself. What is appended is the result of
                // Assign.run on a fresh element. If that assignment throws partway through, the
                // elements already appended stay in the target.
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        // array2 always follows array1, so the final order is the existing elements, then
        // array1's, then array2's. For example, target [1], array1 [2, 3] and array2 [4] give [1,
        // 2, 3, 4].
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * The same steps for a BigNumericArray target. The sources are typed only as DynamicArray, so
     * their elements can be of another type and depend on Assign.run to fill the new element.
     */
    public static BigNumericArrayRef run(Program program, BigNumericArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        BigNumericArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a BinDecArray target, the array is read once from ref.value(), so every append goes to
     * the array the reference held when the call began.
     */
    public static BinDecArrayRef run(Program program, BinDecArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        BinDecArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a BooleanArray target, the count grows by array1.size(), or 0 when array1 is null, plus
     * array2.size(). For example, a null array1 and 5 elements in array2 add five elements.
     */
    public static BooleanArrayRef run(Program program, BooleanArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        BooleanArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a CharArray target, appendObject receives whatever Assign.run returns for the freshly
     * made element, not array1.get(i) or array2.get(i) directly.
     */
    public static CharArrayRef run(Program program, CharArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        CharArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a ContainerArray target, each source element is assigned into a new element from
     * makeNewElement, not appended as it stands.
     */
    public static ContainerArrayRef run(Program program, ContainerArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        ContainerArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a DateArray target, program is passed to every makeNewElement, Assign.run and
     * appendObject call, and any JavartException they throw ends the call.
     */
    public static DateArrayRef run(Program program, DateArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        DateArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a DbcharArray target, when both sources are empty, neither loop runs and ref comes back
     * with its array unchanged.
     */
    public static DbcharArrayRef run(Program program, DbcharArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        DbcharArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a FloatArray target, with array1 of size 3 and array2 of size 2, five new elements are
     * made and appended, three from array1 first.
     */
    public static FloatArrayRef run(Program program, FloatArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        FloatArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a HexArray target, the existing elements are never touched. Only new elements are made
     * and added after them.
     */
    public static HexArrayRef run(Program program, HexArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        HexArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For an IntArray target, indexes run from 0 to size - 1 in each source, so the elements keep
     * their source order, with array1's before array2's.
     */
    public static IntArrayRef run(Program program, IntArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        IntArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For an MbcharArray target, the same source array can be passed as both array1 and array2,
     * which appends its elements twice. For example, a 2-element source adds 4.
     */
    public static MbcharArrayRef run(Program program, MbcharArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        MbcharArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a MonthIntervalArray target, each new element comes from this target's makeNewElement,
     * so it has the target's element type whatever the source element's type.
     */
    public static MonthIntervalArrayRef run(Program program, MonthIntervalArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        MonthIntervalArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a NumericArray target, the sizes are taken from the sources before looping, and appends
     * to the target do not change how many source elements are read.
     */
    public static NumericArrayRef run(Program program, NumericArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        NumericArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a NumericDecArray target, the work is identical to the other overloads and only the
     * element type of ref.value() differs.
     */
    public static NumericDecArrayRef run(Program program, NumericDecArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        NumericDecArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a ReferenceArray target, the new elements come from makeNewElement and get their values
     * from the source elements by assignment.
     */
    public static ReferenceArrayRef run(Program program, ReferenceArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        ReferenceArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a SecondIntervalArray target, when array1 is null and array2 has 1 element, exactly one
     * element is appended and ref is returned.
     */
    public static SecondIntervalArrayRef run(Program program, SecondIntervalArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        SecondIntervalArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a SmallfloatArray target, both sources are read with get(i) in index order, and neither
     * source is changed by the loops.
     */
    public static SmallfloatArrayRef run(Program program, SmallfloatArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        SmallfloatArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a SmallintArray target, the result has the old size plus array1.size() plus
     * array2.size(). For example, 4 + 2 + 3 gives 9.
     */
    public static SmallintArrayRef run(Program program, SmallintArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        SmallintArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a SmallNumericArray target, each element is made, assigned and appended before the next
     * source element is read.
     */
    public static SmallNumericArrayRef run(Program program, SmallNumericArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        SmallNumericArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a StringArray target, a non-null but empty array1 behaves like a null one and
     * contributes no elements.
     */
    public static StringArrayRef run(Program program, StringArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        StringArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a TimeArray target, the returned value is the same ref object, so callers that ignore
     * the return value still see the grown array.
     */
    public static TimeArrayRef run(Program program, TimeArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        TimeArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a TimestampArray target, the steps match the other overloads. Assign.run decides how
     * each source element becomes a timestamp element.
     */
    public static TimestampArrayRef run(Program program, TimestampArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        TimestampArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

    /**
     * For a UnicodeArray target, array1 [a] and array2 [b, c] add three elements after the
     * existing ones, in the order a, b, c.
     */
    public static UnicodeArrayRef run(Program program, UnicodeArrayRef ref, DynamicArray array1, DynamicArray array2)
                    throws JavartException {
        UnicodeArray array = ref.value();
        
        if (array1 != null) {
            for (int i = 0, size = array1.size(); i < size; i++) {
                array.appendObject(program, Assign.run(program, array.makeNewElement(program), array1.get(i)));
            }
        }
        for (int i = 0, size = array2.size(); i < size; i++) {
            array.appendObject(program, Assign.run(program, array.makeNewElement(program), array2.get(i)));
        }
        return ref;
    }

}
