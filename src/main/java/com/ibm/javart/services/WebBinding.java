package com.ibm.javart.services;

/**
 * The binding of a SOAP web service reached through a generated client proxy: the qualified name
 * of the service interface, which is also the name of the proxy class without its "_Proxy" ending
 * (see WASWebProxy).
 */
public class WebBinding extends Binding {

	private static final long serialVersionUID = 70L;

	public WebBinding(String interfaceName) {
		super(interfaceName);
	}

	@Override
	public int getBindingType() {
		return Binding.WEBBINDING;
	}
}
