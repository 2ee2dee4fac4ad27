package com.ibm.javart.forms.tui;

import com.ibm.javart.JavartException;
import com.ibm.javart.forms.common.GenericEmulator;
import com.ibm.javart.forms.common.Utility;
import com.ibm.javart.resources.Program;
import com.ibm.javart.resources.RecoverableResource;
import com.ibm.javart.resources.RunUnit;

import egl.ui.text.TextForm;
import egl.ui.text.TuiFormGroup;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

/**
 * The text screen of a run unit and the converse and display statements of generated programs.
 * The screen's emulator is made at first use for the first form group of the run unit: a Swing
 * window, or without a display a screen in memory. It is released when the run unit ends.
 */
public class Tui3270Screen implements RecoverableResource {

	private static final Map<RunUnit, Tui3270Screen> screens = new HashMap<RunUnit, Tui3270Screen>();

	private TuiFormGroup group;
	private Tui3270TerminalEmulator display;

	/** A program made a form group, or uses a form of it: the program becomes the current one. */
	public static synchronized void useFormGroup(Program program, TuiFormGroup group) {
		Utility.setApp(program);
		RunUnit ru = program != null ? program._runUnit() : null;
		Tui3270Screen screen = screens.get(ru);
		if (screen == null) {
			screen = new Tui3270Screen();
			screens.put(ru, screen);
			if (ru != null) {
				ru.registerResource(screen);
			}
		}
		if (screen.group == null) {
			screen.group = group;
		}
	}

	/** The emulator of the current program's run unit; its window is titled with the group name. */
	public static synchronized Tui3270TerminalEmulator getDisplay() {
		Program app = Utility.getApp();
		Tui3270Screen screen = screens.get(app != null ? app._runUnit() : null);
		if (screen.display == null) {
			Dimension size = screen.group.getScreenSizes()[0];
			try {
				screen.display = GenericEmulator.getDisplayType() == GenericEmulator.DISPLAY_NONE
						? new Tui3270TerminalEmulator(app, screen.group, size, size)
						: new Tui3270SwingTerminalEmulator(app, screen.group, size, size);
			} catch (JavartException e) {
				throw new IllegalStateException(e);
			}
			if (screen.display.getFrame() != null) {
				screen.display.getFrame().setTitle(screen.group.getName());
			}
		}
		return screen.display;
	}

	/**
	 * Shows the form and waits for a key: the typed texts are stored into the form's fields and
	 * the key is returned (Enter 0, PF1 to PF24 as 1 to 24, Clear 25). The pending validation
	 * message number shows with the form and is reset to 0.
	 */
	public static int converse(Program program, TextForm form) throws JavartException {
		Tui3270TerminalEmulator display = show(program, form, true);
		display.converseLoop();
		display.endConverse();
		return display.getUserKey();
	}

	/** Puts the form on the screen; it shows with the next converse. */
	public static void display(Program program, TextForm form) throws JavartException {
		show(program, form, false);
	}

	private static Tui3270TerminalEmulator show(Program program, TextForm form, boolean converse) {
		useFormGroup(program, form.getFormGroup());
		Tui3270TerminalEmulator display = getDisplay();
		Tui3270Form shown = new Tui3270Form(form);
		shown.initialize();
		shown.updateCurrentValues();
		if (converse) {
			shown.setMessageNumber(program.egl__ui__text__ConverseVar.validationMsgNum.getValue());
			program.egl__ui__text__ConverseVar.validationMsgNum.setValue(0);
		}
		display.showForm(shown, converse);
		return display;
	}

	public void commit(RunUnit ru) {
	}

	public void rollback(RunUnit ru) {
	}

	public void transferCleanup(RunUnit ru, boolean isTransaction) {
	}

	/** The run unit ended: the window goes away. */
	public void exit(RunUnit ru) {
		synchronized (Tui3270Screen.class) {
			screens.remove(ru);
		}
		if (display != null) {
			display.releaseResources();
		}
	}
}
