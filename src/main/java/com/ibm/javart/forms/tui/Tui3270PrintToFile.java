package com.ibm.javart.forms.tui;

import com.ibm.javart.JavartException;
import com.ibm.javart.forms.common.TextRun;
import com.ibm.javart.forms.common.Utility;
import com.ibm.javart.util.JavartUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.swing.JFileChooser;

public class Tui3270PrintToFile
{
    //! Target for sequential output
    private String filename = null;

    private Tui3270PrintJob printjob = null;

    //! True to append to the end of the file rather than overwrite it
    private boolean append = false;

    public Tui3270PrintToFile(Tui3270PrintJob printjob, String filename, boolean append)
    {
        this.filename = filename;
        this.printjob = printjob;
        this.append = append;
    }

    /**
     * Writes every page as plain text, with a form feed after each page. With no file name, a save
     * dialog asks for one, and cancel writes nothing.
     */
    public void perform() throws JavartException
    {
        // If no filename was given, then bring up a "save as" dialog for the user to enter a file
        JFileChooser saveoutputfilechooser = null;
        String message = null;
        if (filename == null || filename.length() == 0)
        {
            message = JavartUtil.errorMessage(Utility.getApp(), "EGL1457I", new Object[]
            {
                printjob.getName()
            });

            saveoutputfilechooser = new JFileChooser();
            saveoutputfilechooser.setDialogTitle(message);

            int savefilechooserreturn = saveoutputfilechooser.showSaveDialog(null);

            // If the cancel button was pushed, return immediately
            if (savefilechooserreturn == JFileChooser.CANCEL_OPTION)
                return;
            // If the save button was pushed, use the file that the user selected
            else if (savefilechooserreturn == JFileChooser.APPROVE_OPTION)
            {
                try
                {
                    this.filename = saveoutputfilechooser.getSelectedFile().getCanonicalPath();
                }
                catch (IOException e)
                {
                }
            }
        }

        Tui3270PrintEmulator manager = printjob.getEmulator();
        PrintWriter buffer = null;

        try
        {
            FileWriter writer = new FileWriter(filename, append);
            buffer = new PrintWriter(new BufferedWriter(writer));

            int numpages = manager.getNumPages();

            // pages may already be laid out; otherwise lay out the forms page by page
            if (numpages > 0)
            {
                for (int ii = 1; ii <= numpages; ii++)
                {
                    writeLastPage(buffer, manager, ii);
                }
            }
            else
            {
                for (Iterator iter = printjob.formList.iterator(); iter.hasNext();)
                {
                    Tui3270Form eachForm = (Tui3270Form) iter.next();
                    
                    boolean pageAdded = eachForm != null ? 
                            manager.placeFormOnPage(eachForm) : manager.pageEject(true);
                    
                    if (pageAdded)
                    {
                        // a page was completed: write it, then restore the floating area
                        // position and current line
                        int start = manager.getCurrentFloatingAreaPosition();
                        int currentrow = manager.getCurrentLine();
                        writeLastPage(buffer, manager, manager.getNumPages());

                        manager.setCurrentFloatingAreaPosition(start);
                        manager.setCurrentLine(currentrow);
                    }
                }
                // Writes the final partial page if the closing eject produced one.
                if (manager.pageEject(false)) writeLastPage(buffer, manager, manager.getNumPages());
                // Releases the form list and its temporary files; pages laid out before had
                // released it already.
                printjob.formList.close();
            }

            // output a formfeed if it is requested
            if (printjob.addFormfeed()) buffer.println((char) 12);

            buffer.close();
        }
        catch (Exception ex)
        {
            // Closes the file and releases the form list and its temporary files before reporting.
            if (buffer != null) buffer.close();
            printjob.formList.close();
            // Unwraps errors from reading spilled forms, so the message shows the underlying
            // cause.
            if (ex instanceof RuntimeException && (ex.getCause() instanceof IOException || ex.getCause() instanceof ClassCastException))
                ex = (Exception)ex.getCause();
            String newmessage = JavartUtil.errorMessage(Utility.getApp(), "EGL1458I", new String[]
            {
                ex.getMessage()
            });
            JavartUtil.throwRuntimeException("EGL1458I", newmessage, Utility.getApp());
        }
    }

    /**
     * Materializes one page and writes its runs as text lines, padded with spaces to each run's
     * column. It then releases the page and ends with a form feed (char 12).
     */
    private void writeLastPage(PrintWriter buffer, Tui3270PrintEmulator manager, int page)
            throws Exception
    {
        manager.materializePage(page);

        int row = 1;
        int col = 1;

        // Read through all of the textruns of the page
        for (Iterator iter = manager.getRuns().iterator(); iter.hasNext();)
        {
            TextRun thisrun = (TextRun) iter.next();

            // Output a line break if changing lines
            // Add spaces up to the column where the textrun begins
            // Add text on this line

            while (row < thisrun.row)
            {
                buffer.println();
                row++;
                col = 1;
            }

            // Example: a run at column 10 after col 4 gets 6 spaces.
            while (col < thisrun.col)
            {
                buffer.print(' ');
                col++;
            }

            String str = thisrun.getVisualText();
            // Blank runs do not advance col, so the next run is padded from the previous position.
            if (str != null && str.trim().length() > 0)
            {
                buffer.print(str);
                col += thisrun.numcells;
            }
        }

        manager.dematerializePage(page);

        buffer.println((char) 12);
    }
}
