package egl.core;

import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;

/**
 * The EGL ServiceKind enumeration: the kind of service a ServiceInvocationException comes from,
 * an EGL service, a web (SOAP) service or a REST service.
 */
public class ServiceKind {

	public static final IntValue EGL = kind("EGL", 0);
	public static final IntValue WEB = kind("WEB", 1);
	public static final IntValue REST = kind("REST", 2);

	private ServiceKind() {
	}

	private static IntValue kind(String name, int value) {
		IntItem kind = new IntItem(name, -2, "I;");
		kind.setValue(value);
		return kind;
	}
}
