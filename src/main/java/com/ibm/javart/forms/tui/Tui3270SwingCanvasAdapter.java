package com.ibm.javart.forms.tui;

import com.ibm.javart.forms.common.GenericEmulator;
import com.ibm.javart.forms.common.TextAttributes;
import com.ibm.javart.forms.common.TextRun;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Paints an emulator's text runs in a monospaced font: the terminal screen, the print preview
 * and the printed page. The subclasses choose the font size, the colors and the background.
 */
public class Tui3270SwingCanvasAdapter extends JComponent {

	private static final long serialVersionUID = 70L;

	private static final Color[] COLORS = { null, Color.black, new Color(80, 130, 255), Color.green, Color.magenta,
			Color.red, Color.cyan, Color.yellow, Color.white };

	protected JFrame frame;
	private final transient GenericEmulator gemulator;
	/** True for the screen: the cursor shows and the frame grows to hold the form. */
	private final boolean interactive;
	private boolean l2r = true;

	protected double initialfontsize = 14;
	protected double fontsize;
	protected boolean forcefontsize;
	protected int minfontsize = 4;
	protected int maxfontsize = 36;
	protected Font font;
	protected Color currfg;
	protected Color currbg;
	/** The pixel size of the emulator's rows and columns in the current font. */
	protected Dimension formssize = new Dimension();
	/** The pixel size to fit the rows and columns into, when the font is fitted. */
	protected Dimension devsize;
	private Font boldfont;
	private int cellw, cellh, ascent;

	public Tui3270SwingCanvasAdapter(JFrame frame, GenericEmulator emulator, boolean interactive) {
		this.frame = frame;
		this.gemulator = emulator;
		this.interactive = interactive;
	}

	public boolean isL2R() {
		return l2r;
	}

	/** False mirrors the columns, for right-to-left screens. */
	public void setL2R(boolean l2r) {
		this.l2r = l2r;
		repaint();
	}

	public void setMinFontsize(int size) {
		minfontsize = size;
	}

	/** The forced size, else the preferred one; then the cell size and formssize follow. */
	public void chooseFont(Graphics2D g2d) {
		if (forcefontsize) {
			fontsize = initialfontsize;
		} else {
			choosePreferredFont(g2d);
		}
		Dimension before = formssize;
		setFont(g2d, (int)fontsize);
		if (!formssize.equals(before)) {
			revalidate();
		}
		if (resizeFrame()) {
			frame.validate();
		}
	}

	/** The initial size. */
	protected void choosePreferredFont(Graphics2D g2d) {
		fontsize = initialfontsize;
	}

	/** The largest size from maxfontsize down to minfontsize at which the rows and columns fit devsize. */
	public void chooseFittedFont(Graphics2D g2d) {
		for (fontsize = maxfontsize; fontsize > minfontsize; fontsize--) {
			setFont(g2d, (int)fontsize);
			if (formssize.width <= devsize.width && formssize.height <= devsize.height) {
				break;
			}
		}
	}

	private void setFont(Graphics2D g2d, int size) {
		font = new Font(Font.MONOSPACED, Font.PLAIN, size);
		boldfont = font.deriveFont(Font.BOLD);
		FontMetrics fm = g2d != null ? g2d.getFontMetrics(font) : getFontMetrics(font);
		cellw = Math.max(1, fm.charWidth('W'));
		cellh = Math.max(1, fm.getHeight());
		ascent = fm.getAscent();
		formssize = new Dimension(cellw * gemulator.getCols(), cellh * gemulator.getRows());
	}

	/** Grows the frame of the screen, once it is laid out, until the whole form shows; true when it did. */
	protected boolean resizeFrame() {
		if (!interactive || frame == null || getParent() == null) {
			return false;
		}
		Dimension shown = getParent().getSize();
		if (shown.width == 0 || shown.width >= formssize.width && shown.height >= formssize.height) {
			return false;
		}
		frame.setSize(frame.getWidth() + Math.max(0, formssize.width - shown.width),
				frame.getHeight() + Math.max(0, formssize.height - shown.height));
		return true;
	}

	public Dimension getPreferredSize() {
		if (font == null) {
			chooseFont(null);
		}
		return formssize;
	}

	/** Sets currfg and currbg: the field color on black, swapped for reverse and for the cursor. */
	protected void mapColor(TextAttributes attrs, boolean isselected) {
		Color fg = attrs.color > 0 && attrs.color < COLORS.length ? COLORS[attrs.color]
				: attrs.isProtected() ? (attrs.intensity == TextAttributes.BOLD ? Color.white : COLORS[2])
						: (attrs.intensity == TextAttributes.BOLD ? Color.red : Color.green);
		if (attrs.intensity == TextAttributes.DIM) {
			fg = fg.darker();
		}
		currfg = fg;
		currbg = Color.black;
		if ((attrs.highlight == TextAttributes.REVERSE) != isselected) {
			currfg = Color.black;
			currbg = fg;
		}
	}

	/** Black under the clip. */
	public void paintBackground(Graphics g) {
		Rectangle clip = g.getClipBounds();
		g.setColor(Color.black);
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
	}

	/** Paints the emulator's runs, and for the screen the cursor cell in reverse. */
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		if (font == null) {
			chooseFont(g2d);
		}
		paintBackground(g);
		int crow = interactive ? gemulator.getCursorLine() : 0, ccol = gemulator.getCursorColumn();
		for (Iterator iter = gemulator.getRuns().iterator(); iter.hasNext();) {
			TextRun run = (TextRun)iter.next();
			String text = run.getVisualText();
			for (int i = 0; i < run.numcells; i++) {
				mapColor(run.attrs, run.row == crow && run.col + i == ccol);
				paintCell(g2d, run.row, run.col + i, text.charAt(i), run.attrs);
			}
		}
	}

	private void paintCell(Graphics2D g, int row, int col, char ch, TextAttributes attrs) {
		int x = (l2r ? col - 1 : gemulator.getCols() - col) * cellw, y = (row - 1) * cellh;
		g.setColor(currbg);
		g.fillRect(x, y, cellw, cellh);
		g.setColor(currfg);
		if (attrs.intensity != TextAttributes.INVISIBLE && ch != ' ') {
			g.setFont(attrs.intensity == TextAttributes.BOLD ? boldfont : font);
			g.drawString(String.valueOf(ch), x, y + ascent);
		}
		if (attrs.highlight == TextAttributes.UNDERLINE) {
			g.drawLine(x, y + cellh - 1, x + cellw - 1, y + cellh - 1);
		}
	}

	/** The pixel rectangle of a cell area (x column, y row, 1-based), mirrored for right to left. */
	protected Rectangle cellsToPixels(Rectangle cells) {
		int x = l2r ? cells.x - 1 : gemulator.getCols() - cells.x - cells.width + 1;
		return new Rectangle(x * cellw, (cells.y - 1) * cellh, cells.width * cellw, cells.height * cellh);
	}

	/** The cell (row, column, 1-based) at a pixel point. */
	protected int[] pixelToCell(int x, int y) {
		int col = x / Math.max(1, cellw) + 1;
		return new int[] { y / Math.max(1, cellh) + 1, l2r ? col : gemulator.getCols() - col + 1 };
	}
}
