package com.ibm.javart.debug;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A bean to support record JSF references. This can be used for nested records
 * and arrays of nested records.
 */
public class StructuredItemBean implements Map {

	/**
	 * All three fields are final, so a bean always refers to the same container position.
	 */
	private final IRuntimeOverlayContainer container;

	private final String name;

	private final int index;

	/**
	 * Constructor for array of structured records.
	 */
	StructuredItemBean(IRuntimeOverlayContainer container, String name,
			int index) {
		this.container = container;
		this.name = name;
		this.index = index;
	}

	/**
	 * Constructor for nested structured records.
	 */
	StructuredItemBean(IRuntimeOverlayContainer container, String name) {
		this.container = container;
		this.name = name;
		// An index of -1 marks a nested record that is not an array element.
		this.index = -1;
	}

	/**
	 * Get the field specified by the key.
	 * <p>
	 * The key is a field in the nested record; it is qualified with the name
	 * (and index) of this bean and looked up in the container.
	 * 
	 * @param $key
	 *            the key of the field to retrieve
	 */
	public Object get(Object $key) {
		if (!($key instanceof String))
			return null;

		String key = (String) $key;

		// parser-generated filler keys all resolve to the "*" field
		if (key.startsWith("ezeFiller")) {
			key = "*";
		}

		String fullKey;
		// With name "REC" and key "X", index -1 gives "REC.X" and index 2 gives "2|REC.X"; with name
		// "1|REC.SUB", index 2 gives "1,2|REC.SUB.X".
		if (index < 0) {
			fullKey = name + '.' + key;
		} else if (name.indexOf('|') > 0) {
			String[] nameTokens = name.split("\\|");
			fullKey = nameTokens[0] + ',' + index + '|' + nameTokens[1] + '.'
					+ key;
		} else {
			fullKey = index + "|" + name + '.' + key;
		}

		// The container resolves the qualified key, including any index prefix.
		return container.get(fullKey);
	}

	/**
	 * Set the field specified by the key to value.
	 * <p>
	 * The key is a field in the nested record; it is qualified with the name
	 * (and index) of this bean and set in the container.
	 * 
	 * @param $key
	 *            the key of the field to set
	 * @param value
	 *            the value to set
	 */
	public Object put(Object $key, Object value) {
		// Non-String keys change nothing and give null.
		if (!($key instanceof String))
			return null;

		String key = (String) $key;

		String fullKey;
		if (index < 0) {
			fullKey = name + '.' + key;
		} else if (name.indexOf('|') > 0) {
			String[] nameTokens = name.split("\\|");
			fullKey = nameTokens[0] + ',' + index + '|' + nameTokens[1] + '.'
					+ key;
		} else {
			fullKey = index + "|" + name + '.' + key;
		}

		// Returns whatever the container's put returns, the value before the set.
		return container.put(fullKey, value);
	}

	public void clear() {
	}

	public boolean containsKey(Object key) {
		return false;
	}

	public boolean containsValue(Object value) {
		return false;
	}

	public Set entrySet() {
		return null;
	}

	public boolean isEmpty() {
		return false;
	}

	public Set keySet() {
		return null;
	}

	public void putAll(Map map) {
	}

	public Object remove(Object key) {
		return null;
	}

	public int size() {
		return 0;
	}

	public Collection values() {
		return null;
	}

}
