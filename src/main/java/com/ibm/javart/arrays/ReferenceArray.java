/*
 * Holds arrays of arrays, where each element starts as an AnyRef named after the array.
 * toObjectArray reads the dimension count from the signature's leading digits. toJava then builds
 * one Java array level per dimension and recurses into each bound DynamicArray, while javaValue
 * converts the leaf values to the requested class.
 */
package com.ibm.javart.arrays;

import com.ibm.javart.BooleanValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.Value;
import com.ibm.javart.operations.ConvertToString;
import com.ibm.javart.ref.AnyRef;
import com.ibm.javart.ref.Reference;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.lang.reflect.Array;
import java.math.BigDecimal;

/**
 * An array of arrays ("2I;" is an array of INT arrays): each element is a reference, unbound
 * until an array is assigned to it.
 */
public class ReferenceArray extends DynamicArray {

	private static final long serialVersionUID = 70L;

	public ReferenceArray(String name, Program program, int size, int initialMaxSize, int maxSize, int nullStatus,
			String signature) throws JavartException {
		super(name, program, size, initialMaxSize, maxSize, nullStatus, signature);
	}

	public Object makeNewElement(Program program) {
		return new AnyRef(name);
	}

	/**
	 * The array as a Java array with one dimension per level of the signature, its leaves
	 * converted to leafClass (a wrapper, a primitive, String or the elements' own class).
	 */
	public Object toObjectArray(Program program, Class<?> leafClass) throws JavartException {
		// dims is first the number of leading digit characters, so "2I;" has 1 character, which
		// parses to 2 dimensions, and no leading digits count as 1.
		int dims = signature.length() - elementSignature().length();
		return toJava(program, this, leafClass, dims == 0 ? 1 : Integer.parseInt(signature.substring(0, dims)));
	}

	private static Object toJava(Program program, DynamicArray array, Class<?> leaf, int dims) throws JavartException {
		Class<?> component = leaf;
		// Wraps the leaf class dims-1 times, so dims 2 with int.class makes the component int[]
		// and out an int[][].
		for (int i = 1; i < dims; i++) {
			component = Array.newInstance(component, 0).getClass();
		}
		Object out = Array.newInstance(component, array.size());
		for (int i = 0; i < array.size(); i++) {
			Object element = array.get(i);
			if (element instanceof Reference) {
				element = ((Reference)element).valueObject();
			}
			Object java = element instanceof DynamicArray ? toJava(program, (DynamicArray)element, leaf, dims - 1)
					: javaValue(program, element, leaf);
			// A null can't be stored in a primitive array, so that slot keeps its default value,
			// such as 0 or false.
			if (java != null || !component.isPrimitive()) {
				Array.set(out, i, java);
			}
		}
		return out;
	}

	private static Object javaValue(Program program, Object element, Class<?> leaf) throws JavartException {
		// Null, values already of the leaf class and objects that aren't Values are returned
		// unchanged.
		if (element == null || leaf.isInstance(element) || !(element instanceof Value)) {
			return element;
		}
		if (element instanceof BooleanValue) {
			return ((BooleanValue)element).getValue();
		}
		String text = ConvertToString.run(program, element);
		if (leaf == String.class) {
			return text;
		}
		if (leaf == Character.class || leaf == char.class) {
			// An empty string becomes a blank; otherwise only the first character is kept.
			return text.isEmpty() ? ' ' : text.charAt(0);
		}
		if (!Number.class.isAssignableFrom(leaf) && !leaf.isPrimitive()) {
			return element;
		}
		BigDecimal number;
		try {
			// Padding is trimmed before parsing, and text that isn't a number goes to
			// throwTypeCastException along with the element's signature.
			number = new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			JavartUtil.throwTypeCastException(text, ((Value)element).signature(), leaf.getName(), program);
			return null;
		}
		// Narrowing follows BigDecimal: fractions are dropped and out-of-range values wrap, so 300
		// read as a byte becomes 44.
		if (leaf == Integer.class || leaf == int.class) {
			return number.intValue();
		} else if (leaf == Long.class || leaf == long.class) {
			return number.longValue();
		} else if (leaf == Short.class || leaf == short.class) {
			return number.shortValue();
		} else if (leaf == Byte.class || leaf == byte.class) {
			return number.byteValue();
		} else if (leaf == Float.class || leaf == float.class) {
			return number.floatValue();
		} else if (leaf == Double.class || leaf == double.class) {
			return number.doubleValue();
		} else if (leaf == java.math.BigInteger.class) {
			return number.toBigInteger();
		}
		// BigDecimal and any remaining number leaf receive the parsed BigDecimal itself.
		return number;
	}
}
