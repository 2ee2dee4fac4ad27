package egl.report.text;

import com.ibm.javart.Container;
import com.ibm.javart.Delegate;
import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Program;
import com.ibm.javart.util.JavartUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;

/**
 * Delegate for report listeners. The delegate method must return void and
 * take a single ReportEvent parameter.
 */
public class textReportListener extends Delegate {

	private static final long serialVersionUID = 70;
	/*
	 *  Return type must be void.
	 */
	private static final Class returnType = void.class;
	/*
	 *  Parameters must be in this order
	 */
	private static final Class[] parameterTypes = {ReportEvent.class};
	
	/**
	 * Construct using a name, container, program, instance and method.
	 */
	public textReportListener(String delegateName, Container container, Program ezeProgram, Object instance, Method method) {
		// Every constructor sets the same signature, so all instances report the same delegate
		// type.
		super(delegateName, container, ezeProgram, instance, method);
		signature("Tegl.report.text/textReportListener;");
	}

	/**
	 * Construct an empty listener.
	 */
	public textReportListener(String delegateName, Container container, Program ezeProgram) {
		super(delegateName, container, ezeProgram);
		signature("Tegl.report.text/textReportListener;");
	}
	
	/**
	 * Constructs an instance, setting the delegate method.
	 */
	public textReportListener(Object instance, Method method) {
		super(instance, method);
		signature("Tegl.report.text/textReportListener;");
	}

	/**
	 * Sets the delegate method for this instance.
	 * 
	 * @param method the delegate method
	 * @throws JavartException
	 */
	public void setMethod(Method method) throws JavartException {
		// obtain the return type for the method passed in
		if (!textReportListener.returnType.equals(method.getReturnType())) {
			throw new JavartException(
			    "EGL1901E", 
			    JavartUtil.errorMessage(ezeProgram, "EGL1901E"));
		}
		
		// obtain the parameter types for the method passed in
		Class[] parms = method.getParameterTypes();
		
		// compare the number of parameters of the delegate and the method
		if (textReportListener.parameterTypes.length != parms.length) {
			throw new JavartException(
			    "EGL1902E", 
			    JavartUtil.errorMessage(ezeProgram, "EGL1902E"));
		}
		
		// compare the delegate parameter types with the types of the method passed in
		for (int i = 0; i < textReportListener.parameterTypes.length; i++) {
			if (!textReportListener.parameterTypes[i].equals(parms[i])) {
				throw new JavartException(
				    "EGL1902E", 
				    JavartUtil.errorMessage(ezeProgram, "EGL1902E"));
			}
		}
		
		// The parent's method is set only after every check passes.
		super.setMethod(method);
	}

	/**
	 * Custom serialization method.
	 * Since Method objects cannot be serialized, we serialize
	 * the method name instead.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The method name is written after the default fields, and readObject must read in the
		// same order. A null method is written as null.
		out.defaultWriteObject();
		Object name = (getMethod() == null ? null : getMethod().getName()); 
		out.writeObject(name);
	}

	/**
	 * Custom de-serialization method.
	 * Since Method objects cannot be deserialized, we deserialize
	 * the method name instead and use it to resolve the Method object.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		Object name = in.readObject(); 
		// The method is resolved only when a name and an instance were both restored; otherwise it
		// stays unset. Class.getMethod finds public methods only, and any failure, including the
		// signature checks, surfaces as an IOException carrying only the message.
		if (name != null && getInstance() != null && name instanceof String) {
			try {
				setMethod(getInstance().getClass().getMethod((String) name, parameterTypes));
			}
			catch (Exception e) {
				throw new IOException(e.getMessage());
			}
		}
	}
	
}
