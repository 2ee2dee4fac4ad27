package com.ibm.javart.services;

/**
 * The binding of a service that runs in the runtime: the qualified name of its class (the
 * implementation is that name plus "_Impl", see LocalProxy).
 */
public class EGLBinding extends Binding {

	private static final long serialVersionUID = 70L;

	private final String className;

	public EGLBinding(String name, String className, String alias, ProtocolLOCAL protocol) {
		super(name);
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	@Override
	public int getBindingType() {
		return Binding.EGLBINDING;
	}
}
