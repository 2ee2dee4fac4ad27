/*
 * Renders the emulator screen onto printed pages in black and white. `print` fits the canvas to
 * the page's printable area, picks the matching page on the print emulator, shifts the origin past
 * the margin and then reuses the inherited painting; `mapColor` reduces every color pair to two
 * values.
 */
package com.ibm.javart.forms.tui;

import com.ibm.javart.forms.common.TextAttributes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JFrame;

public class Tui3270SwingPrintCanvas extends Tui3270SwingCanvasAdapter implements Printable {

  private static final long serialVersionUID = 70L;

  transient Tui3270PrintEmulator printemulator = null;

  protected Tui3270SwingPrintCanvas(JFrame f, Tui3270PrintEmulator em) {
    super(f,em,false);
    printemulator=em;
    // Caps font growth for printing, while `paintComponent` lowers the minimum to 1 so text can
    // shrink to fit.
    maxfontsize=24;
  }

  public void paintComponent(Graphics g) {
    setMinFontsize(1);
    super.paintComponent(g);
  }

  public void paintBackground(Graphics g) {
    // nothing. never clear background
  }

  protected void choosePreferredFont(Graphics2D g2d) {
    chooseFittedFont(g2d);
  }

  public int print(Graphics g, PageFormat pg, int pnum) {
    // Page numbers arrive zero-based, but the emulator's pages are one-based; page index 0 prints
    // emulator page 1.
    if (pnum<0 || pnum>=printemulator.getNumPages()) return NO_SUCH_PAGE;
    Graphics2D g2d=(Graphics2D)g;
    devsize=new Dimension((int)pg.getImageableWidth(), (int)pg.getImageableHeight());
    // The font is chosen only while none is set, so later pages keep the font fitted for the
    // first.
    if (font==null) {
      chooseFont(g2d);
    }
    printemulator.setCurrentPage(pnum+1);
    // compensate for margin offset.
    g2d.translate(pg.getImageableX(),pg.getImageableY());
    super.paintComponent(g);
    return PAGE_EXISTS;
  }

  //map colors to black and white for printing
  protected void mapColor(TextAttributes a, boolean cursor) {
    super.mapColor(a,cursor);
    // Any pair of distinct colors prints as black on white. A pair with equal colors prints as
    // white on black.
    if (currfg.getRGB() != currbg.getRGB()) {
      currfg=Color.black;
      currbg=Color.white;
    }
    else {
      currfg=Color.white;
      currbg=Color.black;
    }
  }
}
