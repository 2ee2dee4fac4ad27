package egl.java;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.arrays.DynamicArraySerializable;
import com.ibm.javart.ref.AnyRef;
import com.ibm.javart.ref.Reference;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.util.Map;

/**
 * The J2EE library: keeps EGL data in the attribute maps of a web session or request. A record
 * or an array is kept in its stored form, a ByteStorage under the key, with its signature as a
 * char[] under secretKeyFor(key), so that it can be rebuilt as EGL data; anything else is kept as
 * it is.
 */
public class J2EELib_Lib {

	/** Starts the key of the signature entry that belongs to a stored record or array. */
	private static final String SIGNATURE_KEY_PREFIX = J2EELib_Lib.class.getName() + ".signature:";

	private J2EELib_Lib() {
	}

	/** The map key under which the signature of the record or array stored under key is kept. */
	public static String secretKeyFor(String key) {
		return SIGNATURE_KEY_PREFIX + key;
	}

	/**
	 * Puts value into the map under key: a record or an array (also through a reference) in its
	 * stored form with its signature, anything else as it is.
	 */
	public static void putInMap(Program program, Map map, String key, Object value) throws JavartException {
		if (value instanceof Reference) {
			value = ((Reference)value).valueObject();
		}
		String signature = null;
		ByteStorage storage = new ByteStorage(0);
		if (value instanceof Container && ((Container)value).signature() != null) {
			signature = ((Container)value).signature();
			((Container)value).storeInBufferNullable(storage);
		} else if (value instanceof DynamicArraySerializable && ((DynamicArray)value).signature() != null) {
			signature = ((DynamicArray)value).signature();
			((DynamicArraySerializable)value).storeInBufferNullable(storage);
		}
		if (signature != null) {
			map.put(key, storage);
			map.put(secretKeyFor(key), signature.toCharArray());
		} else {
			map.put(key, value);
			map.remove(secretKeyFor(key));
		}
	}

	/**
	 * The entry under key: a stored record or array is rebuilt from its signature and its bytes,
	 * anything else is given as it is; the value is null when the map has no such entry.
	 */
	public static AnyRef getFromMap(Program program, Map map, String key) throws JavartException {
		Object value = map.get(key);
		Object signature = map.get(secretKeyFor(key));
		if (value instanceof ByteStorage && signature instanceof char[]) {
			Object eglData = JavartUtil.createItemFromSignature(new String((char[])signature), program);
			if (eglData instanceof Reference) {
				eglData = ((Reference)eglData).valueObject();
			}
			ByteStorage storage = new ByteStorage(((ByteStorage)value).getBytesCopy());
			if (eglData instanceof Container) {
				((Container)eglData).loadFromBufferNullable(storage, program);
				value = eglData;
			} else if (eglData instanceof DynamicArraySerializable) {
				((DynamicArraySerializable)eglData).loadFromBufferNullable(storage, program);
				value = eglData;
			}
		}
		return new AnyRef(key, value);
	}
}
