package com.ibm.javart.wrappers;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.Program;

/**
 * For helping subclassing EGL to pass arguments
 * 
 * This class should not be extended by the developer 
 * 
 * @internal
 */
public abstract class SerializationHelper implements JavartSerializable {
	private static final long serialVersionUID = 70l;

	/**
	 * @see com.ibm.javart.JavartSerializable#storeInBufferNullable(com.ibm.javart.ByteStorage)
	 */
	public void storeInBufferNullable(ByteStorage buffer) throws JavartException {
		// Both nullable forms delegate to the plain store and load, so any null handling lies in
		// the subclass's storeInBuffer and loadFromBuffer.
		storeInBuffer(buffer);
	}

	/**
	 * @see com.ibm.javart.JavartSerializable#loadFromBufferNullable(com.ibm.javart.ByteStorage, com.ibm.javart.resources.Program)
	 */
	public void loadFromBufferNullable(ByteStorage buffer, Program _program) throws JavartException {
		loadFromBuffer(buffer, _program);
	}

	/**
	 * @see com.ibm.javart.JavartSerializable#isVariableDataLength()
	 */
	public boolean isVariableDataLength() {
		// Reports fixed-length data, unlike ContainerWrapper.
		return false;
	}

	/**
	 * @see com.ibm.javart.JavartSerializable#referencePassable()
	 */
	public int referencePassable() {
		return 0;
	}

}
