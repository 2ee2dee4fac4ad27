/*
 * Shows a 3270 terminal screen in a Swing window and connects that window to the emulator base
 * class. The constructor builds a hidden frame holding a scrollable canvas and, for bidi input, a
 * status line. `converseLoop` then shows the frame and polls until a user key arrives or a fatal
 * error appears; a close-listener failure is recorded as such an error. Invalidate and repaint
 * calls pass through to the canvas, and the orientation methods flip the canvas direction while
 * keeping the form group in step.
 */
package com.ibm.javart.forms.tui;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.Platform;
import com.ibm.javart.resources.Program;

import egl.ui.text.TuiFormGroup;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
* Emulates an 3270 terminal in a Java window
*/

public  class Tui3270SwingTerminalEmulator extends Tui3270TerminalEmulator {

	private static final long serialVersionUID = 70L;

	// swing objects
    private JFrame frame = null;
    private Tui3270SwingTerminalCanvas canvas = null;
    private boolean usestatusbar = false;

    // bidi operator
    private JLabel statusLine;

    public Tui3270SwingTerminalEmulator (Program program, TuiFormGroup formgroup, Dimension size, Dimension screensize) throws JavartException {
        super(program,formgroup,size,screensize);
        frame = new JFrame();
        // clear focus key strokes, so that tab key is available
        frame.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        frame.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        // only create the emulator window, but don't show it
        frame.setLocation(-200,0);
        frame.setSize(100,100);
        frame.setVisible(true);
        frame.setVisible(false);
        canvas = new Tui3270SwingTerminalCanvas(frame,this);
        frame.setLocation(0,0);
        frame.setSize(700,500);

        frame.addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    try {
                        // Closing the window only reports the event to the emulator. If that
                        // fails, the exception is stored so `converseLoop` rethrows it on its next
                        // poll.
                        setWindowClosed();
                    }
                    catch (JavartException e1) {
                        setFatalErrorObject(e1);
                    }
                }
            }
        );
        // Leaves the listener above fully in charge, so the close button never disposes the frame
        // by itself.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        JScrollPane scrollpane = new JScrollPane(canvas);
        frame.getContentPane().add(scrollpane,BorderLayout.CENTER);
        if (usestatusbar && !formgroup.isBidiInput()) {
            JPanel statusbar = new JPanel();
            frame.getContentPane().add(statusbar,BorderLayout.SOUTH);
        }
        // The bidi status line takes the bottom area and starts out showing the current operator
        // indicators.
        if (formgroup.isBidiInput()){
          statusLine = new JLabel();
          statusLine.setHorizontalAlignment(JLabel.CENTER);
          frame.getContentPane().add(statusLine,BorderLayout.SOUTH);
          showVisualModeOperatorIndicators();
        }
    }

    public synchronized void converseLoop() throws JavartException {
        // A value of -1 means no key yet, and the loop ends once a key of 0 or more is set. Each
        // `wait(100)` releases this monitor and rechecks after at most 100 ms; interrupts are
        // ignored.
        setUserKey( - 1);
        setEmulatorVisible(true);
        invalidateCursor();
        while (getUserKey() < 0) {
            if (fatalerrorobject != null)
                throw fatalerrorobject;
            try {
                wait(100);
            }
            catch (InterruptedException e) {}
        }
    }

    public void bell() {
        canvas.bell();
    }

    public void invalidateCells(int top, int left, int numrows) {
        if (canvas != null)
            canvas.invalidateCells(top, left, numrows);
    }

    protected void invalidateArea(Rectangle area) {
        canvas.invalidateCells(area);
    }

    protected void invalidateAll() {
        super.invalidateAll();
        invalidateArea(1, 1, getRows(), getCols());
    }

    public void clear() {
        super.clear();
        if (canvas != null) {
            canvas.repaintAll();
        }
    }

    public void repaintAll() {
        canvas.repaintAll();
    }

    public void releaseResources() {
        frame.setVisible(false);
        frame.dispose();
        frame = null;
    }

    public void setEmulatorVisible(boolean isvisible) {
        if (frame != null) {
            if (isvisible) {
                // on Windows, hide and show the frame again when it has no focus, to be able to get the focus
                if ((Platform.SYSTEM_TYPE=="WIN     ") && !frame.isFocused()) {
                    frame.setVisible(false);
                    frame.setState(Frame.ICONIFIED);
                }
                frame.setVisible(true);
                frame.setState(Frame.NORMAL);
                frame.toFront();
                frame.requestFocus();
            }
            else {
                // Hiding only minimizes the frame, so it stays displayable.
                frame.setState(Frame.ICONIFIED);
            }
        }
    }

    public BufferedImage getDisplayImage() {
        return canvas.getDisplayImage();
    }

    public JFrame getFrame() {
        return frame;
    }

    public void showVisualModeOperatorIndicators(){
      super.showVisualModeOperatorIndicators();
      if (statusLine != null)
        statusLine.setText(new String(visualModeOperatorIndicators));
    }

    public char checkKeyboard(){
      String language = frame.getInputContext().getLocale().getLanguage();
      // Hebrew language codes, either "iw" or "he", give 'H', Arabic gives an Arabic letter, and
      // every other language gives 'E'.
      if (language.startsWith("iw") || language.startsWith("he")) return 'H';
      else if (language.startsWith("ar")) return '\u0639';
      return 'E';
    }

    public boolean isRTL() {
      return !canvas.isL2R();
    }

    public void changeCanvasOrientation(){
      canvas.setL2R(!canvas.isL2R());
    }

    public void changeBidiOrientation(){
      // `l2r` is read before the flip, so it holds the new direction. A canvas that is
      // left-to-right yields false, which sets the form group to "RTL" before the canvas itself is
      // flipped.
      boolean l2r = !canvas.isL2R();
      super.changeBidiOrientation();
      getFormGroup().setOrientation((l2r)?"LTR":"RTL");
      if(getConverseForm() != null)
        getConverseForm().setOrientation(l2r,true);
      canvas.setL2R(!canvas.isL2R());
    }
}
