package com.ibm.javart.util;

import com.ibm.javart.ByteStorage;
import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.arrays.ContainerArray;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.arrays.DynamicArraySerializable;
import com.ibm.javart.arrays.ReferenceArray;
import com.ibm.javart.ref.Reference;
import com.ibm.javart.resources.Program;

import egl.java.J2EELib_Lib;

import java.util.Map;

/*
 * Provides helper methods for JSF beans which must access the data of a record, both for reading and writing,
 * when the record may be stored in a map.
 */
public class JSFRecordUtility {

	/*
	 * Cannot create an instance of this class.
	 */
	private JSFRecordUtility() { }

	/*
	 * Gets the value of a record given its name.
	 * @param map The map in which the record is stored
	 * @param key The key used to store the record
	 * @return The record value from the map
	 */
	public static Object getRecordFromMap(Map map, String key) {
		try {
			// The lookup goes through J2EELib_Lib so that stored forms come back as EGL data; any
			// JavartException falls back to the raw map entry.
			Object value = J2EELib_Lib.getFromMap(Program._dummyProgram(), map, key).value();
			if (value instanceof Container) {
				return value;
			} else if (value instanceof ContainerArray) {
				// Arrays of records are handed over as a plain Container[] rather than as the
				// runtime array type.
				return ((ContainerArray)value).toObjectArray(Container[].class);
			} else if (value instanceof ReferenceArray) {
				ReferenceArray refArray = (ReferenceArray)value;
				Class leafClass = JavartUtil.getJavaTypeFromSignature(refArray.signature());
				// With no Java type derivable from the signature, the reference array is returned
				// unconverted.
				if (leafClass == null) {
					return refArray;
				} else {
					return refArray.toObjectArray(Program._dummyProgram(), leafClass);
				}
			} else {
				return map.get(key);
			}
		} catch (JavartException e) {
			return map.get(key);
		}
	}

	/**
	 * Stores the value of a record given its name.
	 * @param map The map in which the record is stored
	 * @param key The key used to store the record
	 * @param value The value of the record to be stored in the map
	 */
	public static void storeRecordInMap(Map map, String key, Object value) {
		/*
		 * If the record is stored as a byte storage, we must restore it to that form.
		 */
		ByteStorage storage = null;
		// Only an entry already held as ByteStorage is re-encoded; any other entry is replaced by
		// the value as given.
		if (map.get(key) instanceof ByteStorage) {
			if (value instanceof Container) {
				try {
					storage = new ByteStorage(0);
					((Container)value).storeInBufferNullable(storage);
				} catch (JavartException e) {
					// Encoding failed, so the value itself is stored instead.
					storage = null;
				}
			} else {
				if (value != null && value.getClass().isArray()) {
					Class leafComponentType = value.getClass();
					while (leafComponentType.isArray()) {
						leafComponentType = leafComponentType.getComponentType();
					}
					// Only arrays whose innermost element type is a Container, such as
					// Container[][], are converted.
					if (Container.class.isAssignableFrom(leafComponentType)) {
						// The array's signature lives under a separate key derived from this key;
						// unless it is a char[], the array is stored unchanged.
						Object signatureString = map.get(J2EELib_Lib.secretKeyFor(key));
						if (signatureString instanceof char[]) {
							try {
								Object eglData = JavartUtil.createItemFromSignature(new String((char[])signatureString), Program._dummyProgram());
								if (eglData instanceof Reference) {
									eglData = ((Reference)eglData).valueObject();
								}
								if (eglData instanceof DynamicArraySerializable) {
									// The Java array is copied into the EGL array built from the
									// signature, which is then serialized.
									JavartUtil.assignDataToEGLArray(Program._dummyProgram(), value, (DynamicArray)eglData);
									storage = new ByteStorage(0);
									((DynamicArraySerializable)eglData).storeInBufferNullable(storage);
								}
							} catch (JavartException e) {
								storage = null;
							}
						}
					}
				}
			}
		}
		map.put(key, storage != null ? storage : value);
	}
}
