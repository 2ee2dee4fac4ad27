/*
 * The print program from FormPrograms runs in a run unit of its own, and the text file a print job
 * wrote is compared byte for byte. Each test's first text sets the printer association to
 * "jobN:<path>", which sends that job's pages to the file.
 */
package com.ibm.javart.forms.tui;

import static org.junit.Assert.*;

import com.ibm.javart.forms.tui.FormPrograms.PrintProgram;
import com.ibm.javart.resources.JavartProperties;
import com.ibm.javart.resources.RunUnit;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PrintJobTest {

	/** Runs the print program in a run unit of its own; its end closes the print jobs. */
	static RunUnit print(PrintProgram p, String... texts) {
		// The texts are set before start because _start walks them in order.
		p.texts = texts;
		p._runUnit().start(p);
		return p._runUnit();
	}

	static File tempFile() throws Exception {
		File f = File.createTempFile("tui", ".txt");
		f.deleteOnExit();
		return f;
	}

	static String read(File f) throws Exception {
		// ISO-8859-1 maps each byte to one char, so form feeds and blanks compare exactly.
		return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
	}

	@Test
	public void twoFormsGoToATextFileAsTwoPages() throws Exception {
		File out = tempFile();
		// A one-row slip at row 2, column 5 prints one empty line, then four blanks before the
		// text; each form ends its page with a form feed.
		RunUnit ru = print(new PrintProgram(new RunUnit(new JavartProperties()), 1, 2, 5), "@job1:" + out, "FORM-A",
				"FORM-B");
		assertNull(ru.getFatalError());
		assertEquals("\n    FORM-A\f\n\n    FORM-B\f\n", read(out));
	}

	@Test
	public void floatingFormsFillTheAreaThenANewPage() throws Exception {
		File out = tempFile();
		PrintProgram p = new PrintProgram(new RunUnit(new JavartProperties()), 2, 0, 0);
		p.ezeFormGroup.addFloatingArea(true, new Dimension(80, 8), 1, 1, 2, 0);
		// An eject after a page change under another association leaves that job empty.
		RunUnit ru = print(p, "@job2:" + out, "A", "B", "C", "D", "/", "/", "@job3", "/");
		assertNull(ru.getFatalError());
		assertEquals("\n  A\n\n  B\n\n  C\f\n\n  D\f\n\f\n", read(out));
	}

	@Test
	public void noDeviceFitsGivesEGL1410E() throws Exception {
		File out = tempFile();
		out.delete();
		// Column 70 plus the 20-column form needs 89 columns, more than 80, so EGL1410E ends the
		// run and the file is never created.
		RunUnit ru = print(new PrintProgram(new RunUnit(new JavartProperties()), 1, 2, 70), "@job4:" + out, "WIDE");
		assertEquals("EGL1410E", ru.getFatalError().getMessageID());
		assertFalse(out.exists());
	}
}
