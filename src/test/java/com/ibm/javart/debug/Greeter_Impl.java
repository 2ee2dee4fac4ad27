package com.ibm.javart.debug;

import com.ibm.javart.CharItem;
import com.ibm.javart.CharValue;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.calls.MethodParameter;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.services.ServiceCore;

/**
 * Service Greeter, shaped like generated code: greet(name CHAR(5) inout, count INT inout) reverses
 * the name and adds one to the count; a negative count fails with TST0001E. depth(count INT inout)
 * counts the count down one call at a time, so that a large count overflows the stack.
 */
public class Greeter_Impl extends Program implements ServiceCore {
	private static final long serialVersionUID = 70L;

	public Greeter_Impl(RunUnit ru) throws JavartException {
		super("Greeter", "Greeter", ru, false, true);
	}

	public MethodParameter[] parameters(String function) {
		return function.equals("greet") ? new MethodParameter[] {
			new MethodParameter(new CharItem("name", -2, 5, false, "C5;"), 2),
			new MethodParameter(new IntItem("count", -2, "I;"), 2) } : function.equals("depth") ? new MethodParameter[] {
			new MethodParameter(new IntItem("count", -2, "I;"), 2) } : null;
	}

	private static int depth(int count) {
		return count == 0 ? 0 : 1 + depth(count - 1);
	}

	public Object ezeInvoke(String function, String signature, Object[] args) throws JavartException {
		if (function.equals("depth")) {
			IntValue count = (IntValue)((MethodParameter)args[0]).parameter();
			count.setValue(depth(count.getValue()));
			return null;
		}
		CharValue name = (CharValue)((MethodParameter)args[0]).parameter();
		IntValue count = (IntValue)((MethodParameter)args[1]).parameter();
		if (count.getValue() < 0) {
			throw new JavartException("TST0001E", "The count is negative.");
		}
		name.setValue(new StringBuilder(name.getValueAsString()).reverse().toString());
		count.setValue(count.getValue() + 1);
		return null;
	}
}
