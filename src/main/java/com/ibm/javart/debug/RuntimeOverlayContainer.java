package com.ibm.javart.debug;

import com.ibm.javart.Container;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.OverlayValue;
import com.ibm.javart.Storage;
import com.ibm.javart.arrays.DynamicArray;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.Aliaser;
import com.ibm.javart.util.JavartRecordHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Overlay container that also keeps an ordered list of public fields and a name map keyed by the
 * upper-cased alias. Flag sets mark boolean, childless redefinition and visual bidi fields.
 */
public class RuntimeOverlayContainer extends OverlayContainer implements
		IRuntimeOverlayContainer {

	private static final long serialVersionUID = 70L;

	/**
	 * Holds every added field in order. Fields whose aliases collide share one map key, with the
	 * later one winning, so this list can be longer than the map.
	 */
	protected ArrayList publicFields;

	private HashMap map;

	private Set objectsForBoolean;

	private Set visualBidiObjects;

	private Set childlessRedefinitions;

	/**
	 * This object is a container of overlays.
	 * 
	 * @param name
	 *            identifier for the container object
	 * @param parent
	 *            the parent container
	 * @param nullStatus
	 *            a code indicating whether user can assign and return to
	 *            "null state"
	 * @param maxOc
	 *            maximum size of the (possibly nested) overlays
	 * @param size
	 *            bytes required for all overlays
	 * @param signature
	 *            the signature of the container
	 */
	public RuntimeOverlayContainer(String name, Container parent,
			int nullStatus, int maxOc, int size, String signature,
			Program program, JavartRecordHelper helper) {
		super(name, parent, nullStatus, maxOc, size);
		signature(signature);
		publicFields = new ArrayList();
		map = new HashMap();
		objectsForBoolean = new HashSet();
		visualBidiObjects = new HashSet();
		childlessRedefinitions = new HashSet();
		// ezeProgram and ezeHelper are inherited fields. They are set here so get and put can
		// format values.
		ezeProgram = program;
		ezeHelper = helper;
	}

	/**
	 * Return a copy of this container.
	 * 
	 * @return data copy
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
		// The copy gets fresh tables and list before fields are re-added. Otherwise it would
		// record its fields in this container's tables.
		RuntimeOverlayContainer ocopy = (RuntimeOverlayContainer) super.clone();

		ocopy.map = new HashMap();
		ocopy.objectsForBoolean = new HashSet();
		ocopy.visualBidiObjects = new HashSet();
		ocopy.childlessRedefinitions = new HashSet();
		ocopy.publicFields = new ArrayList();

		int len = this.publicFieldSize();

		// dim remembers the positions of the fields defined as dynamic
		// arrays; these are added to the copy after all other fields
		int dim[] = new int[len];
		int i = 0;
		int d = 0;
		for (; i < len; ++i) {
			Storage field = publicField(i);
			if (field instanceof DynamicArray) {
				dim[d++] = i;
			} else {// non array
				// Non-array fields are cloned and keep all three flags of the original.
				ocopy.add((Storage) field.clone(), isForBoolean(field),
						isChildlessRedefine(field), isVisualBidi(field));
			}
		}
		for (i = 0; i < d; i++) {
			DynamicArray field = (DynamicArray) publicField(dim[i]);
			ocopy.add(field, dim[i], isForBoolean(field),
					isChildlessRedefine(field), isVisualBidi(field));
		}
		return ocopy;
	}

	/**
	 * Return a field of this container's array.
	 * 
	 * @param field
	 *            alias of the field to return.
	 * @return the field matching the field name
	 */
	public Object getForWebService(String field) {
		return RuntimeOverlayContainerUtil.getForWebService(this, field);
	}

	/**
	 * Add a public field to a container.
	 * 
	 * @param f
	 *            the field to add
	 * @param insertPos
	 *            the position to add the field
	 * @param forBoolean
	 *            if this value is for a Boolean field
	 * @param childlessRedefine
	 *            if this value is for a redefinition with no children on a
	 *            structured record
	 * @param visualBidi
	 *            if this value is for a Visual bidi
	 */
	public void add(DynamicArray f, int insertPos, boolean forBoolean,
			boolean childlessRedefine, boolean visualBidi) {
		// Inserts at insertPos rather than appending, which ArrayList rejects outside 0..size. The
		// array is not passed to the overlay storage.
		publicFields.add(insertPos, f);
		map.put(Aliaser.getAlias(f.name()).toUpperCase(), f);
		if (forBoolean) {
			objectsForBoolean.add(f);
		}
		if (childlessRedefine) {
			childlessRedefinitions.add(f);
		}
		if (visualBidi) {
			visualBidiObjects.add(f);
		}
	}

	/**
	 * Add a field to a container and make it available for calls from outside
	 * any function in which it appears.
	 * <p>
	 * The argument becomes the most recently added element of the public field
	 * list. Moreover, if the argument is an <code>OverlayValue</code>, it is
	 * also added to the underlying overlay container.
	 * 
	 * @param f
	 *            the field to add
	 */
	public void add(Storage f) {
		publicFields.add(f);
		// A later field with the same alias replaces this map entry. Both fields stay in
		// publicFields.
		map.put(Aliaser.getAlias(f.name()).toUpperCase(), f);
		if (f instanceof OverlayValue) {
			super.add(f);
		}

	}

	/**
	 * Add a field to a container and make it available for calls from outside
	 * any function in which it appears.
	 * <p>
	 * The argument becomes the most recently added element of the public field
	 * list. Moreover, if the argument is an <code>OverlayValue</code>, it is
	 * also added to the underlying overlay container.
	 * 
	 * @param f
	 *            the field to add
	 * @param forBoolean
	 *            if this value is for a Boolean field
	 * @param childlessRedefine
	 *            if this value is for a redefinition with no children on a
	 *            structured record
	 * @param visualBidi
	 *            if this value is for a Visual bidi
	 */
	public void add(Storage f, boolean forBoolean, boolean childlessRedefine,
			boolean visualBidi) {
		// Goes through the overridable add(Storage), so a subclass override also runs for fields
		// added with flags.
		add(f);

		if (forBoolean) {
			objectsForBoolean.add(f);
		}
		if (childlessRedefine) {
			childlessRedefinitions.add(f);
		}
		if (visualBidi) {
			visualBidiObjects.add(f);
		}

	}

	public boolean isForBoolean(Object obj) {
		return objectsForBoolean.contains(obj);
	}

	public boolean isChildlessRedefine(Object obj) {
		return childlessRedefinitions.contains(obj);
	}

	public boolean isVisualBidi(Object obj) {
		return visualBidiObjects.contains(obj);
	}

	/**
	 * Return a field of this container's array.
	 * 
	 * @param i
	 *            index [0..publicfieldSize()-1] of the field to return
	 * @return the field
	 */
	public Storage publicField(int i) {
		return (Storage) publicFields.get(i);
	}

	/**
	 * Return a field of this container's array.
	 * 
	 * @param field
	 *            alias of the field to return.
	 * @return the field matching the field name
	 */

	public Storage publicField(String field) {
		// Returns null when no field has that alias, ignoring case.
		return (Storage) map.get(Aliaser.getAlias(field).toUpperCase());
	}

	/**
	 * Get the field specified by the key.
	 * <p>
	 * The key has the form <code>[&lt;int&gt;[,&lt;int&gt;...]|]&lt;name&gt;</code>
	 * where <code>&lt;name&gt;</code> is the name of a field in the record and
	 * the optional comma separated integers are indexes into a nested array
	 * structure, applied in the given order.
	 * 
	 * @param key
	 *            the name of the field to retrieve
	 */
	public Object get(Object key) {
		if (key instanceof String) {
			// Resolves index-prefixed keys such as "2,0|ITEM". Non-String keys give null.
			return RuntimeOverlayContainerUtil.getForJSF((String) key, this, map);
		} else
			return null;
	}

	/**
	 * Set the field specified by key with value.
	 * <p>
	 * The key has the form <code>[&lt;int&gt;[,&lt;int&gt;...]|]&lt;name&gt;</code>
	 * where <code>&lt;name&gt;</code> is the name of a field in the record and
	 * the optional comma separated integers are indexes into a nested array
	 * structure, applied in the given order.
	 * 
	 * @param key
	 *            the key of the field to set.
	 * @param value
	 *            the value to set
	 * @return the value of the field before it was set
	 */
	public Object put(Object key, Object value) {
		if (key instanceof String) {
			// The previous value is read before the set, using the same resolution as get.
			Object oldValue = get(key);
			RuntimeOverlayContainerUtil.putForJSF((String) key, value, this, map);
			return oldValue;
		}
		return null;
	}

	/**
	 * Return the number of public fields. May be greater than the number of map
	 * entries.
	 * 
	 * @return the number of public fields in this container.
	 */
	public int publicFieldSize() {
		// Counts list entries, so fields with colliding aliases are each counted.
		return publicFields.size();
	}

	public void clear() {
	}

	public boolean containsKey(Object obj) {
		return map.containsKey(obj);
	}

	public boolean containsValue(Object obj) {
		return map.containsValue(obj);
	}

	public Set entrySet() {
		return map.entrySet();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	public Set keySet() {
		return map.keySet();
	}

	/**
	 * The parameter shadows the field, so this.map is needed to write into the container's table.
	 * Flag sets are not updated.
	 */
	public void putAll(Map map) {
		this.map.putAll(map);
	}

	public Object remove(Object obj) {
		return null;
	}

	public Collection values() {
		return map.values();
	}

	public JavartRecordHelper helper() {
		return ezeHelper;
	}

	public void helper(JavartRecordHelper helper) {
		ezeHelper = helper;
	}

	/**
	 * ezeHelper is written after the default fields, and readObject reads it back in that
	 * position.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		s.writeObject(ezeHelper);
	}

	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		s.defaultReadObject();
		ezeHelper = (JavartRecordHelper) s.readObject();
	}
}
