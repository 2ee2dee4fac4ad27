package com.ibm.javart.forms.tui;

import com.ibm.javart.JavartException;
import com.ibm.javart.forms.common.Utility;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints the laid-out pages of a print job through the Java Print Service: on the job's printer,
 * or on the default printer when it has none, optionally after the print dialog.
 */
public class Tui3270PrintToPrinter {

	private final Tui3270PrintJob printjob;
	private final boolean showDialog;

	public Tui3270PrintToPrinter(Tui3270PrintJob printjob, boolean showDialog) {
		this.printjob = printjob;
		this.showDialog = showDialog;
	}

	/** Cancelling the dialog prints nothing; a printer failure is EGL0099E. */
	public void perform() throws JavartException {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(printjob.getName());
		try {
			if (printjob.getPrinter() != null) {
				job.setPrintService(printjob.getPrinter());
			}
			job.setPrintable(new Tui3270SwingPrintCanvas(null, printjob.getEmulator()));
			if (!showDialog || job.printDialog()) {
				job.print();
			}
		} catch (PrinterException e) {
			Utility.shutdown("EGL0099E", new Object[] { e });
		}
	}
}
