package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.io.Serializable;

/**
 * Data that can be written to a ByteStorage and read back: the parameters of a call, the
 * records of a file and the wrapped arrays of a Java bean.
 */
public interface JavartSerializable extends Serializable {

	void storeInBuffer(ByteStorage buffer) throws JavartException;

	void loadFromBuffer(ByteStorage buffer, Program program) throws JavartException;

	/** Like storeInBuffer, with the null status written in front of the data. */
	void storeInBufferNullable(ByteStorage buffer) throws JavartException;

	/** Like loadFromBuffer, with the null status read in front of the data. */
	void loadFromBufferNullable(ByteStorage buffer, Program program) throws JavartException;

	/** The number of bytes that storeInBuffer writes, or 0 when the length varies. */
	int sizeInBytes();

	boolean isVariableDataLength();

	/**
	 * How the data may be passed on a call in the same JVM: 0 only by value, 1 by reference,
	 * 2 by reference once the callee's copy is loaded back (CallerUtil.lcup).
	 */
	int referencePassable();
}
