package com.ibm.javart.calls;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.Program;

/**
 * A parameter of a service function with its kind: the value it holds and whether it goes in,
 * comes out, both, or carries the return value. It is written and read as the value itself.
 */
public class MethodParameter implements JavartSerializable {

	private static final long serialVersionUID = 70L;

	/** The kind of the parameter that carries the function's return value. */
	public static final int RETURN = 0;
	/** The kind of an IN parameter. */
	public static final int IN = 1;
	/** The kind of the extra OUT parameter that follows a parameter whose out value is stored apart. */
	public static final int EXTRA_OUT = 2;

	private final JavartSerializable parameter;
	private final int parameterKind;

	public MethodParameter(JavartSerializable parameter, int parameterKind) {
		this.parameter = parameter;
		this.parameterKind = parameterKind;
	}

	public JavartSerializable parameter() {
		return parameter;
	}

	public int parameterKind() {
		return parameterKind;
	}

	public void storeInBuffer(ByteStorage buffer) throws JavartException {
		parameter.storeInBuffer(buffer);
	}

	public void loadFromBuffer(ByteStorage buffer, Program program) throws JavartException {
		parameter.loadFromBuffer(buffer, program);
	}

	public void storeInBufferNullable(ByteStorage buffer) throws JavartException {
		parameter.storeInBufferNullable(buffer);
	}

	public void loadFromBufferNullable(ByteStorage buffer, Program program) throws JavartException {
		parameter.loadFromBufferNullable(buffer, program);
	}

	public int sizeInBytes() {
		return parameter.sizeInBytes();
	}

	public boolean isVariableDataLength() {
		return parameter.isVariableDataLength();
	}

	public int referencePassable() {
		return 0;
	}
}
