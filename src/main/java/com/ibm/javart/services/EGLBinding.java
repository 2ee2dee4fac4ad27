package com.ibm.javart.services;

/**
 * The binding of a service that runs in the runtime: the qualified name of its class (the
 * implementation is that name plus "_Impl", see LocalProxy), its alias and its protocol.
 */
public class EGLBinding extends Binding {

	private static final long serialVersionUID = 70L;

	private final String className;
	private final String alias;
	private final ProtocolLOCAL protocol;

	public EGLBinding(String name, String className, String alias, ProtocolLOCAL protocol) {
		super(name);
		this.className = className;
		this.alias = alias;
		this.protocol = protocol;
	}

	public String getClassName() {
		return className;
	}

	public String getAlias() {
		return alias;
	}

	public ProtocolLOCAL getProtocol() {
		return protocol;
	}

	@Override
	public int getBindingType() {
		return Binding.EGLBINDING;
	}
}
