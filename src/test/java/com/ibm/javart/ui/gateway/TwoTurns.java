package com.ibm.javart.ui.gateway;

import com.ibm.javart.JavartException;
import com.ibm.javart.StringItem;
import com.ibm.javart.StringValue;
import com.ibm.javart.operations.Assign;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.uitrans.UIProgram;

/**
 * A UI program shaped like generated code: greets the name it was started with, shows what the
 * browser answered, then ends. The tests read the thread it last ran on.
 */
public class TwoTurns extends UIProgram {
	private static final long serialVersionUID = 70L;

	static volatile Thread lastThread;

	public StringValue answer = new StringItem("answer", -2, "S;");

	public TwoTurns(RunUnit ru) throws JavartException {
		super("TwoTurns", "TwoTurns", ru, true, true);
	}

	public void _start() throws Exception {
		lastThread = Thread.currentThread();
		Assign.run(this, answer, _converse("Hello " + _uiInputData()));
		Assign.run(this, answer, _converse("You said " + answer.getValue()));
	}
}
