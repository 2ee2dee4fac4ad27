package com.ibm.javart.forms.tui;

import com.ibm.javart.JavartException;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;

/**
 * The print preview window of a print job whose pages are laid out: one page at a time, with
 * buttons to page, a font-size slider, and Save (to a file chosen in a dialog), Print (with the
 * print dialog) and Close. Closing it lets the waiting job go on.
 */
public class Tui3270PrintPreview extends JFrame {

	private static final long serialVersionUID = 70L;

	private final transient Tui3270PrintJob job;
	private final Tui3270SwingPreviewCanvas canvas;
	private final JSlider slider;
	private final JLabel pageLabel = new JLabel();
	private int page = 1;

	public Tui3270PrintPreview(Tui3270PrintJob job) {
		super(job.getName());
		this.job = job;
		canvas = new Tui3270SwingPreviewCanvas(this, job.getEmulator());
		slider = new JSlider(canvas.minfontsize, canvas.maxfontsize, (int)canvas.initialfontsize);
		slider.addChangeListener(e -> canvas.setFontSize(slider.getValue()));
		JPanel bar = new JPanel();
		bar.add(button("<", () -> showPage(page - 1)));
		bar.add(pageLabel);
		bar.add(button(">", () -> showPage(page + 1)));
		bar.add(slider);
		bar.add(button("Save", () -> job.save()));
		bar.add(button("Print", () -> job.print(true)));
		bar.add(button("Close", () -> close()));
		getContentPane().add(bar, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(canvas), BorderLayout.CENTER);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		showPage(1);
		setSize(700, 600);
	}

	private interface Action {
		void run() throws JavartException;
	}

	/** A button whose action reports a failure in a message box. */
	private JButton button(String label, Action action) {
		JButton button = new JButton(label);
		button.addActionListener(e -> {
			try {
				action.run();
			} catch (JavartException ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
			}
		});
		return button;
	}

	private void showPage(int n) {
		int pages = job.getEmulator().getNumPages();
		if (n >= 1 && n <= pages) {
			page = n;
			job.getEmulator().setCurrentPage(n);
			canvas.repaint();
		}
		pageLabel.setText(page + " / " + pages);
	}

	private void close() {
		dispose();
		job.setIsPreviewVisible(false);
	}

	/** Sets the slider to the canvas's font size. */
	public void updateFontSlider() {
		slider.setValue(canvas.getFontSize());
	}
}
