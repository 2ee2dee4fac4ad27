package com.ibm.javart.cinterface.i4gl;

import com.ibm.javart.JavartException;

import java.util.EmptyStackException;
import java.util.Stack;

public class I4glArgumentStack extends Stack {

    /** serialVersionUID */
    private static final long serialVersionUID = 70L;

    /**
     * Removes the object at the bottom of the stack.
     */
    public synchronized Object load() {
        if (this.size() == 0) {
            throw new EmptyStackException();
        }
        Object element = this.elementAt(0);
        this.removeElementAt(0);
        return element;
    }

    /**
     * Retrieves a stack element either from the bottom or from the top
     * of the stack.
     * 
     * @param fromBottom true if argument is retrieved from the bottom of the stack
     */
    public Object getStackElement(boolean fromBottom) throws JavartException {
        Object element = null;
        try {
            if (fromBottom) {
                /* Retrieve from the bottom of the stack */
                element = load();
            } else {
                /* Retrieve from the top of the stack */
                element = pop();
            }
        } catch (EmptyStackException ex) {
            NativeCallLib.raiseError("EGL1830E", null);
        }
        return element;
    }
    
    public void initialize() {
        // Pop all elements off the stack.
        while(!empty()) {
            pop();
        }
    }
}
