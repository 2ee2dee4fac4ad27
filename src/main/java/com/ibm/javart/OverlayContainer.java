package com.ibm.javart;

import com.ibm.javart.resources.Program;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A record whose fields redefine parts of one shared byte buffer of size bytes. The generated
 * record adds its overlay fields, built in cache mode, and then calls stopCaching(), which writes
 * each leaf's cached value (and the null status of a nullable field, a big-endian 16-bit value
 * four bytes before the field) into the buffer; from then on the fields read and write the buffer
 * directly. Character fields may keep an encoding of their own, by field name.
 */
public class OverlayContainer extends Container {

	private static final long serialVersionUID = 70L;

	/** The size of the largest (possibly nested) overlay. */
	protected int maxOc;
	/** The bytes of all the overlays. */
	protected int size;
	protected byte[] buffer;
	private Map<String, String> fieldEncodings;

	public OverlayContainer(String name, Container parent, int nullStatus, int maxOc, int size) {
		super(name, parent, nullStatus);
		this.maxOc = maxOc;
		this.size = size;
		buffer = new byte[size];
	}

	/** The fields are written after the buffer, so that they find it when they are read back. */
	@Override
	boolean writesContents() {
		return false;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(contents);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		contents = (List<Storage>)in.readObject();
	}

	/** The live shared buffer. */
	public byte[] buffer() {
		return buffer;
	}

	/** Where the record's bytes start in buffer(). */
	protected int bufferOffset() {
		return 0;
	}

	/**
	 * Ends the cache mode of every overlay field: each writes its cached value at its final offset
	 * into the buffer.
	 */
	public void stopCaching() {
		ByteStorage storage = new ByteStorage(buffer);
		for (Storage field : contents) {
			if (field instanceof OverlayValue) {
				((OverlayValue)field).stopCaching(storage);
			} else if (field instanceof OverlayArray) {
				((OverlayArray)field).stopCaching(storage);
			}
		}
		buffer = storage.getBytes();
	}

	/** The encoding of the record's character data: DebugSupport.codepage. */
	public String getEncoding() {
		return DebugSupport.codepage;
	}

	/** The encoding set for the named field, else the record's. */
	public String getFieldEncoding(String fieldName) {
		String fieldEncoding = fieldEncodings == null ? null : fieldEncodings.get(fieldName);
		return fieldEncoding != null ? fieldEncoding : getEncoding();
	}

	public void setFieldEncoding(String fieldName, String fieldEncoding) {
		if (fieldEncodings == null) {
			fieldEncodings = new HashMap<String, String>();
		}
		fieldEncodings.put(fieldName, fieldEncoding);
	}

	@Override
	public int sizeInBytes() {
		return size;
	}

	@Override
	public boolean isVariableDataLength() {
		return false;
	}

	/**
	 * Writes the buffer, then each leaf again at its own place in the storage's format (characters,
	 * zones, floats and byte order).
	 */
	@Override
	public void storeInBuffer(ByteStorage storage) throws JavartException {
		int start = storage.getPosition();
		storage.storeBytes(buffer(), bufferOffset(), size);
		for (OverlayValue leaf : leaves()) {
			storage.setPosition(start + leaf.getOffset() - bufferOffset());
			((Value)leaf).storeInBuffer(storage);
		}
		storage.setPosition(start + size);
	}

	/** Reads the buffer, then each leaf again from its place, converting it to the local format. */
	@Override
	public void loadFromBuffer(ByteStorage storage, Program program) throws JavartException {
		int start = storage.getPosition();
		storage.ensureAvailable(size);
		storage.loadBytes(buffer(), bufferOffset(), size);
		for (OverlayValue leaf : leaves()) {
			storage.setPosition(start + leaf.getOffset() - bufferOffset());
			((Value)leaf).loadFromBuffer(storage, program);
		}
		storage.setPosition(start + size);
	}

	/** The leaf fields in the buffer, with the elements of the arrays. */
	private List<OverlayValue> leaves() {
		List<OverlayValue> leaves = new ArrayList<OverlayValue>();
		for (Storage field : contents) {
			if (field instanceof OverlayArray) {
				OverlayArray array = (OverlayArray)field;
				for (int i = 0; i < array.size(); i++) {
					addLeaf(leaves, array.get(i));
				}
			} else {
				addLeaf(leaves, field);
			}
		}
		return leaves;
	}

	private static void addLeaf(List<OverlayValue> leaves, Object field) {
		if (field instanceof OverlayValue && ((OverlayValue)field).isLeaf() && !((OverlayValue)field).usesCache()) {
			leaves.add((OverlayValue)field);
		}
	}

	@Override
	public void storeInBufferNullable(ByteStorage storage) throws JavartException {
		storage.storeShort((short)(nullStatus() == -1 ? -1 : 0));
		storage.storeShort((short)0);
		storeInBuffer(storage);
	}

	@Override
	public void loadFromBufferNullable(ByteStorage storage, Program program) throws JavartException {
		short status = storage.loadShort();
		storage.loadShort();
		loadFromBuffer(storage, program);
		if (status == -1 && nullStatus() != -2) {
			nullStatus(-1);
		}
	}

	/**
	 * The record's program, else the dummy program. Unchecked, as the overlay fields' users ask
	 * for it where no exception is declared; a dummy program that cannot be made is an
	 * IllegalStateException.
	 */
	@Override
	public Program program() {
		try {
			return super.program();
		} catch (JavartException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The copy has its own buffer; generated records add copies of their fields to it. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		OverlayContainer copy = (OverlayContainer)super.clone();
		copy.buffer = buffer == null ? null : buffer.clone();
		if (fieldEncodings != null) {
			copy.fieldEncodings = new HashMap<String, String>(fieldEncodings);
		}
		return copy;
	}

	/** Reads the 16-bit big-endian null status at offset-4 of the buffer, sign-extended. */
	static int getNullStatus(byte[] buffer, int offset) {
		return (short)((buffer[offset - 4] & 0xFF) << 8 | (buffer[offset - 3] & 0xFF));
	}

	/** Writes the low 16 bits of the status at offset-4 of the buffer. */
	static void setNullStatus(byte[] buffer, int offset, int status) {
		buffer[offset - 4] = (byte)(status >> 8);
		buffer[offset - 3] = (byte)status;
	}

	/**
	 * The null status of an overlay field at offset whose own status is own: that one while the
	 * field caches or is not nullable (-2), else the one in the container's buffer.
	 */
	static int nullStatus(int own, boolean cache, OverlayContainer container, int offset) {
		// While a field is read back from a stream its container is not there yet: its own status.
		return cache || own == -2 || container == null ? own : getNullStatus(container.buffer(), offset);
	}

	/**
	 * Sets the null status of an overlay field at offset in the container's buffer and returns
	 * true, or returns false where the field keeps the status itself: while it caches, and -2.
	 */
	static boolean putNullStatus(int status, boolean cache, OverlayContainer container, int offset) {
		if (cache || status == -2) {
			return false;
		}
		setNullStatus(container.buffer(), offset, status);
		return true;
	}

	/** At stopCaching: writes a field's own null status, unless -2, before offset of the storage. */
	static void storeNullStatus(ByteStorage storage, int offset, int own) {
		if (own != -2) {
			setNullStatus(storage.getBytes(), offset, own);
		}
	}
}
