package com.ibm.javart.ui.gateway;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.RunUnit;

/**
 * The implementation of the UI gateway service that a local binding of service class
 * UIGatewayService loads (the class name followed by _Impl).
 */
public class UIGatewayService_Impl extends UIGatewayService {

	private static final long serialVersionUID = 70L;

	public UIGatewayService_Impl(RunUnit ru) throws JavartException {
		super(ru);
	}
}
