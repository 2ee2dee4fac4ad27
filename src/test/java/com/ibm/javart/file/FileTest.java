/*
 * Each test runs a small main program in a fresh run unit that maps a resource-association name to
 * a path in a temporary folder. The test then compares what that program reported, as a list of
 * strings, with the expected text. Writing and reading happen in separate run units, except in the
 * keyed and relative/entry-sequenced tests, which read back in the same program. The helpers add
 * the keys K1 to K3 with amounts 10, 20 and 30. They then read until the record's status turns
 * non-zero and report that end status with sysVar.errorCode. Any fatal error the run unit records
 * is rethrown, so a failing program fails the test.
 */
package com.ibm.javart.file;

import static org.junit.Assert.assertEquals;

import com.ibm.javart.Container;
import com.ibm.javart.JavartException;
import com.ibm.javart.OverlayArray;
import com.ibm.javart.OverlayCharItem;
import com.ibm.javart.OverlayIntItem;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.resources.Transfer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Serial, variable-length and VSAM files (on the local VSAM server) written and read back by
 * programs shaped like generated code, with their status codes and errors.
 */
public class FileTest {

	/**
	 * JUnit creates a fresh directory for each test and deletes it after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A file record: CHAR(4) id, INT amount. */
	public static class Rec extends FileRecord {
		private static final long serialVersionUID = 70L;
		public OverlayCharItem id;
		public OverlayIntItem amount;

		public Rec(String name, Container parent) {
			// The record is 8 bytes: a 4-byte id at offset 0 and a 4-byte amount at offset 4.
			super(name, parent, -2, 8, 8);
			id = new OverlayCharItem("id", this, -2, 4, false, true, true, 0, 0, "C4;", false);
			add(id);
			amount = new OverlayIntItem("amount", this, -2, true, true, 4, 4, "I;");
			add(amount);
			stopCaching();
		}
	}

	/** A variable-length record: CHAR(4) id, CHAR(3) notes[3]. */
	public static class VarRec extends FileRecord {
		private static final long serialVersionUID = 70L;
		public OverlayCharItem id;
		public OverlayArray notes;

		public VarRec(String name, Container parent, Program program) throws JavartException {
			// The 13 bytes are the 4-byte id plus three 3-byte notes.
			super(name, parent, -2, 13, 13);
			id = new OverlayCharItem("id", this, -2, 4, false, true, true, 0, 0, "C4;", false);
			add(id);
			notes = new OverlayArray("notes", program, 3, 3, true, 4, "3C3;");
			for (int i = 0; i < 3; i++) {
				// Element i starts at 4 + 3 * i, so the notes sit at offsets 4, 7 and 10.
				notes.appendObject(program, new OverlayCharItem("notes", this, -2, 3, false, true, true, 4 + 3 * i,
						4 + 3 * i, "C3;", false));
			}
			add(notes);
			stopCaching();
		}

		/**
		 * Trims the id but not the notes, so blanked bytes stay visible, as in "R1|b0y|b1 |a2x/9".
		 */
		String text() {
			StringBuilder sb = new StringBuilder(id.getValueAsString().trim());
			for (int i = 0; i < 3; i++) {
				sb.append('|').append(((OverlayCharItem)notes.get(i)).getValueAsString());
			}
			// After a read, recordLength() gives the length of the record just read, not the
			// 13-byte maximum.
			return sb.append('/').append(recordLength()).toString();
		}
	}

	/** Statements of a test program. */
	interface Body {
		/**
		 * The body gets the running program and appends what it wants compared to out.
		 */
		void run(Program program, List<String> out) throws Exception;
	}

	/** A run unit whose file name has the path and the resource associations key=value. */
	private static RunUnit runUnit(String name, File path, String... associations) {
		// The "local" server value is what lets the VSAM tests run without a remote server.
		JavartProperties properties = new JavartProperties();
		properties.put("vgj.vsam.server", "local");
		properties.put("vgj.ra." + name + ".systemName", path.getPath());
		for (String association : associations) {
			// Each "key=value" becomes vgj.ra.<name>.<key>; only the text between the first and
			// second "=" is kept as the value.
			String[] kv = association.split("=");
			properties.put("vgj.ra." + name + "." + kv[0], kv[1]);
		}
		return new RunUnit(properties);
	}

	/** Runs a program with the statements as its main program; returns what it reported. */
	private static List<String> run(RunUnit ru, Body body) throws Exception {
		List<String> out = new ArrayList<String>();
		// The anonymous program P runs the body as its _start, so the file calls happen inside a
		// started run unit.
		ru.start(new Program("P", "P", ru, true, true) {
			private static final long serialVersionUID = 70L;

			public void _start() throws Exception {
				body.run(this, out);
			}
		});
		// A failure inside the program is read back from the run unit and rethrown here;
		// errorPaths relies on this to catch the JavartException.
		if (ru.getFatalError() != null) {
			throw ru.getFatalError();
		}
		return out;
	}

	private static SerialFile serial(Program program, String name) {
		return new SerialFile(new SequentialIODriver(name, program._runUnit().getProperties().getResourceAssociations(name)));
	}

	/**
	 * The same record buffer is reused for all three adds, so afterwards it holds K3 and the
	 * status of the third add.
	 */
	private static void addThree(Program p, JavartFile file, Rec rec) throws JavartException {
		for (int i = 1; i <= 3; i++) {
			rec.id.setValue("K" + i);
			rec.amount.setValue(10 * i);
			file.add(p, rec);
		}
	}

	/** Reads to the end; reports each record and the end status with sysVar.errorCode. */
	private static void readAll(Program p, JavartFile file, Rec rec, List<String> out) throws JavartException {
		// The first getNext runs before the test; the loop stops at the first non-zero status,
		// which at end of file is 4097.
		for (file.getNext(p, rec); rec.ioStatus() == 0; file.getNext(p, rec)) {
			out.add(rec.id.getValueAsString().trim() + "=" + rec.amount.getValue());
		}
		out.add(rec.ioStatus() + " " + p._runUnit().sysVar().errorCode.getValueAsString());
	}

	@Test
	public void fixedLengthSequential() throws Exception {
		File plain = new File(tmp.getRoot(), "plain");
		File text = new File(tmp.getRoot(), "text");
		// Each file is written twice. The plain file appends, giving six records. The text file
		// has replace=1, so its second run overwrites the first and three lines remain.
		for (int run = 0; run < 2; run++) {
			run(runUnit("OUT", plain), (p, out) -> addThree(p, serial(p, "OUT"), new Rec("rec", null)));
			run(runUnit("OUT", text, "text=1", "replace=1"), (p, out) -> addThree(p, serial(p, "OUT"), new Rec("rec", null)));
		}
		Body read = (p, out) -> readAll(p, serial(p, "OUT"), new Rec("rec", null), out);
		assertEquals("[K1=10, K2=20, K3=30, K1=10, K2=20, K3=30, 4097 00000001]", run(runUnit("OUT", plain), read).toString());
		assertEquals("[K1=10, K2=20, K3=30, 4097 00000001]", run(runUnit("OUT", text, "text=1"), read).toString());
		// 48 is 6 records of 8 bytes, with no separators in the plain file.
		assertEquals(48, plain.length());
		// Each text record is 8 bytes plus the line separator, e.g. 3 * (8 + 1) = 27 where the
		// separator is "\n".
		assertEquals(3 * (8 + System.lineSeparator().length()), text.length());
	}

	/**
	 * Records of 13, 9 and 4 bytes with the length in front. The 9-byte record cuts notes[2]
	 * after two bytes: its third byte, left from the record before, is blanked; the bytes after
	 * the cut element keep what they held.
	 */
	@Test
	public void variableLengthSequential() throws Exception {
		File file = new File(tmp.getRoot(), "var");
		run(runUnit("VAR", file), (p, out) -> {
			SerialFile var = new SerialFile(new VarLenSequentialIODriver("VAR", p._runUnit().getProperties().getResourceAssociations("VAR")));
			VarRec rec = new VarRec("rec", null, p);
			// A length of 9 covers bytes 0 to 8: id, notes[0], and the first two bytes of the note
			// at offset 7. A length of 4 keeps only the id, so the notes read back hold what the
			// 9-byte record left.
			int[] lengths = { 13, 9, 4 };
			for (int i = 0; i < 3; i++) {
				rec.id.setValue("R" + i);
				// Record i, note n is ('a'+i), n, ('x'+i); for i = 1, n = 0 that gives "b0y".
				for (int n = 0; n < 3; n++) {
					((OverlayCharItem)rec.notes.get(n)).setValue("" + (char)('a' + i) + n + (char)('x' + i));
				}
				rec.recordLength(lengths[i]);
				var.add(p, rec);
			}
		});
		byte[] bytes = Files.readAllBytes(file.toPath());
		// Each record has a 4-byte length prefix: 4+13 + 4+9 + 4+4 = 38 bytes.
		assertEquals(4 + 13 + 4 + 9 + 4 + 4, bytes.length);
		// The prefix is big-endian, so 13 appears as [0, 0, 0, 13].
		assertEquals("[0, 0, 0, 13]", Arrays.toString(Arrays.copyOf(bytes, 4)));
		assertEquals("[R0|a0x|a1x|a2x/13, R1|b0y|b1 |a2x/9, R2|b0y|b1 |a2x/4]", run(runUnit("VAR", file), (p, out) -> {
			SerialFile var = new SerialFile(new VarLenSequentialIODriver("VAR", p._runUnit().getProperties().getResourceAssociations("VAR")));
			VarRec rec = new VarRec("rec", null, p);
			for (var.getNext(p, rec); rec.ioStatus() == 0; var.getNext(p, rec)) {
				out.add(rec.text());
			}
		}).toString());
	}

	/** Three keys added out of order, read in key order; one replaced, one deleted. */
	@Test
	public void keyedVsam() throws Exception {
		File file = tmp.newFile("ksds");
		// In the driver arguments, 0 and 4 match the offset and length of id in Rec.
		Body body = (p, out) -> {
			JavartFile ksds = new JavartFile(new VsamIODriver("KS", p._runUnit().getProperties().getResourceAssociations("KS"),
					VsamServer.KSDS, 0, 4));
			Rec rec = new Rec("rec", null);
			// K2 is added twice; only the second add is reported, and it gives 4100.
			for (int k : new int[] { 3, 1, 2, 2 }) {
				rec.id.setValue("K" + k);
				rec.amount.setValue(10 * k);
				ksds.add(p, rec);
			}
			out.add("duplicate " + rec.ioStatus());
			// Reads come back in key order K1, K2, K3, although the keys were added as 3, 1, 2.
			readAll(p, ksds, rec, out);
			rec.id.setValue("K2");
			// The key is read with get before replace, and again before delete.
			ksds.get(p, rec);
			rec.amount.setValue(99);
			ksds.replace(p, rec);
			rec.id.setValue("K1");
			ksds.get(p, rec);
			ksds.delete(p, rec);
			// Reading the deleted K1 gives 4098.
			ksds.get(p, rec);
			out.add("deleted " + rec.ioStatus());
			// K0 sorts before every remaining key, so the following read starts at K2.
			rec.id.setValue("K0");
			ksds.setPosition(p, rec);
			readAll(p, ksds, rec, out);
			ksds.getPrevious(p, rec);
			// The id is not trimmed here, so the expected text ends with K2's two pad blanks.
			out.add("previous " + rec.id.getValueAsString());
		};
		assertEquals("[duplicate 4100, K1=10, K2=20, K3=30, 4097 00000001, deleted 4098, K2=99, K3=30, 4097 00000001, "
				+ "previous K2  ]", run(runUnit("KS", file), body).toString());
		// A program whose first statement reads the file replaces and deletes what it read.
		assertEquals("[0, 0, K3=31, 4097 00000001]", run(runUnit("KS", file), (p, out) -> {
			JavartFile ksds = new JavartFile(new VsamIODriver("KS", p._runUnit().getProperties().getResourceAssociations("KS"),
					VsamServer.KSDS, 0, 4));
			Rec rec = new Rec("rec", null);
			rec.id.setValue("K3");
			ksds.get(p, rec);
			rec.amount.setValue(31);
			ksds.replace(p, rec);
			out.add("" + rec.ioStatus());
			rec.id.setValue("K2");
			ksds.get(p, rec);
			ksds.delete(p, rec);
			out.add("" + rec.ioStatus());
			ksds.setPosition(p, rec);
			readAll(p, ksds, rec, out);
		}).toString());
	}

	@Test
	public void relativeAndEntrySequencedVsam() throws Exception {
		File rrds = new File(tmp.getRoot(), "rrds");
		File esds = new File(tmp.getRoot(), "esds");
		assertEquals("[K1=10, K2=20, K3=30, 4097 00000001, K2=20]", run(runUnit("RR", rrds), (p, out) -> {
			JavartFile file = new JavartFile(new VsamIODriver("RR", p._runUnit().getProperties().getResourceAssociations("RR"),
					VsamServer.RRDS, 0, 0));
			Rec rec = new Rec("rec", null);
			// Each record is added at its relative number n, so the read comes back as 1, 2, 3
			// whatever the add order.
			for (int n : new int[] { 3, 1, 2 }) {
				rec.id.setValue("K" + n);
				rec.amount.setValue(10 * n);
				file.add(p, rec, n);
			}
			readAll(p, file, rec, out);
			file.get(p, rec, 2);
			out.add(rec.id.getValueAsString().trim() + "=" + rec.amount.getValue());
		}).toString());
		Body esdsBody = (p, out) -> {
			JavartFile file = new JavartFile(new VsamIODriver("ES", p._runUnit().getProperties().getResourceAssociations("ES"),
					VsamServer.ESDS, 0, 0));
			Rec rec = new Rec("rec", null);
			addThree(p, file, rec);
			readAll(p, file, rec, out);
			// Each ESDS record takes 4 + 8 = 12 bytes, so the second record, K2, starts at 12.
			file.get(p, rec, 12);
			out.add("at 12: " + rec.id.getValueAsString().trim());
		};
		assertEquals("[K1=10, K2=20, K3=30, 4097 00000001, at 12: K2]", run(runUnit("ES", esds), esdsBody).toString());
		// 36 bytes: three records of a 4-byte prefix plus 8 data bytes.
		assertEquals(3 * (4 + 8), esds.length());
	}

	/**
	 * Static because Reader is started through the transfer by class name, so the test has no way
	 * to hand it a list; closeOnTransfer clears it first.
	 */
	static final List<String> transferred = new ArrayList<String>();

	/** The target of the transfer: reads the file that the first program left. */
	public static class Reader extends Program {
		private static final long serialVersionUID = 70L;

		public Reader(RunUnit ru) throws JavartException {
			super("Reader", "Reader", ru, true, true);
		}

		public void _start() throws Exception {
			// An expected "registered null" shows that the transfer took OUT out of the run unit.
			transferred.add("registered " + _runUnit().getFile("OUT"));
			readAll(this, serial(this, "OUT"), new Rec("rec", null), transferred);
		}
	}

	/** A transfer closes the file, which flushes it, and takes it from the run unit. */
	@Test
	public void closeOnTransfer() throws Exception {
		// The list is static, so anything left from an earlier run must go.
		transferred.clear();
		run(runUnit("OUT", new File(tmp.getRoot(), "out")), (p, out) -> {
			addThree(p, serial(p, "OUT"), new Rec("rec", null));
			// The transfer to Reader is thrown right after the adds, so Reader reading all three
			// records shows they reached the disk.
			throw new Transfer(Reader.class.getName(), null);
		});
		assertEquals("[registered null, K1=10, K2=20, K3=30, 4097 00000001]", transferred.toString());
	}

	/** Past the end, a file that is not there, and the record lengths a write refuses. */
	@Test
	public void errorPaths() throws Exception {
		File missing = new File(tmp.getRoot(), "missing");
		// On the missing file, the serial read gives 13312 with errorCode 00000001, and the VSAM
		// read gives 13312 too. Once the file exists but is empty, a second getNext after the
		// first still gives 4097.
		assertEquals("[13312 00000001, 13312, 4097 00000001]", run(runUnit("IN", missing), (p, out) -> {
			Rec rec = new Rec("rec", null);
			readAll(p, serial(p, "IN"), rec, out);
			new JavartFile(new VsamIODriver("IN", p._runUnit().getProperties().getResourceAssociations("IN"),
					VsamServer.KSDS, 0, 4)).getNext(p, rec);
			out.add("" + rec.ioStatus());
			missing.createNewFile();
			SerialFile empty = serial(p, "IN");
			empty.getNext(p, rec);
			readAll(p, empty, rec, out);
		}).toString());
		// 14 is one byte over VarRec's 13-byte maximum and gives EGL0755E; -1 gives EGL0754E.
		for (int length : new int[] { 14, -1 }) {
			try {
				run(runUnit("VAR", new File(tmp.getRoot(), "var")), (p, out) -> {
					VarRec rec = new VarRec("rec", null, p);
					rec.recordLength(length);
					new SerialFile(new VarLenSequentialIODriver("VAR", p._runUnit().getProperties().getResourceAssociations("VAR")))
							.add(p, rec);
				});
				// AssertionError is not a JavartException, so it escapes the catch and fails the
				// test if the write went through.
				throw new AssertionError("written: " + length);
			} catch (JavartException e) {
				assertEquals(length > 0 ? "EGL0755E" : "EGL0754E", e.getMessageID());
			}
		}
	}
}
