/*
 * A converse program and a print program run on their own threads while the test drives the Swing
 * emulator window or the print preview. A condition is polled until the window is in the expected
 * state, then keys or events are sent. The test waits for the program thread to end and checks
 * what it kept. The tests are skipped on a headless JVM.
 */
package com.ibm.javart.forms.tui;

import static org.junit.Assert.*;

import com.ibm.javart.forms.tui.FormPrograms.ConverseProgram;
import com.ibm.javart.forms.tui.FormPrograms.PrintProgram;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.RunUnit;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** The emulator window and the print preview, on a real display (Xvfb in CI). */
public class TuiWindowTest {

	@BeforeClass
	public static void display() {
		// Without a display, the tests are skipped rather than failed.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times, 50 ms apart (about 10 seconds), then asserts the condition once
		// more.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	static Thread run(RunUnit ru, com.ibm.javart.resources.Program p) {
		// The program runs on its own thread because converse blocks until a key ends it.
		Thread t = new Thread(() -> ru.start(p));
		t.start();
		return t;
	}

	@Test
	public void converseTakesTypedTextAndEnter() throws Exception {
		RunUnit ru = new RunUnit(new JavartProperties());
		ConverseProgram p = new ConverseProgram(ru);
		Tui3270TerminalEmulator emulator = Tui3270Screen.getDisplay();
		Thread t = run(ru, p);
		await(() -> emulator.getFrame() != null && emulator.getFrame().isShowing());
		// The terminal canvas is the view of the frame's first component, a scroll pane.
		Component canvas = ((JScrollPane)emulator.getFrame().getContentPane().getComponent(0)).getViewport().getView();
		// The events are sent on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait(() -> {
			for (char c : "Rome".toCharArray()) {
				canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			}
			canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		});
		t.join(10000);
		assertNull(ru.getFatalError());
		assertEquals(Tui3270TerminalEmulator.KEY_ENTER, p.key.getValue());
		assertEquals("Rome      ", p.typed.getValueAsString());
		assertTrue(p.cityModified);
		assertEquals(4, p.line.getValue());
		// After the converse, the message number set before the converse reads 0.
		assertEquals(0, p.egl__ui__text__ConverseVar.validationMsgNum.getValue());
		assertEquals("ROME      ", p.mainForm.name.getValueAsString());
		// Once the program has ended, the emulator has no frame.
		assertNull(emulator.getFrame());
	}

	@Test
	public void robotKeysReachBothConversesWithoutAClick() throws Exception {
		RunUnit ru = new RunUnit(new JavartProperties());
		ConverseProgram p = new ConverseProgram(ru);
		p.converses = 2;
		Tui3270TerminalEmulator emulator = Tui3270Screen.getDisplay();
		Thread t = run(ru, p);
		Robot robot = new Robot();
		// Waiting until the canvas owns focus lets Robot keys reach it without a click.
		await(() -> emulator.getFrame() != null && emulator.getFrame().getFocusOwner() instanceof Tui3270SwingTerminalCanvas);
		Tui3270Form first = emulator.getConverseForm();
		for (int key : new int[] { KeyEvent.VK_R, KeyEvent.VK_O, KeyEvent.VK_M, KeyEvent.VK_E, KeyEvent.VK_ENTER }) {
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		// The second converse counts as ready when a new form is shown and no user key is pending.
		await(() -> emulator.getConverseForm() != first && emulator.getConverseForm() != null && emulator.getUserKey() < 0);
		robot.waitForIdle();
		robot.keyPress(KeyEvent.VK_F3);
		robot.keyRelease(KeyEvent.VK_F3);
		t.join(10000);
		assertNull(ru.getFatalError());
		assertEquals(3, p.key.getValue());
		// The typed city is lowercase because the Robot pressed no Shift; F3 gives key value 3.
		assertEquals("rome      ", p.typed.getValueAsString());
	}

	@Test
	public void previewShowsTwoPagesAndSavesThem() throws Exception {
		File out = PrintJobTest.tempFile();
		RunUnit ru = new RunUnit(new JavartProperties());
		PrintProgram p = new PrintProgram(ru, 1, 2, 5);
		p.texts = new String[] { "@preview", "FORM-A", "FORM-B" };
		p.egl__ui__text__ConverseVar.printerAssociation.setValue("preview");
		// The job is taken before the program starts, while the association is already "preview",
		// so the test gets the job the program will use.
		Tui3270PrintJob job = Tui3270PrintJob.getCurrentPrintJob(p);
		Thread t = run(ru, p);
		await(job::isPreviewVisible);
		assertEquals(2, job.getEmulator().getNumPages());
		// The pages are saved while the preview is still open.
		job.save(out.getPath(), false);
		assertEquals("\n    FORM-A\f\n\n    FORM-B\f\n", PrintJobTest.read(out));
		Window[] preview = new Window[1];
		await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Tui3270PrintPreview && w.isShowing()) {
					preview[0] = w;
				}
			}
			return preview[0] != null;
		});
		// Closing the preview window lets the program finish, so the thread ends within the join.
		SwingUtilities.invokeAndWait(() -> preview[0].dispatchEvent(new WindowEvent(preview[0], WindowEvent.WINDOW_CLOSING)));
		t.join(10000);
		assertFalse(t.isAlive());
		assertNull(ru.getFatalError());
	}
}
