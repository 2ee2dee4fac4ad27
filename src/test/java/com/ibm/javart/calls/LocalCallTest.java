/*
 * Tests the local callers DirectCaller and JavaDistinctCaller against the callee programs of
 * CallTestPrograms. setUp gives each test a fresh run unit with a caller program pushed as its
 * active program. The call helper passes a CHAR action and an INT count, and the callee's class
 * name goes in the options. The tests cover passing by reference and by value, how far ExitRunUnit
 * reaches, transfer into another run unit, and error calls that report EGL0076E or EGL0078E while
 * the caller stays active.
 */
package com.ibm.javart.calls;

import static com.ibm.javart.calls.CallTestPrograms.*;
import static org.junit.Assert.*;

import com.ibm.javart.IntItem;
import com.ibm.javart.JavartException;
import com.ibm.javart.JavartSerializable;
import com.ibm.javart.resources.ExitRunUnit;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RunUnit;

import org.junit.Before;
import org.junit.Test;

public class LocalCallTest {

	private RunUnit ru;
	private Program caller;

	@Before
	public void setUp() throws Exception {
		ru = new RunUnit(new JavartProperties());
		caller = new Program("Caller", "Caller", ru, true, true);
		// Makes the caller the active program, which the tests expect to be active again after
		// each call.
		ru.pushProgram(caller);
	}

	/**
	 * Returns the INT argument so the test can read the count as the call left it.
	 */
	private IntItem call(Caller with, String callee, String action, int count) throws Exception {
		IntItem number = number(count);
		with.call("Callee", new JavartSerializable[] { chars(action), number }, options(callee, 23, "", ""), caller);
		return number;
	}

	@Test
	public void callByReferenceAndByValueWithExitProgram() throws Exception {
		// A nonzero error code is set first, so the check below shows that the call reset it.
		caller.egl__core__SysVar.errorCode.setValue("99999999");
		IntItem byReference = call(new DirectCaller(), "CallTestPrograms$Callee", "EXIT", 41);
		assertEquals(42, byReference.getValue());
		// The callee kept the very item that was passed, so the argument went by reference.
		assertSame(byReference, Callee.lastCount);
		assertEquals("00000000", caller.egl__core__SysVar.errorCode.getValueAsString());

		IntItem byValue = call(new DirectCaller(), "CallTestPrograms$ValueCallee", "EXIT", 41);
		assertEquals(42, byValue.getValue());
		// ValueCallee's recorded count is a different object, yet the passed item still came back
		// as 42.
		assertNotSame(byValue, Callee.lastCount);
		assertSame(caller, ru.activeProgram());
	}

	@Test
	public void exitRunUnitEndsOnlyTheRunUnitItIsThrownIn() throws Exception {
		try {
			// Through DirectCaller, STOP's ExitRunUnit reaches this test, and the caller is still
			// the active program.
			call(new DirectCaller(), "CallTestPrograms$Callee", "STOP", 1);
			fail();
		} catch (ExitRunUnit e) {
			assertSame(caller, ru.activeProgram());
		}
		// Through JavaDistinctCaller the same STOP ends only the callee's run unit, and the call
		// returns normally with the count at 2.
		assertEquals(2, call(new JavaDistinctCaller(), "CallTestPrograms$ValueCallee", "STOP", 1).getValue());
	}

	@Test
	public void transferRunsTheTargetInTheCalleesRunUnit() throws Exception {
		// Target counts its runs in a static field, so it is reset before the two transfers.
		Target.runs = 0;
		Main.caller = new DirectCaller();
		RunUnit main = new RunUnit(new JavartProperties());
		// Main calls through DirectCaller, and the transfer it leads to runs Target in Main's run
		// unit.
		main.start(new Main(main));
		assertNull(main.getFatalError());
		assertSame(main, Target.lastRunUnit);

		// Through JavaDistinctCaller the transferred-to Target runs in a run unit other than this
		// test's.
		assertEquals(2, call(new JavaDistinctCaller(), "CallTestPrograms$Callee", "XFER", 1).getValue());
		assertEquals(2, Target.runs);
		assertNotSame(ru, Target.lastRunUnit);
	}

	@Test
	public void wrongArgumentCountAndCalleeErrors() throws Exception {
		try {
			// One argument where Callee takes two.
			new DirectCaller().call("Callee", new JavartSerializable[] { number(1) },
				options("CallTestPrograms$Callee", 23, "", ""), caller);
			fail();
		} catch (JavartException e) {
			assertEquals("EGL0076E", e.getMessageID());
		}
		for (Caller with : new Caller[] { new DirectCaller(), new JavaDistinctCaller() }) {
			try {
				call(with, "CallTestPrograms$Callee", "FAIL", 1);
				fail();
			} catch (JavartException e) {
				assertEquals("EGL0078E", e.getMessageID());
				assertTrue(e.getMessage().contains("callee failed"));
			}
			assertSame(caller, ru.activeProgram());
		}
	}
}
