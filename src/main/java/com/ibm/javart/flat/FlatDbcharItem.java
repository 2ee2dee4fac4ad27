package com.ibm.javart.flat;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayDbcharItem;
import com.ibm.javart.TemporaryValue;
import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.io.UnsupportedEncodingException;

/**
 * A DBCHAR of length characters that reads and writes its 2*length bytes directly in a shared
 * byte array, for flat records, in the field's encoding. Pooled instances are linked into a ring
 * through nextTemp.
 */
public class FlatDbcharItem extends OverlayDbcharItem implements TemporaryValue {

	private static final long serialVersionUID = 70L;

	private byte[] buffer;

	private boolean sqlNullable;

	FlatDbcharItem nextTemp;

	FlatDbcharItem() {
		super("", null, -2, 1, false, false, false, 0, 0, "D1;", false);
	}

	private FlatDbcharItem(byte[] buffer, int offset, int length, String name, String signature, boolean isLeaf,
			OverlayContainer container, boolean sqlNullable) {
		super(name, container, sqlNullable ? -1 : -2, length, false, isLeaf, false, offset, offset, signature, false);
		this.buffer = buffer;
		this.sqlNullable = sqlNullable;
	}

	/**
	 * Returns an item over the given buffer, taken from the run unit's pool when temporary is set;
	 * a pooled item gets every field anew.
	 */
	public static FlatDbcharItem get(String name, OverlayContainer container, int length, boolean isLeaf, int offset,
			String signature, byte[] buffer, boolean sqlNullable, Program program, boolean temporary) {
		if (temporary) {
			FlatDbcharItem item = program._runUnit().getFlatItemFactory().nextDbchar();
			item.buffer = buffer;
			item.sqlNullable = sqlNullable;
			item.offset = offset;
			item.maxBufferOffset = offset;
			item.length = length;
			item.lengthInBytes = length * 2;
			item.name = name;
			item.signature = signature;
			item.isLeaf = isLeaf;
			item.setContainer(container);
			return item;
		}
		return new FlatDbcharItem(buffer, offset, length, name, signature, isLeaf, container, sqlNullable);
	}

	/** An item over the same bytes. */
	@Override
	public FlatDbcharItem copy() {
		return new FlatDbcharItem(buffer, offset, length, name, signature, isLeaf, getContainer(), sqlNullable);
	}

	/** A copy of the bytes. */
	@Override
	public byte[] getValue() {
		byte[] result = new byte[lengthInBytes];
		System.arraycopy(buffer, offset, result, 0, lengthInBytes);
		return result;
	}

	/** The characters; in EBCDIC the bytes are read between shift-out and shift-in. */
	@Override
	public String getValueAsString() {
		try {
			if (Platform.IS_ASCII) {
				return new String(buffer, offset, lengthInBytes, getEncoding());
			}
			byte[] shifted = new byte[lengthInBytes + 2];
			shifted[0] = 0x0E;
			System.arraycopy(buffer, offset, shifted, 1, lengthInBytes);
			shifted[lengthInBytes + 1] = 0x0F;
			return new String(shifted, getEncoding());
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	@Override
	public void setValue(byte[] data) {
		setValue(data, 0, data.length);
	}

	/** Copies count bytes, cut or padded with double-byte blanks to the field. */
	@Override
	public void setValue(byte[] data, int dataOffset, int count) {
		int n = Math.min(count, lengthInBytes);
		System.arraycopy(data, dataOffset, buffer, offset, n);
		JavartUtil.fillByteBufferWithDBCSBlankBytes(buffer, offset + n, lengthInBytes - n);
	}

	/** Encodes the text in the field's encoding, without the shift bytes of an EBCDIC code page. */
	@Override
	public void setValue(String text) {
		try {
			byte[] bytes = text.getBytes(getEncoding());
			if (!Platform.IS_ASCII && bytes.length >= 2 && bytes[0] == 0x0E && bytes[bytes.length - 1] == 0x0F) {
				setValue(bytes, 1, bytes.length - 2);
			} else {
				setValue(bytes);
			}
		} catch (UnsupportedEncodingException e) {
			setValue(text.getBytes());
		}
	}

	/** Nothing is cached for flat items. */
	@Override
	public void stopCaching(ByteStorage storage) {
	}

	/** Writes count bytes of double-byte blanks. */
	public static void setEmpty(byte[] buffer, int offset, int count) {
		JavartUtil.fillByteBufferWithDBCSBlankBytes(buffer, offset, count);
	}

	/** The null indicator is a signed big-endian short four bytes before the value; -2 if not nullable. */
	@Override
	public int getNullStatus() {
		if (sqlNullable) {
			return (short)((buffer[offset - 4] & 0xFF) << 8 | (buffer[offset - 3] & 0xFF));
		}
		return -2;
	}

	@Override
	public void setNullStatus(int status) {
		if (sqlNullable) {
			buffer[offset - 4] = (byte)(status >> 8);
			buffer[offset - 3] = (byte)status;
		}
	}

	@Override
	protected boolean maxSerialize() {
		return false;
	}
}
