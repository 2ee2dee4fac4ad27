/*
 * Holds a record's Storage fields and exposes them as a map keyed by upper-cased field alias. add
 * puts each field in the inherited contents and in that map. The flagged add also records the
 * field in the Boolean or visual-bidi set. get and put convert values through
 * InterpJSFHandlerUtility, using this container's program and the flags from those two sets. clear
 * and remove change nothing. The map views and putAll work directly on the lookup map. The
 * inherited helper is serialized explicitly after the default fields.
 */
package com.ibm.javart.debug;

import com.ibm.javart.Container;
import com.ibm.javart.Storage;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.Aliaser;
import com.ibm.javart.util.JavartRecordHelper;
import com.ibm.javart.util.ServiceUtilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RuntimeContainer extends Container implements
		IRuntimeFlexibleContainer {

	private static final long serialVersionUID = 70L;
	private HashMap map;
	private Set objectsForBoolean;
	private Set visualBidiObjects;
	private String runtimeClassName;

	public RuntimeContainer(String _name) {
		this("", null, -2, "", "",
				ServiceUtilities.programInstance("", false));
	}

	public RuntimeContainer(String name, Container parent, int nullStatus,
			String signature, String runtimeClassName, Program program) {
		super(name, parent, nullStatus);
		signature(signature);
		map = new HashMap();
		objectsForBoolean = new HashSet();
		visualBidiObjects = new HashSet();
		ezeProgram = program;
		this.runtimeClassName = runtimeClassName;
	}

	public Object getForWebService(String name) {
		// The name is run through Aliaser and upper-cased, the same way add builds map keys.
		return map.get(Aliaser.getAlias(name).toUpperCase());
	}

	public void add(Storage s) {
		super.add(s);
		map.put(Aliaser.getAlias(s.name()).toUpperCase(), s);
	}

	public Object clone() throws CloneNotSupportedException {
		RuntimeContainer rcopy = (RuntimeContainer) super.clone();
		// The copy gets its own map and flag sets. Each field is then cloned and re-added, so the
		// copy's lookups refer to its own field clones.
		rcopy.map = new HashMap();
		rcopy.objectsForBoolean = new HashSet();
		rcopy.visualBidiObjects = new HashSet();

		int size = contents.size();
		for (int i = 0; i < size; ++i) {
			Storage field = (Storage) contents.get(i);
			// The flags are read for the original field, because the sets of this instance hold
			// the originals, not the clones.
			rcopy.add((Storage) field.clone(), isForBoolean(field),
					isVisualBidi(field));
		}
		return rcopy;
	}

	public void clear() {
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return map.containsValue(value);
	}

	public Set entrySet() {
		return map.entrySet();
	}

	public Object get(Object key) {
		if (key instanceof String) {
			// Only upper-cased, with no Aliaser step, so this key must already be in alias form to
			// find the field added under it.
			String fieldName = ((String) key).toUpperCase();
			Object fieldObject = map.get(fieldName);

			return InterpJSFHandlerUtility.doGet(fieldObject, ezeProgram,
					isForBoolean(fieldObject), false,
					isVisualBidi(fieldObject));

		}
		return null;
	}

	/**
	 * Add a field to the container storage.
	 * 
	 * @param s
	 *            the storage to add
	 * @param forBoolean
	 *            if this value is for a Boolean field
	 * @param visualBidi
	 *            if this value is for a Visual bidi
	 */
	public void add(Storage s, boolean forBoolean, boolean visualBidi) {
		add(s);
		if (forBoolean) {
			objectsForBoolean.add(s);
		}
		if (visualBidi) {
			visualBidiObjects.add(s);
		}
	}

	public boolean isForBoolean(Object obj) {
		return objectsForBoolean.contains(obj);
	}

	public boolean isVisualBidi(Object obj) {
		return visualBidiObjects.contains(obj);
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public Set keySet() {
		return map.keySet();
	}

	public Object put(Object key, Object value) {
		if (key instanceof String) {
			// The old value is read through get before doSet runs, so the converted previous value
			// is returned.
			Object oldValue = get(key);
			String fieldName = ((String) key).toUpperCase();
			Storage field = (Storage) map.get(fieldName);

			InterpJSFHandlerUtility.doSet(field, value, InterpJSFHandlerUtility
					.getFormatName(ezeProgram, this, field), ezeProgram,
					isVisualBidi(field));

			return oldValue;
		}
		return null;
	}

	public void putAll(Map m) {
		// Entries go straight into the lookup map, without touching the contents or the flag sets.
		map.putAll(m);
	}

	public Object remove(Object key) {
		return null;
	}

	public Collection values() {
		return map.values();
	}

	public Class getRuntimeClass() throws ClassNotFoundException {
		// Fails with ClassNotFoundException when the stored name resolves to no class, as with the
		// empty name the one-argument constructor passes.
		return Class.forName(runtimeClassName);
	}

	public JavartRecordHelper helper() {
		return ezeHelper;
	}

	public void helper(JavartRecordHelper helper) {
		ezeHelper = helper;
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		// ezeHelper is inherited, so this class's defaultWriteObject does not cover it. readObject
		// must read it back in this same order.
		s.defaultWriteObject();
		s.writeObject(ezeHelper);
	}

	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		s.defaultReadObject();
		ezeHelper = (JavartRecordHelper) s.readObject();
	}
}
