package com.ibm.javart.wrappers;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.Program;

/**
 * A JavaBean representation of a Container, for internal use.
 * 
 * This class should not be extended by the developer
 * 
 * @internal
 */
public abstract class ContainerWrapper
		extends JavaWrapper
		implements JavartSerializable {
	private static final long serialVersionUID = 70l;
	public static final String changeLevel = "A0";

	/**
	 * Transient, so a deserialized wrapper has no parent until _program() creates a dummy one.
	 */
	private transient Program prog;

	/**
	 * Required by beans
	 */
	public ContainerWrapper() {}
	
	/**
	 * @param prog
	 *            program serves as the parent
	 */
	public ContainerWrapper(Program prog) {
		this.prog = prog;
	}

	/**
	 * @see com.ibm.javart.JavartSerializable#storeInBufferNullable(com.ibm.javart.ByteStorage)
	 */
	public void storeInBufferNullable(ByteStorage buffer) throws JavartException {
		// Writes the same bytes as storeInBuffer; no null marker is added here.
		storeInBuffer(buffer);
	}

	/**
	 * @see com.ibm.javart.JavartSerializable#loadFromBufferNullable(com.ibm.javart.ByteStorage,
	 *      com.ibm.javart.resources.Program)
	 */
	public void loadFromBufferNullable(ByteStorage buffer, Program _program)
			throws JavartException {
		loadFromBuffer(buffer, _program);
	}

	/**
	 * @see com.ibm.javart.JavartSerializable#sizeInBytes()
	 */
	public int sizeInBytes() {
		return 0;
	}

	/**
	 * @see com.ibm.javart.JavartSerializable#isVariableDataLength()
	 */
	public boolean isVariableDataLength() {
		return true;
	}

	/**
	 * @see com.ibm.javart.JavartSerializable#referencePassable()
	 */
	public int referencePassable() {
		return 0;
	}

	/**
	 * The Cso7 forms share the plain store and load format.
	 */
	public void storeInBufferCso7(ByteStorage buffer) throws JavartException {
		storeInBuffer(buffer);
	}

	public void loadFromBufferCso7(ByteStorage buffer, Program _program)
			throws JavartException {
		loadFromBuffer(buffer, _program);
	}

	/**
	 * Retrieves the parent program if one is defined. If none is already
	 * defined, a dummy Program is created.
	 */
	public Program _program() {
		// Created lazily, including after deserialization, so callers never receive null. The
		// checked JavartException is wrapped because this method declares none.
		if (this.prog == null) {
			try {
				this.prog = Program._dummyProgram();
			} catch (JavartException e) {
				throw new RuntimeException(e);
			}
		}
		return this.prog;
	}
}
