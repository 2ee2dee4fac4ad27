package com.ibm.javart;

import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A delegate: a reference to a function, the method of an object. Typed delegates subclass it and
 * check in setMethod that a method fits their signature.
 */
public class Delegate implements Storage, Serializable, Cloneable {

	private static final long serialVersionUID = 70L;

	protected String name;
	protected String signature;
	protected transient Program ezeProgram;
	private Object instance;
	private transient Method method;

	public Delegate(Object instance, Method method) {
		this(null, null, null, instance, method);
	}

	public Delegate(String name, Container container, Program ezeProgram) {
		this(name, container, ezeProgram, null, null);
	}

	/** The program is the container's when none is given. */
	public Delegate(String name, Container container, Program ezeProgram, Object instance, Method method) {
		this.name = name;
		this.ezeProgram = ezeProgram == null && container != null ? container.ezeProgram : ezeProgram;
		this.instance = instance;
		this.method = method;
	}

	public String name() {
		return name;
	}

	public void signature(String signature) {
		this.signature = signature;
	}

	public Object getInstance() {
		return instance;
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) throws JavartException {
		this.method = method;
	}

	/**
	 * Calls the method on the instance, or on the program for a delegate with no instance of its
	 * own; an error the method throws is passed on.
	 */
	public Object invoke(Object[] args) throws JavartException {
		try {
			return method.invoke(instance != null ? instance : ezeProgram, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof JavartException) {
				throw (JavartException)e.getCause();
			}
			throw new JavartException("EGL0099E", JavartUtil.errorMessage(ezeProgram, "EGL0099E", e.getCause().toString()));
		} catch (IllegalAccessException | IllegalArgumentException | NullPointerException e) {
			throw new JavartException("EGL0099E", JavartUtil.errorMessage(ezeProgram, "EGL0099E", e.toString()));
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
