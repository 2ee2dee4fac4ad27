package com.ibm.javart.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.Storage;
import com.ibm.javart.Value;
import com.ibm.javart.ref.Reference;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.util.ArrayList;

/**
 * A dynamic array: a list of elements (items, records or references to arrays) that grows up to
 * a maximum size. A new element is a copy of the template element given to the constructor, or,
 * for the types with no parameters but a length, made from the element signature: the array's
 * signature without its leading dimension count (a "1C10;" array holds "C10;" items) and the null
 * status given to the constructor. get(int) is 0-based, getElement(Program, int) takes the 1-based
 * index of generated code.
 */
public abstract class DynamicArray implements Storage, DynamicArraySerializable, Cloneable {

	private static final long serialVersionUID = 70L;

	protected String name;
	protected String signature;
	protected int maxSize;
	/** The null status of new elements. */
	protected int nullStatus;
	protected ArrayList<Object> elements;
	/** The element that new elements copy, or null. */
	protected final Storage template;

	protected DynamicArray(String name, Program program, int size, int initialMaxSize, int maxSize, int nullStatus,
			String signature) throws JavartException {
		this(name, program, size, initialMaxSize, maxSize, nullStatus, null, signature);
	}

	protected DynamicArray(String name, Program program, int size, int initialMaxSize, int maxSize, Value template,
			String signature) throws JavartException {
		this(name, program, size, initialMaxSize, maxSize, template.getNullStatus(), template, signature);
	}

	protected DynamicArray(String name, Program program, int size, int initialMaxSize, int maxSize, int nullStatus,
			Storage template, String signature) throws JavartException {
		this.name = name;
		this.maxSize = maxSize;
		this.nullStatus = nullStatus;
		this.template = template;
		this.signature = signature;
		elements = new ArrayList<Object>(Math.max(0, Math.min(initialMaxSize, 1024)));
		resize(program, size);
	}

	/** A new element, holding the initial value of the element type: here a copy of the template. */
	public Object makeNewElement(Program program) throws JavartException {
		try {
			return template.clone();
		} catch (CloneNotSupportedException e) {
			throw new JavartException("EGL0099E", JavartUtil.errorMessage(program, "EGL0099E", e.toString()));
		}
	}

	public String name() {
		return name;
	}

	public String signature() {
		return signature;
	}

	public int size() {
		return elements.size();
	}

	public int getSize(Program program) {
		return elements.size();
	}

	public int getMaxSize() {
		return maxSize;
	}

	public Object get(int index) {
		return elements.get(index);
	}

	/** The element at a 1-based index; an index outside 1 to size() raises EGL0144E. */
	public Object getElement(Program program, int index) throws JavartException {
		if (index < 1 || index > elements.size()) {
			JavartUtil.throwRuntimeException("EGL0144E", JavartUtil.errorMessage(program, "EGL0144E",
					new Object[] { String.valueOf(index), name }), program);
		}
		return elements.get(index - 1);
	}

	/** Adds the object itself as the last element; growing past the maximum size raises EGL0145E. */
	public void appendObject(Program program, Object element) throws JavartException {
		checkMax(program, elements.size() + 1);
		elements.add(element);
	}

	/** Cuts the array to size elements, or adds new elements up to size. */
	public void resize(Program program, int size) throws JavartException {
		checkMax(program, size);
		while (elements.size() > size) {
			elements.remove(elements.size() - 1);
		}
		while (elements.size() < size) {
			elements.add(makeNewElement(program));
		}
	}

	private void checkMax(Program program, int size) throws JavartException {
		if (size > maxSize) {
			JavartUtil.throwRuntimeException("EGL0145E", JavartUtil.errorMessage(program, "EGL0145E",
					new Object[] { name, String.valueOf(maxSize) }), program);
		}
	}

	/** The signature of one element: the array's without its dimension count. */
	protected String elementSignature() {
		int i = 0;
		while (i < signature.length() && Character.isDigit(signature.charAt(i))) {
			i++;
		}
		return signature.substring(i);
	}

	/** The length in the element signature, as the 10 of "C10;" or "?C10;". */
	protected int elementLength() {
		String sig = elementSignature();
		int start = 0;
		while (start < sig.length() && !Character.isDigit(sig.charAt(start))) {
			start++;
		}
		int end = start;
		while (end < sig.length() && Character.isDigit(sig.charAt(end))) {
			end++;
		}
		return end > start ? Integer.parseInt(sig.substring(start, end)) : 0;
	}

	/**
	 * Writes an int count and an int maximum size, then each element; a variable-length element
	 * is preceded by its length in bytes, as the Java wrappers of dynamic arrays expect.
	 */
	public void storeInBuffer(ByteStorage buffer) throws JavartException {
		buffer.storeInt(elements.size());
		buffer.storeInt(maxSize);
		for (Object element : elements) {
			JavartSerializable item = serializable(element);
			if (item.isVariableDataLength()) {
				buffer.storeWithLength(item);
			} else {
				item.storeInBuffer(buffer);
			}
		}
	}

	public void loadFromBuffer(ByteStorage buffer, Program program) throws JavartException {
		buffer.ensureAvailable(8);
		int count = buffer.loadInt();
		buffer.loadInt();
		resize(program, count);
		for (Object element : elements) {
			JavartSerializable item = serializable(element);
			if (item.isVariableDataLength()) {
				buffer.loadWithLength(item, program);
			} else {
				item.loadFromBuffer(buffer, program);
			}
		}
	}

	public void storeInBufferNullable(ByteStorage buffer) throws JavartException {
		buffer.storeShort((short)0);
		buffer.storeShort((short)0);
		buffer.storeInt(elements.size());
		for (Object element : elements) {
			serializable(element).storeInBufferNullable(buffer);
		}
	}

	public void loadFromBufferNullable(ByteStorage buffer, Program program) throws JavartException {
		buffer.ensureAvailable(8);
		buffer.loadInt();
		resize(program, buffer.loadInt());
		for (Object element : elements) {
			serializable(element).loadFromBufferNullable(buffer, program);
		}
	}

	private static JavartSerializable serializable(Object element) {
		return (JavartSerializable)(element instanceof Reference ? ((Reference)element).valueObject() : element);
	}

	public int sizeInBytes() {
		return 0;
	}

	public boolean isVariableDataLength() {
		return true;
	}

	public int referencePassable() {
		return 1;
	}

	/** A copy holding copies of the elements. */
	public Object clone() throws CloneNotSupportedException {
		DynamicArray cloned = (DynamicArray)super.clone();
		cloned.elements = new ArrayList<Object>(elements.size());
		for (Object element : elements) {
			cloned.elements.add(element instanceof Value ? ((Value)element).clone()
					: element instanceof Container ? ((Container)element).clone()
					: element instanceof Reference ? ((Reference)element).clone()
					: element);
		}
		return cloned;
	}
}
