/*
 * Draws the print preview pages of a print emulator on a Swing canvas. Text starts at a forced
 * 8-point font and uses only black and white. The area outside the page size is filled dark gray.
 * Font size changes repaint the canvas and update the preview window's slider.
 */
package com.ibm.javart.forms.tui;

import com.ibm.javart.forms.common.TextAttributes;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * Swing-specific code for preview canvas
 */
public class Tui3270SwingPreviewCanvas extends Tui3270SwingCanvasAdapter
{
	private static final long
	serialVersionUID = 70;

    //! Print emulator whose pages are previewed
    transient Tui3270PrintEmulator emulator = null;

    protected Tui3270SwingPreviewCanvas(JFrame frame, Tui3270PrintEmulator emulator)
    {
        super(frame, emulator, false);
        this.emulator = emulator;

        // Preview text starts at 8 points, and forcefontsize keeps that size instead of letting
        // the canvas choose one.
        initialfontsize = 8.0;
        forcefontsize    = true;
    }

    /**
     * For PrintPreview, use black on white, or white on black where foreground and background match
     */
    protected void mapColor(TextAttributes attrs, boolean isselected)
    {
        super.mapColor(attrs, isselected);
        
        // Any distinct foreground and background become black on white; a foreground equal to its
        // background becomes white on black.
        if (currfg.getRGB() != currbg.getRGB())
        {
            currfg = Color.black;
            currbg = Color.white;
        }
        else
        {
            currfg = Color.white;
            currbg = Color.black;
        }
    }

    protected boolean resizeFrame()
    {
        return false;
    }

    public void paintBackground(Graphics g)
    {
        Rectangle cliparea = g.getClipBounds();

        g.setColor(Color.darkGray);
        g.fillRect(cliparea.x, cliparea.y, cliparea.width, cliparea.height);

        // new background for printing, always started off with white
        g.setColor(Color.white);
        // Only the part of the clip inside the page size, measured from the origin, is painted
        // white; the rest of the clip stays dark gray.
        Rectangle wb = cliparea.intersection(new Rectangle(0, 0, formssize.width,
                                                formssize.height));

        g.fillRect(wb.x, wb.y, wb.width, wb.height);
    }

    public void setFontSize(int size)
    {
        // Out-of-range sizes are ignored, and a size equal to the current whole-number size
        // changes nothing.
        if (size < minfontsize || size > maxfontsize) return;
        if (size != (int)fontsize)
        {
            fontsize = size;
            initialfontsize = size;
            // Setting font to null drops the font built at the old size.
            font = null;

            // The cast requires the frame to be a Tui3270PrintPreview so its font slider can
            // follow the new size.
            repaint();
            ((Tui3270PrintPreview)frame).updateFontSlider();
        }
    }
    
    /**
     * Get the current font size
     */
    public int getFontSize()
    {
        return (int)fontsize;
    }
}
