package com.ibm.javart.forms.tui;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

/**
 * The screen of the terminal emulator. It paints the screen with the cursor and turns keys and
 * mouse clicks into the emulator's keyboard operations: characters type into input fields, Tab
 * and Shift+Tab, the arrows, Home, End, Backspace and Delete move and edit, and Enter, F1 to F12
 * (with Shift PF13 to PF24) and Escape (Clear) end the converse. With bidi input, Ctrl+O flips
 * the orientation.
 */
public class Tui3270SwingTerminalCanvas extends Tui3270SwingCanvasAdapter {

	private static final long serialVersionUID = 70L;

	private final transient Tui3270SwingTerminalEmulator emulator;

	public Tui3270SwingTerminalCanvas(JFrame frame, Tui3270SwingTerminalEmulator emulator) {
		super(frame, emulator, true);
		this.emulator = emulator;
		setL2R(!"RTL".equals(emulator.getFormGroup().getOrientation()));
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keyPressedOnScreen(e);
			}

			public void keyTyped(KeyEvent e) {
				char ch = e.getKeyChar();
				if (ch >= ' ' && ch != KeyEvent.VK_DELETE && !e.isControlDown() && !e.isAltDown()) {
					Tui3270SwingTerminalCanvas.this.emulator.typeChar(ch);
				}
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				int[] cell = pixelToCell(e.getX(), e.getY());
				Tui3270SwingTerminalCanvas.this.emulator.clickAt(cell[0], cell[1]);
			}
		});
		frame.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				requestFocusInWindow();
			}
		});
	}

	private void keyPressedOnScreen(KeyEvent e) {
		int code = e.getKeyCode();
		int ahead = isL2R() ? 1 : -1;
		if (code == KeyEvent.VK_ENTER) {
			emulator.pressKey(Tui3270TerminalEmulator.KEY_ENTER);
		} else if (code >= KeyEvent.VK_F1 && code <= KeyEvent.VK_F12) {
			emulator.pressKey(code - KeyEvent.VK_F1 + 1 + (e.isShiftDown() ? 12 : 0));
		} else if (code == KeyEvent.VK_ESCAPE) {
			emulator.pressKey(Tui3270TerminalEmulator.KEY_CLEAR);
		} else if (code == KeyEvent.VK_TAB) {
			emulator.tab(e.isShiftDown());
		} else if (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN) {
			emulator.moveCursor(code == KeyEvent.VK_UP ? -1 : 1, 0);
		} else if (code == KeyEvent.VK_LEFT || code == KeyEvent.VK_RIGHT) {
			emulator.moveCursor(0, code == KeyEvent.VK_RIGHT ? ahead : -ahead);
		} else if (code == KeyEvent.VK_HOME) {
			emulator.home();
		} else if (code == KeyEvent.VK_END) {
			emulator.end();
		} else if (code == KeyEvent.VK_BACK_SPACE) {
			emulator.backspace();
		} else if (code == KeyEvent.VK_DELETE) {
			emulator.deleteChar();
		} else if (code == KeyEvent.VK_O && e.isControlDown() && emulator.getFormGroup().isBidiInput()) {
			emulator.changeBidiOrientation();
		} else {
			return;
		}
		e.consume();
	}

	public void bell() {
		Toolkit.getDefaultToolkit().beep();
	}

	/** Repaints whole rows, from top on. */
	public void invalidateCells(int top, int left, int numrows) {
		invalidateCells(new Rectangle(1, top, emulator.getCols(), numrows));
	}

	public void invalidateCells(Rectangle cells) {
		repaint(cellsToPixels(cells));
	}

	public void repaintAll() {
		repaint();
	}

	/** The screen as an image. */
	public BufferedImage getDisplayImage() {
		if (font == null) {
			chooseFont(null);
		}
		BufferedImage image = new BufferedImage(formssize.width, formssize.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setClip(0, 0, formssize.width, formssize.height);
		paintComponent(g);
		g.dispose();
		return image;
	}
}
