/*
 * Exercises Invoker, which runs example.ExampleProgram from raw argument buffers: in the current
 * JVM, in a child JVM started from a java command line, or as a started transaction. exampleArgs
 * builds the buffers, a name in ISO-8859-1 and an int written big-endian, and the program answers
 * with the name reversed and the count plus one. The error tests check the IDs for a program that
 * fails (EGL0099E, leaving the run unit's return code at 1) and for an unknown program (EGL0010E).
 * The transaction tests learn the result only by polling a log file that the started program
 * writes, waiting about 20 seconds at most.
 */
package com.ibm.javart.calls;

import static org.junit.Assert.*;

import com.ibm.javart.JavartException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;

public class InvokerTest {

	/**
	 * Builds the two buffers the example program takes: the name's bytes, then the count as a
	 * 4-byte big-endian int, so 41 gives 00 00 00 29.
	 */
	static byte[][] exampleArgs(String name, int count) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(count);
		return new byte[][] { name.getBytes("ISO-8859-1"), bytes.toByteArray() };
	}

	/**
	 * A command line for the running JVM's own java launcher with the given class path; callers
	 * append further options to it.
	 */
	static String javaCommand(String classpath) {
		return System.getProperty("java.home") + File.separator + "bin" + File.separator + "java -cp " + classpath;
	}

	@Test
	public void callInProcessChangesTheArguments() throws Exception {
		byte[][] result = new Invoker().call("example.ExampleProgram", exampleArgs("ABC", 41), true);
		assertArrayEquals(exampleArgs("CBA", 42), result);
	}

	@Test
	public void callGivesBackTheFatalError() throws Exception {
		Invoker invoker = new Invoker();
		try {
			// A negative count makes the program fail, and its message text comes through in the
			// exception.
			invoker.call("example.ExampleProgram", exampleArgs("ABC", -1), true);
			fail();
		} catch (JavartException e) {
			assertEquals("EGL0099E", e.getMessageID());
			assertTrue(e.getMessage().contains("count is negative"));
		}
		assertEquals(1, invoker.getRunUnit().getReturnCode());
	}

	@Test
	public void unknownProgramIsEGL0010E() throws Exception {
		try {
			new Invoker().call("example.NoSuchProgram", new byte[0][], true);
			fail();
		} catch (JavartException e) {
			assertEquals("EGL0010E", e.getMessageID());
		}
	}

	@Test
	public void extraBuffersAreIgnoredAndMissingOnesKeepTheirValue() throws Exception {
		byte[][] args = exampleArgs("XYZ", 5);
		// Only the name buffer is passed, so the count keeps its initial value and the program's
		// added one makes it 1; the 5 in the unused buffer never reaches it.
		byte[][] result = new Invoker().call("example.ExampleProgram", new byte[][] { args[0] }, true);
		assertArrayEquals(exampleArgs("ZYX", 1), result);
	}

	@Test
	public void callInChildJvmReturnsTheSameBuffers() throws Exception {
		String cp = System.getProperty("java.class.path");
		// The static call runs the program in a child JVM on this test's class path, and its
		// buffers must match an in-process run with the same input.
		byte[][] result = Invoker.call(javaCommand(cp), "example.ExampleProgram", exampleArgs("ABC", 41), true);
		assertArrayEquals(new Invoker().call("example.ExampleProgram", exampleArgs("ABC", 41), true), result);
	}

	@Test
	public void startTransactionLoadsTheInputRecord() throws Exception {
		File log = File.createTempFile("example", ".log");
		// Deleted at once so that the polling loop sees the log only after the started program
		// creates it.
		log.delete();
		// The log path reaches the program as a system property appended to the command.
		assertEquals("input record: KEY 7", startTransaction(" -Dexample.log=" + log, getClass().getClassLoader(), log));
	}

	@Test
	public void startTransactionPutsTheLoadersEntriesOnTheClassPath() throws Exception {
		File folder = Files.createTempDirectory("example").toFile();
		File log = new File(folder, "example.log");
		// Here the log path comes only from a rununit.properties file in a folder that is on the
		// given loader, so the program finds it only if that folder lands on the child's class
		// path.
		Files.write(new File(folder, "rununit.properties").toPath(), ("example.log=" + log).getBytes());
		// Its parent is the bootstrap loader, so the folder is its only entry.
		URLClassLoader loader = new URLClassLoader(new URL[] { folder.toURI().toURL() }, null);
		assertEquals("input record: KEY 7", startTransaction("", loader, log));
		new File(folder, "rununit.properties").delete();
		folder.delete();
	}

	/** Starts the example with _classpath_ taken from the loader; gives what it wrote to the log. */
	private static String startTransaction(String options, ClassLoader loader, File log) throws Exception {
		// The record is seven bytes: KEY in bytes 0 to 2, zeros in 3 to 5 and 7 in byte 6, so
		// bytes 3 to 6 read as the big-endian int 7.
		byte[] record = exampleArgs("KEY", 7)[0];
		byte[] first = new byte[7];
		System.arraycopy(record, 0, first, 0, 3);
		first[6] = 7;
		Invoker.startTransaction(javaCommand("_classpath_") + options, "example.ExampleProgram", first, loader);
		// Checks up to 200 times at 100 ms each for a log with content, since the program runs in
		// another process.
		for (int i = 0; i < 200 && !(log.exists() && log.length() > 0); i++) {
			Thread.sleep(100);
		}
		// Null when the log never appeared, which makes the caller's assertion fail.
		String logged = log.exists() ? new String(Files.readAllBytes(log.toPath())).trim() : null;
		log.delete();
		return logged;
	}
}
