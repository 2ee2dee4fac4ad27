/*
 * Resolves a member name or key against a runtime dictionary, array dictionary or container, and
 * hands back an AnyRef that reads and writes that member. The Object overload sorts out the
 * argument's runtime type, unwrapping typed and general references, and passes it to the typed
 * overload. Dictionaries and array dictionaries do their own lookup. Containers are searched field
 * by field here and wrapped in AccessRef, which keeps the program so that later updates can assign
 * through to the field.
 */
package com.ibm.javart.operations;

import com.ibm.javart.ArrayDictionary;
import com.ibm.javart.Container;
import com.ibm.javart.Dictionary;
import com.ibm.javart.ExternalTypeFieldBase;
import com.ibm.javart.JavartException;
import com.ibm.javart.OverlayContainer;
import com.ibm.javart.Storage;
import com.ibm.javart.Value;
import com.ibm.javart.ref.AnyRef;
import com.ibm.javart.ref.ArrayDictionaryRef;
import com.ibm.javart.ref.DictionaryRef;
import com.ibm.javart.ref.Null;
import com.ibm.javart.ref.Reference;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

/**
 * Finds the member of a dictionary or container with a given key value or name.
 */
public class Access {

    // Note: not instantiable
    private Access() { }
    
    /** Returns a reference to the member of the given dictionary with the given key value. */
    public static AnyRef run(Program program, Dictionary dictionary, String key) throws JavartException {
        // A null dictionary goes to the program's null-value error and is never dereferenced here.
        if (dictionary == null) {
            JavartUtil.throwNullValueException(program);
        }
        return dictionary.lookup(key, program);
    }
    
    /**
     * Returns a reference to the field of the given container whose name matches, ignoring case.
     */
    public static AnyRef run(Program program, Container container, String name) throws JavartException {
        if (container == null) {
            JavartUtil.throwNullValueException(program);
        }
        // Overlay containers are rejected before any search with EGL0107E, naming the container.
        if (container instanceof OverlayContainer) {
            JavartUtil.throwRuntimeException("EGL0107E",
                            JavartUtil.errorMessage(program, "EGL0107E", new Object[] { container.name() }), program); //$NON-NLS-1$
        }
        
        // The fields are scanned in content order and the first one whose name matches wins. If
        // none matches, EGL0108E reports both the name and the container.
        for (int i = 0; i < container.size(); i++) {
            Storage field = container.content(i);
            // The match ignores case, so a name of "total" finds a field named "TOTAL", and the
            // ref takes the field's own spelling.
            if (field.name().equalsIgnoreCase(name)) {
                // For external-type fields the ref wraps the object returned by get() rather than
                // the field, so updates act on that object.
                if (field instanceof ExternalTypeFieldBase) {
                    return new AccessRef(program, field.name(), ((ExternalTypeFieldBase)field).get());
                }   
                return new AccessRef(program, field.name(), field);
            }
        }
        
        JavartUtil.throwRuntimeException("EGL0108E",
                        JavartUtil.errorMessage(program, "EGL0108E",
                                     new Object[] { name, container.name() }), program); //$NON-NLS-1$
        return null; // compiler thinks we can get here
    }
    
    /**
     * Looks up the member with the given key in a dictionary, array dictionary, container,
     * or the value of a reference to one of these.
     */
    public static AnyRef run(Program program, Object dictionary, String key) throws JavartException {
        if (dictionary == null) {
            JavartUtil.throwNullValueException(program);
        }
        // The exact typed cases are tested before the general Reference case at the end. Typed
        // refs are therefore unwrapped with value() and do not fall through to valueObject().
        if (dictionary instanceof Dictionary) {
            return run(program, (Dictionary)dictionary, key);
        }
        if (dictionary instanceof DictionaryRef) {
            return run(program, ((DictionaryRef) dictionary).value(), key);
        }
        if (dictionary instanceof Container) {
            return run(program, (Container) dictionary, key);
        }
        if (dictionary instanceof ArrayDictionary) {
            return run(program, (ArrayDictionary) dictionary, key);
        }
        if (dictionary instanceof ArrayDictionaryRef) {
            return run(program, ((ArrayDictionaryRef) dictionary).value(), key);
        }
        // Any other reference is unwrapped with valueObject() and retried. A chain of references
        // unwinds one level per call, and a null target meets the null check above.
        if (dictionary instanceof Reference) {
            return run(program, ((Reference) dictionary).valueObject(), key);
        }
        // Any other kind of object gets the same EGL0107E message as an overlay container, built
        // from the object's name.
        String name = JavartUtil.getName(dictionary);
        JavartUtil.throwRuntimeException("EGL0107E",
                                         JavartUtil.errorMessage(program, "EGL0107E", new Object[] { name }), program);
        return null; // compiler thinks we can get here
    }
    
    /**
     * Looks up the member with the given key in the given array dictionary.
     */
    public static AnyRef run(Program program, ArrayDictionary dictionary, String key) throws JavartException {
        if (dictionary == null) {
            JavartUtil.throwNullValueException(program);
        }
        // Unlike the Dictionary overload, the lookup here is given only the key and not the
        // program.
        return dictionary.lookup(key);
    }

    /**
     * Reference to a field of a container.
     */
    private static class AccessRef extends AnyRef {
        private static final long serialVersionUID = 70L;
        /**
         * Held because the update methods take no program argument, yet Assign and SetEmpty need
         * one.
         */
        private Program program;
        
        public AccessRef(Program program, String name, Object value) {
            super(name, value);
            this.program = program;
        }

        @Override
        public AnyRef update(Object otherValue) throws JavartException {
            // Assigns into the wrapped storage in place and returns this, so the ref still points
            // at the same field afterwards.
            Assign.run(program, valueObject(), otherValue);
            return this;
        }

        @Override
        public AnyRef update(Null otherValue) throws JavartException {
            Object value = valueObject();
            if (value instanceof Value) {
                Value v = (Value)value;
                // The value is emptied and its status set to -1 only when its null status is 0.
                // Any other status leaves it as it is.
                if (v.getNullStatus() == 0) {
                    SetEmpty.run(program, v);
                    v.setNullStatus(-1);
                }
            } else if (value instanceof Reference) {
                // A field holding a reference gets the Null assigned through Assign. Values of any
                // other kind are left unchanged.
                Assign.run(program, (Reference)value, otherValue);
            }
            return this;            
        }
    }
}
