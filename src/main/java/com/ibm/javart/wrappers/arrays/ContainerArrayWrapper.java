/*
 * Holds ContainerWrapper elements, each written and read through its own storeInBuffer and
 * loadFromBuffer. Because isElementVarLength returns true, the base class puts a four-byte length
 * before every element.
 */
package com.ibm.javart.wrappers.arrays;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.wrappers.ContainerWrapper;

/**
 * Wrapper class for dynamic arrays that hold ContainerWrappers. Subclasses supply the element class and the new
 * elements.
 */
public abstract class ContainerArrayWrapper extends DynamicArrayWrapper {

	private static final long serialVersionUID = 70L;
	
	public ContainerArrayWrapper(int max, int initialCapacity){
		this(max, initialCapacity, null);
	}

	public ContainerArrayWrapper(int max, int initialCapacity, Program prog){
		super(max, initialCapacity, prog);
	}

	public void storeItem(Object item, ByteStorage buf, Program program) throws JavartException {
		((ContainerWrapper)item).storeInBuffer(buf);
	}

	public Object loadItem(ByteStorage buf, int size, Program program) throws JavartException {
		ContainerWrapper wrap = (ContainerWrapper)this.makeNewElement();
		wrap.loadFromBuffer(buf, program);
		return wrap;
	}

	/**
	 * For example, an element whose bytes run to 12 is written as the int 12 followed by those 12
	 * bytes, 16 in all. loadItem ignores the size it receives.
	 */
	public boolean isElementVarLength() {
		return true;
	}
}
