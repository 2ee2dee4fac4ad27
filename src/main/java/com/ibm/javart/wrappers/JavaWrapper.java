package com.ibm.javart.wrappers;

import com.ibm.javart.resources.Program;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * A JavaBean representation of either a Program or a Container, for internal
 * use.
 * 
 * This class should not be extended by the developer
 * 
 * @internal
 */
public abstract class JavaWrapper implements Serializable {
	private static final long serialVersionUID = 70l;

	/**
	 * Transient; readObject rederives it from whether changes came back with the object.
	 */
	protected transient boolean notifyListeners;

	protected PropertyChangeSupport changes;
	
	/**
	 * Default constructor (serves as the parameterless constructor required by beans)
	 */
	public JavaWrapper() {
	}
	
	/**
	 * Adds listener to receive notification of property changes.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// The first listener creates the support object, and later listeners reuse it.
		if (!notifyListeners) {
			changes = new PropertyChangeSupport(this);
			notifyListeners = true;
		}
		changes.addPropertyChangeListener(listener);
	}

	/**
	 * Removes listener from receiving notification of property changes.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// changes exists only once addPropertyChangeListener has run.
		changes.removePropertyChangeListener(listener);
	}

	public abstract Program _program();

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		
		// The transient flag would read false here. Rederive it so a restored listener list keeps
		// firing and is not replaced on the next add.
		notifyListeners = (changes != null);
	}
}
