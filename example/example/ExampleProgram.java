package example;

import com.ibm.javart.CharItem;
import com.ibm.javart.CharValue;
import com.ibm.javart.Container;
import com.ibm.javart.IntItem;
import com.ibm.javart.IntValue;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * An example program, shaped like generated code. It takes a CHAR(3) and an INT, reverses the
 * text and adds one to the number; a negative number makes it fail. Started as a transaction,
 * it reports its input record to the file named by property example.log, or to standard error.
 */
public class ExampleProgram extends Program {
	private static final long serialVersionUID = 70L;

	public CharValue name;
	public IntValue count;
	public InputRecord input;

	public ExampleProgram(RunUnit ru) throws JavartException {
		super("ExampleProgram", "ExampleProgram", ru, true, true);
		name = new CharItem("name", -2, 3, false, "C3;");
		count = new IntItem("count", -2, "I;");
		input = new InputRecord("input", null);
	}

	public JavartSerializable[] _parameters() {
		return new JavartSerializable[] { name, count };
	}

	public Container _inputRecord() {
		return input;
	}

	public void _start() throws Exception {
		if (count.getValue() < 0) {
			throw new IllegalArgumentException("count is negative: " + count.getValue());
		}
		name.setValue(new StringBuilder(name.getValueAsString()).reverse().toString());
		count.setValue(count.getValue() + 1);
		if (!input.key.getValueAsString().trim().isEmpty()) {
			report("input record: " + input.key.getValueAsString() + " " + input.amount.getValue());
		}
	}

	private void report(String line) throws IOException {
		String file = _runUnit().getProperties().get("example.log");
		if (file == null) {
			System.err.println(line);
		} else {
			try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
				out.println(line);
			}
		}
	}

	/** The record that a transaction start loads: a CHAR(3) key and an INT amount. */
	public static class InputRecord extends Container {
		private static final long serialVersionUID = 70L;

		public CharValue key;
		public IntValue amount;

		public InputRecord(String recordName, Container parent) {
			super(recordName, parent, -2);
			key = new CharItem("key", -2, 3, false, "C3;");
			add(key);
			amount = new IntItem("amount", -2, "I;");
			add(amount);
		}
	}
}
