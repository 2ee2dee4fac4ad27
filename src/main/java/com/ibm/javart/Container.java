package com.ibm.javart;

import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartRecordHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A record: an ordered list of fields, each a Value, a nested Container, an array or a
 * reference. Generated records add their fields in declaration order, and the fields are
 * written to and read from a ByteStorage in that order.
 */
public class Container implements Storage, JavartSerializable, Cloneable {

	private static final long serialVersionUID = 70L;

	protected String name;
	protected String signature;
	private int nullStatus;
	public transient List<Storage> contents = new ArrayList<Storage>();
	public Program ezeProgram;
	/** The record's field-name and JSON mapping, set by generated records. */
	public JavartRecordHelper ezeHelper;

	public Container(String name, Container parent) {
		this(name, parent, -2);
	}

	public Container(String name, Container parent, int nullStatus) {
		this.name = name;
		this.nullStatus = nullStatus;
		if (parent != null) {
			ezeProgram = parent.ezeProgram;
		}
	}

	public String name() {
		return name;
	}

	public String signature() {
		return signature;
	}

	public void signature(String signature) {
		this.signature = signature;
	}

	public int nullStatus() {
		return nullStatus;
	}

	public void nullStatus(int nullStatus) {
		this.nullStatus = nullStatus;
	}

	public Program program() throws JavartException {
		return ezeProgram != null ? ezeProgram : Program._dummyProgram();
	}

	public JavartRecordHelper helper() throws JavartException {
		return ezeHelper;
	}

	public void add(Storage field) {
		contents.add(field);
	}

	public int size() {
		return contents.size();
	}

	public Storage content(int index) throws JavartException {
		return contents.get(index);
	}

	public int sizeInBytes() {
		int size = 0;
		for (Storage field : contents) {
			if (!(field instanceof JavartSerializable) || ((JavartSerializable)field).isVariableDataLength()) {
				return 0;
			}
			size += ((JavartSerializable)field).sizeInBytes();
		}
		return size;
	}

	public boolean isVariableDataLength() {
		return sizeInBytes() == 0;
	}

	public int referencePassable() {
		return 1;
	}

	public void storeInBuffer(ByteStorage buffer) throws JavartException {
		for (Storage field : contents) {
			if (field instanceof JavartSerializable) {
				((JavartSerializable)field).storeInBuffer(buffer);
			}
		}
	}

	public void loadFromBuffer(ByteStorage buffer, Program program) throws JavartException {
		for (Storage field : contents) {
			if (field instanceof JavartSerializable) {
				((JavartSerializable)field).loadFromBuffer(buffer, program);
			}
		}
	}

	/** Writes each field with its null status in front. */
	public void storeInBufferNullable(ByteStorage buffer) throws JavartException {
		for (Storage field : contents) {
			if (field instanceof JavartSerializable) {
				((JavartSerializable)field).storeInBufferNullable(buffer);
			}
		}
	}

	public void loadFromBufferNullable(ByteStorage buffer, Program program) throws JavartException {
		for (Storage field : contents) {
			if (field instanceof JavartSerializable) {
				((JavartSerializable)field).loadFromBufferNullable(buffer, program);
			}
		}
	}

	/** False where a subclass writes the fields itself, after its own data. */
	boolean writesContents() {
		return true;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		if (writesContents()) {
			out.writeObject(contents);
		}
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (writesContents()) {
			contents = (List<Storage>)in.readObject();
		}
	}

	/**
	 * A shallow copy with an empty field list: generated records clone each field and add the
	 * clones to it.
	 */
	public Object clone() throws CloneNotSupportedException {
		Container cloned = (Container)super.clone();
		cloned.contents = new ArrayList<Storage>();
		return cloned;
	}
}
