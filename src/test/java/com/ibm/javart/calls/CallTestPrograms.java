package com.ibm.javart.calls;

import com.ibm.javart.CharItem;
import com.ibm.javart.CharValue;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.EglExit;
import com.ibm.javart.resources.ExitRunUnit;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Transfer;

/**
 * Programs shaped like generated code for the call tests.
 */
public class CallTestPrograms {

	/** The package and alias under which the callers find these programs. */
	static CallOptions options(String alias, int remoteComType, String location, String serverID) {
		return new CallOptions(alias, 0, 0, "com.ibm.javart.calls", "", "", "", "", "", "", location, 0, 0, serverID,
			"", "", "", remoteComType);
	}

	static CharItem chars(String value) {
		CharItem item = new CharItem("action", -2, 4, false, "C4;");
		item.setValue(value);
		return item;
	}

	static IntItem number(int value) {
		IntItem item = new IntItem("count", -2, "I;");
		item.setValue(value);
		return item;
	}

	/**
	 * Takes a CHAR(4) action and an INT; adds one to the INT, then ends as the action says: EXIT
	 * (exit program), STOP (exit run unit), XFER (transfer to Target), FAIL (an error), else
	 * normally. Its parameters may be passed by reference.
	 */
	public static class Callee extends Program {
		private static final long serialVersionUID = 70L;

		/** The INT parameter of the last run, to tell a reference from a copy. */
		static IntValue lastCount;

		public CharValue action;
		public IntValue count;

		public Callee(RunUnit ru) throws JavartException {
			super("Callee", "Callee", ru, true, true);
			action = new CharItem("action", -2, 4, false, "C4;");
			count = new IntItem("count", -2, "I;");
		}

		public JavartSerializable[] _parameters() {
			return new JavartSerializable[] { action, count };
		}

		public boolean _canPassParamsLocal() {
			return true;
		}

		public void _passParamLocal(int index, Object arg) {
			if (index == 0) {
				action = (CharValue)arg;
			} else {
				count = (IntValue)arg;
			}
		}

		public void _start() throws Exception {
			lastCount = count;
			count.setValue(count.getValue() + 1);
			String what = action.getValueAsString().trim();
			if (what.equals("EXIT")) {
				throw new EglExit();
			} else if (what.equals("STOP")) {
				throw new ExitRunUnit();
			} else if (what.equals("XFER")) {
				throw new Transfer("com.ibm.javart.calls.CallTestPrograms$Target", null);
			} else if (what.equals("FAIL")) {
				throw new IllegalStateException("callee failed");
			}
		}
	}

	/** Callee whose parameters are always passed by value. */
	public static class ValueCallee extends Callee {
		private static final long serialVersionUID = 70L;

		public ValueCallee(RunUnit ru) throws JavartException {
			super(ru);
		}

		public boolean _canPassParamsLocal() {
			return false;
		}
	}

	/** The target of a transfer: counts its runs and the run units they were in. */
	public static class Target extends Program {
		private static final long serialVersionUID = 70L;

		static int runs;
		static RunUnit lastRunUnit;

		public Target(RunUnit ru) throws JavartException {
			super("Target", "Target", ru, true, true);
		}

		public void _start() {
			runs++;
			lastRunUnit = _runUnit();
		}
	}

	/** A main program that calls Callee with XFER in its own run unit, through the given caller. */
	public static class Main extends Program {
		private static final long serialVersionUID = 70L;

		static Caller caller;

		public Main(RunUnit ru) throws JavartException {
			super("Main", "Main", ru, true, true);
		}

		public void _start() throws Exception {
			caller.call("Callee", new JavartSerializable[] { chars("XFER"), number(1) },
				options("CallTestPrograms$Callee", 23, "", ""), this);
			throw new IllegalStateException("the transfer did not end Main");
		}
	}
}
