package com.ibm.javart;

import com.ibm.javart.ref.AnyRef;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * A dictionary: values of any type under string keys, kept in insertion order. Keys match without
 * regard to case unless the dictionary is case sensitive. Each entry is an AnyRef; lookup returns
 * it, so an update through the reference changes the entry.
 */
public class Dictionary implements Storage, Serializable {

	private static final long serialVersionUID = 70L;

	protected String name;
	private final boolean caseSensitive;
	private final LinkedHashMap<String, AnyRef> entries = new LinkedHashMap<String, AnyRef>();

	public Dictionary(String name, boolean caseSensitive) {
		this.name = name;
		this.caseSensitive = caseSensitive;
	}

	public String name() {
		return name;
	}

	/** Not Cloneable: a copy is refused with CloneNotSupportedException. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/** Sets the entry under key to value, adding it when the key is new. */
	public void insert(Program program, String key, Object value) throws JavartException {
		AnyRef entry = entries.get(normal(key));
		if (entry == null) {
			entry = new AnyRef(key);
			entries.put(normal(key), entry);
		}
		entry.update(value);
	}

	/** The entry under key; a key the dictionary lacks raises EGL0108E. */
	public AnyRef lookup(String key, Program program) throws JavartException {
		AnyRef entry = entries.get(normal(key));
		if (entry == null) {
			JavartUtil.throwRuntimeException("EGL0108E",
					JavartUtil.errorMessage(program, "EGL0108E", new Object[] { key, name }), program);
		}
		return entry;
	}

	private String normal(String key) {
		return caseSensitive ? key : key.toUpperCase(Locale.ROOT);
	}
}
