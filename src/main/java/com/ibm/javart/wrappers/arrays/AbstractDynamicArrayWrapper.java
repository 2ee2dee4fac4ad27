package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;
import com.ibm.javart.wrappers.JavaWrapper;

import java.util.ArrayList;

/**
 * Base for dynamic array wrappers that keep their elements in an ArrayList and follow the dynamic array rules from EGL.
 */
public abstract class AbstractDynamicArrayWrapper extends JavaWrapper implements JavartSerializable {
	/**
	 * Serialization version ID.
	 */
	private static final long serialVersionUID = 70L;

	/**
	 * The live list: get() returns this same object and set(ArrayList) adopts the caller's list as
	 * is, so changes made through either reference show up in the other.
	 */
	protected ArrayList elements;
	/**
	 * Never negative. The constructor maps a negative max to Integer.MAX_VALUE, and setMaxSize and
	 * loadFromBuffer reject negative values.
	 */
	protected int maxSize;
	protected char eleSignature;
	
	//A transient pointer to the program this DAW belongs to for use in error messages
	private transient Program prog;
	/** 
	 * Constructor that takes three arguments. Intializes the max size of the array, the initial capacity of the array
	 * and the program used for error messages.
	 * <b>NOTE: EGL: A max size of -1 indicates the dynamic array may hold any number of elements. To be explicit, a
	 * max size of Integer.MAX_VALUE can be done as well.</b>
	 * @param max	the maximum size of the array (if this is negative, we will use Integer.MAX_VALUE)
	 * @param initialCapacity	the initial capacity of the array
	 * @param prog	the program this array belongs to, may be null
	 */
	public AbstractDynamicArrayWrapper(int max, int initialCapacity, Program prog) {
		elements = new ArrayList(initialCapacity);
		// For example, max -1 becomes 2147483647, so the size() == maxSize limit is effectively
		// never reached.
		maxSize = (max < 0 ? Integer.MAX_VALUE : max);
		this.prog = prog;
	}

	/** 
	 * Adds an element to the array at the position given by the index argument.
	 * @param index	the position at which to add the element to the array
	 * @param element	the element to add to the array
	 * @throws Exception	if the max size of the wrapper has been reached; and if the index is out of bounds
	 */
	public void add(int index, Object element) throws Exception {
		// The limit is checked before the index, so a full array reports EGL2202E even when the
		// index is also bad.
		if(elements.size() == maxSize) {
			throwException("EGL2202E", new String[] { getClass().getName(), "add(int, Object)." });
		}
		// checkIndex rejects an index equal to size(), so this method only inserts in front of an
		// existing element. Appending goes through add(Object).
		checkIndex(index);
		// Validation comes before the list is touched, so a rejected element leaves the contents
		// unchanged.
		validateObject(element);
		if (index == elements.size()) {
			elements.add(element);
		} else {
			elements.add(index, element);
		}
	}

	/**
	 * Adds an item to the end of the array.
	 * @param element	the element to add to the array
	 * @throws Exception	if the max size of the wrapper has been reached
	 */
	public void add(Object element) throws Exception {
		if(elements.size() == maxSize) {
			throwException("EGL2202E", new String[] { getClass().getName(), "add(Object)." });
		}
		else {
			validateObject(element);
			elements.add(element);
		}
	}

	/**
	 * Adds an entire array of elements to the end of the existing array of elements.
	 * @param elements	an array to be added to the wrapper
	 * @throws Exception	if the array to be added is greater in size than the max size of the wrapper will allow
	 */
	public void addAll(ArrayList elements) throws Exception {
		int numElements;

		// The whole batch is checked against maxSize up front. For example, size 3 plus 3 new
		// elements with maxSize 5 gives 6 > 5, so nothing is added. A type check that fails inside
		// the loop leaves the earlier elements already appended.
		if((this.elements.size() + (numElements = elements.size())) > maxSize) {
			throwException("EGL2202E", new String[] { getClass().getName(), "addAll(ArrayList)." });
		}
		else if(numElements > 0) {
			for(int i=0; i<numElements; i++) {
				validateObject(elements.get(i));
				this.elements.add(elements.get(i));
			}
			return;
		}
	}

	/**
	 * Checks where the given index falls in the range of existence for this wrapper.
	 * @throws Exception	if the index is < 0 or >= the size of the array occupied (not maxSize)
	 */
	public void checkIndex(int index) throws Exception {
		// index must be < the number of occupied elements...
		if((index < 0) || (index >= elements.size())) {
			// The bound here is the occupied size, not maxSize. Both values are passed so the
			// message can show them.
			throwException("EGL2203E", new Object[] { index, getClass().getName(), maxSize, elements.size() });
		}
		return;
	}

	/**
	 * Empties the contents of the array.
	 */
	public void clear() {
		// This clear ignores fixed size. DynamicArrayWrapper overrides it.
		elements.clear();
	}

	/**
	 * @return - The internal ArrayList.
	 */
	public ArrayList get() {
		return elements;
	}

	/**
	 * Returns the element at the given index.
	 * @param index	the index of the element to return
	 * @return	the element at the given index
	 * @throws Exception	if the index is < 0 or >= the size of the occupied array
	 */
	public Object get(int index) throws Exception {
		checkIndex(index);
		return elements.get(index);
	}

	/**
	 * 
	 * @return the dynamic arrays max size, NOT the number of elements occupied by the array
	 */
	public int maxSize() {
		return maxSize;
	}

	/**
	 * @param index	the 0-based index that the element resides at to be removed
	 * @throws Exception if the index is out of bounds
	 */
	public void remove(int index) throws Exception {
		checkIndex(index);
		elements.remove(index);
	}

	/**
	 * Sets the entire dynamic array to be some other array of elements given an ArrayList
	 * @param elements	the ArrayList occupying the internal list of the dynamic array
	 * @throws Exception	if the array to set contains an element that is not the same type the Dynamic array is comprised of
	 */
	public void set(ArrayList elements) throws Exception {
		// Every element is checked before the list is adopted, so a rejected list leaves the
		// current contents in place.
		for(int i=0; i<elements.size(); i++) {
			validateObject(elements.get(i));
		}
		this.elements = elements;
	}

	/**
	 * Sets an element at a given index within this dynamic array.
	 * @param index	the position to set at
	 * @param element	the element to set
	 * @throws Exception	if the index is < 0 or >= the size of the occupied array; or if the object to put into this
	 * dynamic array is not an instance of the element class of this array
	 */
	public void set(int index, Object element) throws Exception{
		// The type is checked before the index, so a bad element is reported even when the index
		// is also out of range.
		validateObject(element);
		checkIndex(index);
		elements.set(index, element);
	}

	/**
	 * Sets the max size of this Dynamic Array, it must be >= 0.
	 * @param maxSize	the max size to set this wrapper to
	 * @throws Exception	if the size is less than zero
	 */
	public void setMaxSize(int maxSize) throws Exception {
		// Zero is allowed. Lowering the limit below size() does not remove any elements.
		if (maxSize < 0) {
			throwException("EGL2204E", new Object[] { maxSize, getClass().getName() });
		}
		this.maxSize = maxSize;
	}

	/**
	 * 
	 * @return the implied size of the array occupied by this dynamic array
	 */
	public int size() {
		return elements.size();
	}

	/**
	 * Raises the error identified by the given message key and message arguments.
	 */
	abstract protected void throwException(String code, Object[] args) throws Exception;

	/**
	 * Returns true if the dynamic array is not to be treated as fixed size.
	 */
	boolean isDynamic() {
		// While this returns true, the buffer form carries the count and maxSize header written by
		// storeInBuffer.
		return true;
	}

	public abstract Class getElementClass();

	public abstract Object makeNewElement();

	/**
	 * @see com.ibm.javart.JavartSerializable#storeInBuffer(ByteStorage)
	 */
	@Override
	public void storeInBuffer(ByteStorage buf) throws JavartException {
		storeInBuffer(buf, false);
	}

	/**
	 * Stores the array in the buffer; variable length elements are prefixed with their byte length.
	 */
	public void storeInBuffer(ByteStorage buf, boolean asNull) throws JavartException {
		int i, numElements, oldPos, elementSize;
		boolean isVarLength;

		// Layout: an int count and an int maxSize when dynamic, then each element. Variable length
		// elements get a 4-byte length that is reserved first and filled in afterwards.
		numElements = elements.size();
		if (isDynamic()) {
			buf.storeInt(numElements);
			buf.storeInt(maxSize);
		}

		isVarLength = isElementVarLength();
		for (i = 0; i < numElements; i++) {
			oldPos = buf.getPosition();
			if (isVarLength) {
				buf.setPosition(oldPos + 4);
			}
			storeItem(elements.get(i), buf, _program());
			if (isVarLength) {
				// For example, oldPos 100 and an item that ends at 116 give 12 data bytes at
				// 104..115. Then 12 is written at 100 and the position moves back to 116.
				elementSize = buf.getPosition() - oldPos - 4;
				buf.setPosition(oldPos);
				buf.storeInt(elementSize);
				buf.setPosition(oldPos + 4 + elementSize);
			}
		}
		// Only for an empty array with asNull: one default element is written after the header,
		// with no length prefix even when elements are variable length.
		if (numElements == 0 && asNull) {
			storeItem(makeNewElement(), buf, _program());
		}
	}

	/**
	 * @see com.ibm.javart.JavartSerializable#storeInBufferNullable(ByteStorage)
	 */
	@Override
	public void storeInBufferNullable(ByteStorage buf) throws JavartException {
		storeInBuffer(buf);
	}

	/**
	 * @see com.ibm.javart.JavartSerializable#loadFromBuffer(ByteStorage, Program)
	 */
	@Override
	public void loadFromBuffer(ByteStorage buf, Program program) throws JavartException {
		loadFromBuffer(buf, program, false);
	}

	/**
	 * Loads the array from the buffer, replacing the current elements.
	 */
	public void loadFromBuffer(ByteStorage buf, Program program, boolean asNull) throws JavartException {
		int numElements, size;
		boolean isVarLength;

		if (isDynamic()) {
			// The header order must mirror storeInBuffer: count first, then maxSize.
			numElements = buf.loadInt();
			size = buf.loadInt();
			// A negative stored maxSize gets the same EGL2204E as setMaxSize. The current elements
			// are still untouched at this point.
			if (size < 0) {
				String excMsg = JavartUtil.errorMessage(_program(), "EGL2204E", new Object[] { Integer.valueOf(size), getClass().getName() });
				throw new JavartException("EGL2204E", excMsg);
			}
			maxSize = size;
		} else {
			// A fixed array stores no header, so the count to read is its current size. The stored
			// array must have had the same size.
			numElements = elements.size();
		}

		// If it's being re-used, we need to clear it out first
		elements.clear();
		isVarLength = isElementVarLength();

		for (int i = 0; i < numElements; i++) {
			// This is reset for each element, so fixed length loaders always receive 0.
			size = 0;
			if (isVarLength) {
				size = buf.loadInt();
			}
			elements.add(loadItem(buf, size, program));
		}
		if (numElements == 0 && asNull) {
			// Pass over the default element that storeInBuffer wrote for the null array.
			loadItem(buf, 0, program);
			clear();
		}
	}

	/**
	 * @see com.ibm.javart.JavartSerializable#loadFromBufferNullable(ByteStorage, Program)
	 */
	@Override
	public void loadFromBufferNullable(ByteStorage buf, Program program) throws JavartException {
		loadFromBuffer(buf, program);
	}

	/**
	 * @return	0, since the size of this wrapper is variable.
	 */
	@Override
	public int sizeInBytes() {
		// The byte length depends on the element count and contents, so no fixed size can be
		// given.
		return 0;
	}

	/**
	 * @return true This class, and all subclasses, has variable data length.
	 */
	@Override
	public boolean isVariableDataLength() {
		return true;
	}

	/**
	 * Returns true if the class should be serialized with length markers.
	 */
	public boolean isElementVarLength() {
		// Defaults to false. ContainerArrayWrapper overrides it to turn on the 4-byte length
		// prefixes in storeInBuffer and loadFromBuffer.
		return false;
	}

	public abstract void storeItem(Object item, ByteStorage buf, Program program) throws JavartException;

	public abstract Object loadItem(ByteStorage buf, int size, Program program) throws JavartException;
	
	public void validateObject(Object element) throws Exception {
		// null passes for every element type. Only non-null values must be instances of
		// getElementClass().
		if ((element != null) && ! getElementClass().isInstance(element)) {
			throwException("EGL2205E", new String[] { element.getClass().getName(), getElementClass().getName() });
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.javart.JavartSerializable#_program()
	 */
	@Override
	public Program _program() {
		// prog is transient, so it is null after Java deserialization or when the array was built
		// with null. A failure becomes unchecked because _program() declares no exceptions.
		if(null == prog){
			try {
				prog = Program._dummyProgram();
			} catch (JavartException e) {
				throw new RuntimeException(e);
			}
		}
		return prog;
	}
	
	/**
	 * Compares size, maxSize and the element lists only. Element type and fixed-size state are not
	 * compared.
	 */
	public boolean equals(Object b) {
		if (! (b instanceof AbstractDynamicArrayWrapper)) {
			return false;
		}
		
		AbstractDynamicArrayWrapper dawb = (AbstractDynamicArrayWrapper) b;
		
		if (dawb.size() != size()
		|| dawb.maxSize() != maxSize) {
			return false;
		}
		
		return elements.equals(dawb.get());
	}

	@Override
	public int referencePassable() {
		return 0;
	}

	public char getEleSignature() {
		return eleSignature;
	}

}
