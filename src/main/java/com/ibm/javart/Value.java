package com.ibm.javart;

import com.ibm.javart.resources.Program;

/**
 * A scalar field of a record or a program. The null status is -2 for a field that is not
 * nullable, -1 for null and 0 for a field that holds a value.
 */
public abstract class Value implements Storage, JavartSerializable, Cloneable {

	private static final long serialVersionUID = 70L;

	protected String name;
	protected transient String signature;
	private int nullStatus;
	private transient boolean modified;
	private transient boolean selected;

	public Value(String name, int nullStatus, String signature) {
		this.name = name;
		this.nullStatus = nullStatus;
		this.signature = signature;
	}

	public String name() {
		return name;
	}

	public String signature() {
		return signature;
	}

	public int getNullStatus() {
		return nullStatus;
	}

	public void setNullStatus(int nullStatus) {
		this.nullStatus = nullStatus;
	}

	/** Marks the field as changed by the user, for the forms and pages that show it. */
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/** Marks the field as selected, for the forms and pages that show it. */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public abstract byte getEglType();

	public abstract int getValueType();

	public abstract String toConcatString(Program program) throws JavartException;

	public boolean isVariableDataLength() {
		return sizeInBytes() == 0;
	}

	public int referencePassable() {
		return 1;
	}

	/** The offset of the field in its record's buffer, or -1 when it has none. */
	public int getOffset() {
		return -1;
	}

	/**
	 * Writes the null status as two bytes and two bytes of filler, then the data; variable-length
	 * data is preceded by its int length in bytes.
	 */
	public void storeInBufferNullable(ByteStorage buffer) throws JavartException {
		buffer.storeShort((short)(getNullStatus() == -1 ? -1 : 0));
		buffer.storeShort((short)0);
		if (isVariableDataLength()) {
			buffer.storeWithLength(this);
		} else {
			storeInBuffer(buffer);
		}
	}

	public void loadFromBufferNullable(ByteStorage buffer, Program program) throws JavartException {
		buffer.ensureAvailable(4);
		short status = buffer.loadShort();
		buffer.loadShort();
		if (isVariableDataLength()) {
			buffer.loadWithLength(this, program);
		} else {
			loadFromBuffer(buffer, program);
		}
		if (status == -1 && getNullStatus() != -2) {
			setNullStatus(-1);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * A copy of the field. An overlay or flat field's copy reads and writes the same bytes of the
	 * same buffer; subclasses narrow the return type.
	 */
	public Value copy() {
		try {
			return (Value)clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
