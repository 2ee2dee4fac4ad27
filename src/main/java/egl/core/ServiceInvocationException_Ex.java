package egl.core;

import com.ibm.javart.JavartException;

/**
 * The EGL ServiceInvocationException: a service call failed. Besides the message ID and text it
 * carries the ServiceKind value of the service and three details; for a web service these are
 * the fault code, the fault actor and the fault detail, for other services the cause's message
 * is in detail3.
 */
public class ServiceInvocationException_Ex extends JavartException {

	private static final long serialVersionUID = 70L;

	private final int source;
	private final String detail1;
	private final String detail2;
	private final String detail3;

	public ServiceInvocationException_Ex(String id, String message, int source, String detail1, String detail2,
			String detail3) {
		super(id, message);
		this.source = source;
		this.detail1 = detail1;
		this.detail2 = detail2;
		this.detail3 = detail3;
	}

	/** The ServiceKind value: 0 EGL, 1 web, 2 REST. */
	public int getSource() {
		return source;
	}

	public String getDetail1() {
		return detail1;
	}

	public String getDetail2() {
		return detail2;
	}

	public String getDetail3() {
		return detail3;
	}
}
