package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.util.ArrayList;

/**
 * Base Dynamic Array wrapper class, use as parent class for all other dynamic array wrappers. It contains all generic methods
 * that will apply to any type array wrapper, and is extended by all array wrapper classes.<br>
 * <b>NOTE: EGL: A max size of -1 indicates the dynamic array may hold any number of elements. To be explicit, a max size of
 * Integer.MAX_VALUE can be done as well.</b>
 */
public abstract class DynamicArrayWrapper extends AbstractDynamicArrayWrapper {

	private static final long serialVersionUID = 70L;
	/**
	 * Identifies a fixed size array from a dynamic one. This value is set to true when a wrapper has 'fixSize()' called
	 * on it.
	 */
	private boolean fixedSize;
	
	/** 
	 * Constructor that takes three arguments. Intializes the max size of the array, the initial capacity of the array
	 * and the program used for error messages.
	 * <b>NOTE: EGL: A max size of -1 indicates the dynamic array may hold any number of elements. To be explicit, a
	 * max size of Integer.MAX_VALUE can be done as well.</b>
	 * @param max	the maximum size of the array (if this is negative, we will use Integer.MAX_VALUE)
	 * @param initialCapacity	the initial capacity of the array
	 * @param prog	the program this array belongs to, may be null
	 */
	public DynamicArrayWrapper(int max, int initialCapacity, Program prog) {
		super(max, initialCapacity, prog);
	}

	/** 
	 * Adds an element to the array at the position given by the index argument.
	 * @param index	the position at which to add the element to the array
	 * @param element	the element to add to the array
	 * @throws Exception	if the max size of the wrapper has been reached; and if the index is out of bounds
	 */
	public void add(int index, Object element) throws JavartException {
		// Every override here turns any Exception into a JavartException. A JavartException is
		// rethrown as is; anything else is wrapped as EGL0099E.
		try {
			super.add(index, element);
		} catch (Exception e) {
			throwException(e);
		}
	}

	/**
	 * Adds an item to the end of the array.
	 * @param element	the element to add to the array
	 * @throws Exception	if the max size of the wrapper has been reached
	 */
	public void add(Object element) throws JavartException {
		try {
			super.add(element);
		} catch (Exception e) {
			throwException(e);
		}
	}

	/**
	 * Adds an entire array of elements to the end of the existing array of elements.
	 * @param elements	an array to be added to the wrapper
	 * @throws Exception	if the array to be added is greater in size than the max size of the wrapper will allow
	 */
	public void addAll(ArrayList elements) throws JavartException {
		try {
			super.addAll(elements);
		} catch (Exception e) {
			throwException(e);
		}
	}

	/**
	 * Checks where the given index falls in the range of existence for this wrapper.
	 * @throws Exception	if the index is < 0 or >= the size of the array occupied (not maxSize)
	 */
	public void checkIndex(int index) throws JavartException {
		try {
			super.checkIndex(index);
		} catch (Exception e) {
			throwException(e);
		}
	}

	/**
	 * Returns the element at the given index.
	 * @param index	the index of the element to return
	 * @return	the element at the given index
	 * @throws Exception	if the index is < 0 or >= the size of the occupied array
	 */
	public Object get(int index) throws JavartException {
		try {
			return super.get(index);
		} catch (Exception e) {
			throwException(e);
			// throwException always throws. This return only satisfies the return type.
			return null;
		}
	}

	/**
	 * @param index	the 0-based index that the element resides at to be removed
	 * @throws Exception if the array has a fixed size, or if the index is out of bounds
	 */
	public void remove(int index) throws JavartException {
		// Fixed arrays refuse remove before the index is even checked.
		if(fixedSize){
			throwException("EGL2206E", new Object[]{ getClass().getName() } );
		}
		try {
			super.remove(index);
		} catch (Exception e) {
			throwException(e);
		}
	}

	/**
	 * Sets the entire dynamic array to be some other array of elements given an ArrayList
	 * @param elements	the ArrayList occupying the internal list of the dynamic array
	 * @throws Exception	if the array to set contains an element that is not the same type the Dynamic array is comprised of
	 */
	public void set(ArrayList elements) throws JavartException {
		try {
			super.set(elements);
		} catch (Exception e) {
			throwException(e);
		}
	}

	/**
	 * Sets an element at a given index within this dynamic array.
	 * @param index	the position to set at
	 * @param element	the element to set
	 * @throws Exception	if the index is < 0 or >= the size of the occupied array; or if the object to put into this
	 * dynamic array is not an instance of the element class of this array
	 */
	public void set(int index, Object element) throws JavartException {
		try {
			super.set(index, element);
		} catch (Exception e) {
			throwException(e);
		}
	}

	/**
	 * Sets the max size of this Dynamic Array, it must be >= 0.
	 * @param maxSize	the max size to set this wrapper to
	 * @throws Exception	if the size is less than zero, or if the array has a fixed size and the size differs
	 */
	public void setMaxSize(int maxSize) throws JavartException {
		// A fixed array accepts only its current maxSize, so setting the same value again still
		// succeeds.
		if(fixedSize && maxSize != this.maxSize) {
			throwException("EGL2204E", new Object[] { maxSize, getClass().getName() });
		}
		try {
			super.setMaxSize(maxSize);
		} catch (Exception e) {
			throwException(e);
		}
	}

	/**
	 * Checks that the element is null or an instance of the element class.
	 */
	public void validateObject(Object element) throws JavartException {
		try {
			super.validateObject(element);
		} catch (Exception e) {
			throwException(e);
		}
	}
	
	/**
	 * This always throws, with the message built from _program() so it works even without a
	 * program.
	 */
	protected void throwException(String key, Object[] parms) throws JavartException {
		String msg = JavartUtil.errorMessage(_program(), key, parms);
		throw new JavartException(key, msg);
	}

	protected void throwException(Exception e) throws JavartException {
		if(e instanceof JavartException){
			throw (JavartException)e;
		}else{
			throwException("EGL0099E", new Object[] {e});
		}
	}
	
	/**
	 * Empties the contents of the array, unless its size is fixed.
	 */
	public void clear() {
		// This is a silent no-op when fixed. loadFromBuffer clears the list directly, so reloading
		// a fixed array still replaces its contents.
		if(!fixedSize)
			elements.clear();
	}
	
	/**
	 * Returns true if the dynamic array is not to be treated as fixed size.
	 */
	boolean isDynamic() {
		// Fixed arrays drop the count and maxSize header from the buffer layout, so storing and
		// loading must agree on this.
		return !fixedSize;
	}

	/**
	 * Fixes the size of this dynamic array. When a DynamicArrayWrapper has a size fixed to it, it is then treated like
	 * it is a fixed array. <br>
	 * <br>
	 * Once a dynamic array has its size fixed, it can NEVER be flipped back to being variable. <br>
	 * <br>
	 * The array is first filled up to its max size with new elements from makeNewElement().
	 */
	public void fixSize() {
		int i;
		try {
			 i = elements.size();
			 // For example, size 2 and maxSize 5 append three makeNewElement() values.
			 while(i < maxSize) {
				 add(makeNewElement());
				 i++;
			 }
		} catch (Exception e) {			
		}
		fixedSize = true;
	}

}
