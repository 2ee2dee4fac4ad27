package egl.core;

import com.ibm.javart.JavartException;

/**
 * The EGL ServiceBindingException: a service could not be bound, for example because the URL of
 * a REST request is not a valid HTTP URL.
 */
public class ServiceBindingException_Ex extends JavartException {

	private static final long serialVersionUID = 70L;

	public ServiceBindingException_Ex(String id, String message) {
		super(id, message);
	}
}
