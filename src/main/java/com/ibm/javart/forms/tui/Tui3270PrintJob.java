/*
 * Collects the forms printed under one print job name, then on close lays them out on pages and
 * sends the result to a preview, a print dialog, a file dialog, a named printer or a file. A
 * static table maps job names to open jobs, and the static program reference supplies the printer
 * association. Callers look a job up with getCurrentPrintJob, call printForm and pageEject any
 * number of times, and call close once to produce output. While forms are added, the job records
 * candidate device sizes and the largest fixed and floating extents. On close it uses them to pick
 * a device size and build the emulator. FormList keeps the added forms in order and moves them to
 * temporary files once the in-memory limit is passed.
 */
package com.ibm.javart.forms.tui;

import com.ibm.javart.JavartException;
import com.ibm.javart.forms.common.GenericEmulator;
import com.ibm.javart.forms.common.Utility;
import com.ibm.javart.resources.Program;

import egl.ui.text.PrintForm;
import egl.ui.text.TuiForm;
import egl.ui.text.TuiFormGroup;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.PrinterName;

/**
 * Print job for one print queue name, kept in the printjobs table until it is closed.
 * <p>
 * This handles preview logic and also holds a reference to the emulator that will be used for printing.
 */
public class Tui3270PrintJob implements Serializable
{
    private static final long serialVersionUID = 70L;
    /**
     * Shared by all jobs and replaced on every getCurrentPrintJob(Program) call; the constructor
     * and printForm read it, so it must be set before a job is created.
     */
    private static Program serverapp = null;

    //! List of print jobs in process
    private static HashMap printjobs = new HashMap();
    
    //! True while a print preview for this print job is showing
    private boolean previewVisible = false;
    
    //! Emulator, created at the time we close the print output
    private Tui3270PrintEmulator emulator = null;
    private String jobname        = null;
    /**
     * Null when the association has no text after the colon; otherwise "printer" in lower case,
     * one of the two dialog keywords, or a resource association name. The default-print path in
     * close sets it back to null.
     */
    private String destination    = null;
    
    //! Printer service found for the destination
    private transient PrintService theprinter  = null;

    //! True if we should add a formfeed past end of last page
    private boolean addformfeed         = false;

    //! print properties used in calculating destination (fileType, system name)
    private Properties properties       = null;

    //! Candidate device sizes
    private ArrayList devsizes;

    //! Maximum sizes needed, given the floating sections
    private int maxfloatcols;
    /**
     * Both start at zero and only grow; maxfloatrows greater than zero tells close that at least
     * one floating form was printed.
     */
    private int maxfloatrows;

    //! Maximum extent of the fixed forms
    private int maxfixedcol;
    /**
     * Last 1-based column and row reached by any fixed form, computed as start plus size minus
     * one.
     */
    private int maxfixedrow;

    //! Last form printed, used to find the form group when closing
    private Tui3270Form lastForm;

    /**
     * Remember the program whose print settings are used
     */
    private static void setServerApp(Program newServerApp)
    {
        serverapp = newServerApp;
    }

    /**
     * Get printer destination for system variable
     * 
     */
    private static String getSystemPrintDestination()
    {
        // Needs serverapp set; the result is the trimmed association text, for example
        // "report:printdialog".
        return serverapp.egl__ui__text__ConverseVar.printerAssociation.getValueAsString().trim();
    }

    /**
     * Close the printjobs that exist in the table
     * 
     * @throws JavartException
     */
    public static void closeAll() throws JavartException
    {
        // build up a clone of the print jobs to avoid having a concurrent modification exception
        // we have to create the array list because the close functions do a remove from the table,
        // and we can't modify the table while iterating through the table

        if (printjobs.size() > 0)
        {
            Collection clonedlist = new ArrayList(printjobs.values());
            printjobs.clear();
            for (Iterator iter = clonedlist.iterator(); iter.hasNext();)
            {
                Tui3270PrintJob printjob = (Tui3270PrintJob) iter.next();
                printjob.close();
            }
        }  
    }

    /**
     * Get the print job for the current printer association, or null if no program is known yet.
     * 
     * @throws JavartException
     */
    public static Tui3270PrintJob getCurrentPrintJob() throws JavartException
    {
        // Null until some program has been passed in, so closeCurrent and ejectPage do nothing
        // before then.
        if (serverapp == null) return null;
        return getCurrentPrintJob(serverapp);
    }

    public static Tui3270PrintJob getCurrentPrintJob(Program newserverapp) throws JavartException
    {        
        // Because serverapp is static, this switch affects every job that later reads it, not only
        // the one returned.
        setServerApp(newserverapp);
        String job = getSystemPrintDestination();        
        String jobname = job;
        String destination = null;
        
        // Splits at the first colon only: "rpt:printdialog" gives name "rpt" and destination
        // "printdialog", "rpt" gives destination null, and "rpt:" gives an empty destination that
        // becomes null below.
        int colpos = job.indexOf(":");       
        if (colpos >= 0)
        {
            jobname = job.substring(0, colpos);
            destination =  job.substring(colpos + 1);
        }
        
        // An existing job is returned unchanged, so its destination and properties stay the ones
        // from creation even if the text after the colon has changed since.
        Tui3270PrintJob printjob = (Tui3270PrintJob) printjobs.get(jobname);        
        if (printjob == null)
        {
            Properties properties = null;
            
            // Normalizes any case of "printer" so the stored destination is always lower case.
            if (destination != null && destination.equalsIgnoreCase("printer"))
            {
                destination = "printer";
            }
            
            if (destination == null ||
                destination.length() == 0)
            {
                destination = null;
            }
            else if (!destination.equalsIgnoreCase("printdialog") &&
                 !destination.equalsIgnoreCase("filedialog"))
            {
                // Only a named destination that is not a dialog keyword gets resource association
                // properties; an empty set is stored as null, which makes close treat the
                // destination text as a printer or file name.
                properties = newserverapp._runUnit().getProperties().getResourceAssociations(destination);
                if (properties.size()==0)
                {
                    properties = null;
                 }
            }
                        
            printjob = new Tui3270PrintJob(jobname,destination,properties);           
            printjobs.put(jobname,printjob);
        }
        return printjob;
    }

    public static void closeCurrent() throws JavartException
    {       
        // Looking up the current job creates one if none exists under that name, so this may make
        // a new job and close it at once.
        Tui3270PrintJob printjob = getCurrentPrintJob();
        if (printjob != null)
        {
            printjob.close();
        }
    }

    public static void ejectPage() throws JavartException
    {
        Tui3270PrintJob printjob = getCurrentPrintJob();
        if (printjob != null)
        {
            printjob.pageEject();
        }
    }

    /**
     * Create a print job with the given name, destination and resource properties
     */
    public Tui3270PrintJob(String name, String printDestination, Properties properties)
    {
        jobname    = name;
        destination = printDestination;
        theprinter        = null;
        this.properties = properties;
        addformfeed = false;
        
        devsizes = new ArrayList();
        // formList is the package-private field declared further down, next to the FormList class.
        formList = new FormList();
        
        // Marks the run unit as having TUI printing active as soon as any job exists.
        serverapp._runUnit().setTuiPrintingActive();
    }

    public Tui3270PrintEmulator getEmulator()
    {
        return emulator;
    }

    public String getDestination()
    {
        return destination;
    }

    public boolean addFormfeed()
    {
        return addformfeed;
    }

    public String getName()
    {
        return jobname;
    }
    
    /**
     * Add a form to the print job and update the device size requirements.
     * 
     * @throws JavartException
     */
    public void printForm(PrintForm eglform) throws JavartException
    {
        Tui3270Form form = new Tui3270Form(eglform);
        form.initialize();
        // close() reaches the form group and the program through the last printed form.
        lastForm = form;
        form.updateCurrentValues();
        // Moves the pending validation message number onto this form, then resets it to 0 so the
        // next printed form does not carry the same message.
        form.setMessageNumber(serverapp.egl__ui__text__ConverseVar.validationMsgNum.getValue());
        serverapp.egl__ui__text__ConverseVar.validationMsgNum.setValue(0);

        // The form is stored before the size bookkeeping, in memory or in a spill file depending
        // on how many entries the list already holds.
        formList.addForm(form);
        
        // A floating form adds every floating area size of its group as a candidate and widens the
        // largest floating form extent; a fixed form adds its own device sizes and widens the
        // fixed extent.
        if (eglform.isFloating())
        {
            TuiFormGroup group = eglform.getFormGroup();
            for (int ii = 0; ii < group.getNumFloatingAreas(true); ii++)
            {
                Dimension thisdevice = new Dimension(group.getCols(true, ii), 
                                                     group.getRows(true, ii));
                if (!hasDevSize(devsizes, thisdevice))
                {
                    devsizes.add(thisdevice);
                }
            }

            if (eglform.getNumCols() > maxfloatcols)
            {
                maxfloatcols = eglform.getNumCols();
            }
            if (eglform.getNumRows() > maxfloatrows)
            {
                maxfloatrows = eglform.getNumRows();
            }
        }
        else
        {
            // is this a device size we haven't already encountered?
            for (Iterator iter = eglform.getDeviceSizes().iterator(); iter.hasNext();)
            {
                Dimension thisdevice = (Dimension) iter.next();
                if (!hasDevSize(devsizes, thisdevice)) devsizes.add(thisdevice);
            }

            // recalculate device max paint size
            int maxrow = eglform.getRow() + eglform.getNumRows() - 1;
            int maxcol = eglform.getCol() + eglform.getNumCols() - 1;
            if (maxfixedcol < maxcol)
            {
                maxfixedcol = maxcol;
            }
            if (maxfixedrow < maxrow)
            {
                maxfixedrow = maxrow;
            }
        }
    }

    private void pageEject() throws JavartException
    {
        // A null entry marks a page eject; layout turns it into emulator.pageEject(true) at that
        // point in the sequence.
        formList.addForm(null);        
    }
    
    /**
     * Compares width and height only, with a linear scan, so devsizes never holds two equal sizes.
     */
    private static boolean hasDevSize(Collection devsizes, Dimension check)
    {
        // is this a device size we haven't already encountered, as determined by height and width?
        for (Iterator iter = devsizes.iterator(); iter.hasNext();)
        {
            Dimension thisdevice = (Dimension) iter.next();
            if (thisdevice.height == check.height && thisdevice.width == check.width)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Choose the smallest size from the list
     */       
    public Dimension chooseDeviceSize(Collection devsizes)
    {
        // Picks by height alone and keeps the first of equal heights: from (80,24) and (132,24) it
        // returns (80,24). With an empty collection it returns null.
        Dimension choosen = null;
        
        // go through each one, choosing the device based off the smallest
        for (Iterator iter = devsizes.iterator(); iter.hasNext();)
        {
            Dimension devicesize = (Dimension) iter.next();
            if ((choosen == null) || (devicesize.height < choosen.height))
            {
                choosen = devicesize;
            }
        }
        return choosen;
    }

    public void close() throws JavartException
    {
        Iterator iter;
        
        // remove from the table of open print jobs
        printjobs.remove(jobname);
        
        // Closes the spill stream first so its buffered forms are on disk before anything reads
        // them back.
        formList.addingComplete();
        
        // A job without a printed form, as a page eject under a new association makes, prints nothing.
        if (lastForm == null)
        {
            formList.close();
            return;
        }
        
        Dimension maxfloat = new Dimension(maxfloatcols, maxfloatrows);

        // The form group and program of the last printed form are used for the whole job. Clearing
        // lastForm makes a second close take the early return above.
        TuiForm eglform = lastForm.getTuiForm();
        TuiFormGroup group = eglform.getFormGroup();
        Program app = eglform.program();
        lastForm = null;

        // prune out all stuff that isn't going to work            
        for (iter = devsizes.iterator(); iter.hasNext();)
        {
            Dimension device = (Dimension) iter.next();
            // Drops any size too small for the fixed forms or rejected by the group for the
            // floating extent. Example: fixed forms reaching column 100 remove (80,24) but keep
            // (132,27).
            if ((device.width < maxfixedcol || device.height < maxfixedrow) ||
                !group.isDeviceSizeValid(true, device,maxfloat))
            {
                iter.remove();
            }
        }
        
        // EGL1410E is reported when no candidate size survives pruning.
        if (devsizes.size() == 0)
        {
            Utility.shutdown("EGL1410E",null);
        }
        
        Dimension device = chooseDeviceSize(devsizes);
        Dimension max = new Dimension(maxfixedcol, maxfixedrow);
        // A negative index means no floating area matches the chosen device; the margin adjustment
        // below is then skipped.
        int floatingArea = group.getFloatingAreaIndex(true, 
                                                      device, maxfloat);
        // Widens the paint area to the largest floating form plus the left margin, and its height
        // to the device rows above the bottom margin. Example: 70 floating columns with left
        // margin 5 give width 75, and 24 device rows with bottom margin 2 give height 22.
        if (maxfloatrows > 0 && floatingArea >= 0)
        {
            // calculate based on paint area and margins
            Point min = new Point(group.getLeftMargin(true, floatingArea),
                                  group.getTopMargin(true, floatingArea));
            Point floatSize = new Point(maxfloatcols + min.x,
                                        maxfloatrows + min.y);

            if (max.width < floatSize.x)
            {
                max.width = floatSize.x;
            }
            int bottomMargin = group.getBottomMargin(true, floatingArea);
            if (max.height < (device.height - bottomMargin))
            {
                max.height = device.height - bottomMargin;
            }            
        }

        // The emulator exists only from here on, so getEmulator returns null for a job that has
        // not been closed.
        emulator  = new Tui3270PrintEmulator(app,group,floatingArea, max);
        
        // we shouldn't do a heavyweight operation if there is no display
        boolean isNoDisplay = GenericEmulator.getDisplayType() == GenericEmulator.DISPLAY_NONE;
        boolean printToDefault = false;
        boolean formsWerePlaced = false;
        
        // With no destination the pages are laid out and previewed; with no display, or on
        // HeadlessException, the job falls through to default printing.
        if (destination == null || destination.length() == 0)
        {
            placeFormsOnPages();
            formsWerePlaced = true;
            if (!isNoDisplay)
            {            
                try
                {
                    preview();
                    return;
                }
                catch (HeadlessException hex)
                {
                }
            }
            printToDefault = true;
        }
        else if (destination.equalsIgnoreCase("printdialog"))
        {
            placeFormsOnPages();
            formsWerePlaced = true;
            if (!isNoDisplay)
            {                        
                try
                {
                    print(true);
                    return;
                }
                catch (HeadlessException hex)
                {
                }              
            }
            printToDefault = true;
        }
        else if (destination.equalsIgnoreCase("filedialog"))
        {
            // The file dialog path does not lay out pages first, because the file writer places
            // the forms itself when it finds no pages.
            if (!isNoDisplay)
            {
                try
                {                
                    save();
                    return;
                }
                catch (HeadlessException hex)
                {
                }
            }
            printToDefault = true;
        }
        
        // no dialog could be shown: print without a dialog
        if (printToDefault)
        {
            // From here getDestination returns null for this job.
            destination = null;
            // Only the file dialog path reaches here with forms not yet placed.
            if (!formsWerePlaced)
            {
                placeFormsOnPages();
            }
            print(false);
            return;
        }

        // otherwise, we could only be printing via the destination
        String device_marker = null;
        String destination_name = null;
        if (properties != null)
        {
            device_marker = properties.getProperty("fileType");
            destination_name = properties.getProperty("systemName");
        }
                   
        // "spool" means print to the printer named by systemName and "seqws" means write to the
        // file named by systemName; both are compared without regard to case.
        boolean is_spool = device_marker != null && device_marker.equalsIgnoreCase("spool");
        boolean is_file  = device_marker != null && device_marker.equalsIgnoreCase("seqws");

        // If the fileType is neither "spool" nor "seqws", treat the destination as a file name.
        if (!is_spool && !is_file)
        {
        	destination_name = destination;
        	is_file = true;
        }
        
        // Errors are reported only for spool output. A plain file name that matches a print
        // service's name still goes to that printer: "LPT1" with no properties prints if such a
        // service exists, and is otherwise saved as a file named "LPT1".
        theprinter = lookupPrinter(destination_name,is_spool);            

        if (theprinter != null)
        {
            placeFormsOnPages();
            print(false); 
        }
        else if (is_file)
        {
            boolean replace = false;
            if (properties != null)
            {
            	String replaceFromProperties = properties.getProperty("replace");
            	if (replaceFromProperties != null && "0".equals(replaceFromProperties))
            	{
            		replace = true;
            	}
            	else
            	{
            		replace = false;
            	}
            }
            
            save(destination_name, replace);
        }
    }
    
    private void placeFormsOnPages() throws JavartException
    {
        try
        {
            // Replays the list in the order added: each form goes on the current page and each
            // null entry ends the page.
            for (Iterator iter = formList.iterator(); iter.hasNext();)
            {
                Tui3270Form eachForm = (Tui3270Form) iter.next();
                if (eachForm != null) emulator.placeFormOnPage(eachForm);
                else emulator.pageEject(true); 
            }
            // Finishes the last page.
            emulator.pageEject(false);
            // The list and its spill files are released after layout, so it cannot be iterated
            // again.
            formList.close();
        }
        catch (Exception ex)
        {
            // Unwraps the RuntimeException that the list iterator uses to carry a failed spill
            // read, so the report names the underlying error.
            if (ex instanceof RuntimeException && (ex.getCause() instanceof IOException || ex.getCause() instanceof ClassCastException))
                ex = (Exception)ex.getCause();
            Utility.shutdown("EGL0099E",new Object[]{ex});
        }
    }
    
    /**
     * Package-private so that the file writer can iterate and close the list itself.
     */
    FormList formList;
    
    /**
     * Forms of the print job; a null entry is a page eject. Forms beyond the in-memory
     * limit are serialized to temporary files.
     */
    class FormList implements Iterable<Tui3270Form>, Serializable
    {
        private static final long serialVersionUID = 70L;
        
        /**
         * Holds the first FORMS_IN_MEMORY entries, page-eject nulls included.
         */
        private ArrayList<Tui3270Form> formsInMemory = new ArrayList<Tui3270Form>();
        /**
         * Spill files in creation order; the iterator deletes and removes the head as it moves
         * past it, so index 0 is always the file being read.
         */
        private ArrayList<File> formFiles = new ArrayList<File>();
        private transient ObjectOutputStream formOutput;
        /**
         * Counts every entry, in memory or spilled, and bounds every iterator.
         */
        private int numForms;
        private transient ObjectInputStream formInput;
        
        private static final int FORMS_IN_MEMORY = 10000;
        private static final int FORMS_PER_FILE = 5000;
        private static final int BUF_SIZE = 32768;
        
        public void addForm(Tui3270Form form) throws JavartException
        {
            if (numForms < FORMS_IN_MEMORY) formsInMemory.add(form);
            else
            {
                try
                {
                    // A new spill file starts at each FORMS_PER_FILE boundary past the memory
                    // limit: entry 10000 (0-based) opens the first file, entry 15000 the second,
                    // and entry 12345 is the 2346th object in the first.
                    if ((numForms - FORMS_IN_MEMORY) % FORMS_PER_FILE == 0)
                    {
                        if (formOutput != null) formOutput.close();
                        File newFile = File.createTempFile("eglprint", null);
                        formFiles.add(newFile);
                        formOutput = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(newFile),BUF_SIZE));
                    }
                    // The program is marked not serializable only while this form is written, and
                    // the finally block clears the mark even if the write fails.
                    if (form != null) form.getTuiForm().program()._preventSerialization(true);
                    formOutput.writeObject(form);
                }
                catch (IOException ie)
                {
                    shutdown(ie);
                }
                finally
                {
                    if (form != null) form.getTuiForm().program()._preventSerialization(false);
                }
            }
            numForms++;
        }
        
        public void addingComplete() throws JavartException
        {
            try
            {
                // Must run before any iteration reaches spilled forms, because reading relies on
                // the files being complete and closed.
                if (formOutput != null)
                {
                    formOutput.close();
                    formOutput = null;
                }
            }
            catch (IOException ie)
            {
                shutdown(ie);
            }
        }
        
        public void close() throws JavartException
        {
            try
            {
                formsInMemory = null;
                if (formInput != null)
                {
                    formInput.close();
                    formInput = null;
                }
                // A list that a failed read shut down, or that was closed before, has no files left.
                if (formFiles != null) for (File file : formFiles) file.delete();
                formFiles = null;
            }
            catch (IOException ie)
            {
                shutdown(ie);
            }
        }

        public Iterator<Tui3270Form> iterator()
        {
            return new Iterator<Tui3270Form>()
            {
                // Each iterator has its own position but shares formInput and formFiles with the
                // list. Spilled files are deleted as they are read, so only one pass can read past
                // the memory limit.
                private int currentForm;
                
                public boolean hasNext()
                {
                    if (currentForm < numForms)
                        return true;
                    return false;
                }
            
                public Tui3270Form next()
                {
                    if (currentForm >= numForms)
                        throw new NoSuchElementException();
                    
                    Tui3270Form form;
                    
                    if (currentForm < FORMS_IN_MEMORY)
                    {
                        form = formsInMemory.get(currentForm);
                    }
                    else
                    {
                        try
                        {
                            // At each file boundary the previous file is closed and deleted before
                            // the next one, now at index 0, is opened.
                            if ((currentForm - FORMS_IN_MEMORY) % FORMS_PER_FILE == 0)
                            {
                                if (formInput != null)
                                {
                                    formInput.close();
                                    formFiles.get(0).delete();
                                    formFiles.remove(0);
                                }
                                formInput = new ObjectInputStream(new BufferedInputStream(
                                        new FileInputStream(formFiles.get(0)),BUF_SIZE));
                            }
                            form = (Tui3270Form)formInput.readObject();
                            // Each form read back is attached to the emulator's program, so
                            // reading spilled forms needs the emulator, which close creates before
                            // layout.
                            if (form != null) form.getTuiForm().updateProgram(emulator.getApp());
                        }
                        catch (Exception ie)
                        {
                            // Next cannot throw checked exceptions, so cleanup runs first and the
                            // failure is wrapped; placeFormsOnPages and the file writer unwrap it
                            // again.
                            shutdown();
                            throw new RuntimeException(ie);
                        }
                    }
                    currentForm++;
                    return form;
                }
            
                public void remove() { throw new UnsupportedOperationException(); }
            };
        }
        
        /**
         * Stream close errors are ignored. formFiles is set to null, so a later close skips
         * deleting files again.
         */
        private void shutdown()
        {
            if (formInput != null)
                try { formInput.close(); } catch (IOException e) {}
            if (formOutput != null)
                try { formOutput.close(); } catch (IOException e) {}
            if (formFiles != null)
            {
                for (File file : formFiles) file.delete();
                formFiles = null;
            }
        }
        
        private void shutdown(Exception ex) throws JavartException
        {
            shutdown();
            Utility.shutdown("EGL0099E",new Object[]{ex});
        }
        
        /**
         * Besides the default fields, writes a marker for the open stream so that readObject can
         * reopen it.
         */
        private void writeObject(ObjectOutputStream out) throws IOException
        {
            out.defaultWriteObject();
            
            // record which stream was open: 1 = writing, 2 = reading, 0 = none
            if (formOutput != null)
                out.writeInt(1);
            else if (formInput != null)
                out.writeInt(2);
            else
                out.writeInt(0);
        }
        
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
        {
            in.defaultReadObject();
            
            // State 1 reopens a writer on the last spill file; state 2 reopens a reader on the
            // first remaining file from its start.
            int state = in.readInt();
            if (state == 1)
                formOutput = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(
                        formFiles.get(formFiles.size() - 1)),BUF_SIZE));
            else if (state == 2)
                formInput = new ObjectInputStream(new BufferedInputStream(new FileInputStream(
                        formFiles.get(0)),BUF_SIZE));
        }
    }

    private PrintService lookupPrinter(String destination, boolean reportErrorIfInvalid) throws JavartException
    {
        // Only services that accept pageable documents are searched.
        PrintService[] pservices = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null);

        if (pservices != null && pservices.length >= 1)
        {
            for (int ii = 0; ii < pservices.length; ii++)
            {
                PrintService printerservice = pservices[ii];

                // Get the printer name attribute of this service
                String printerName = printerservice.getAttribute(PrinterName.class).toString();

                // If the specified printer name is found, return the printerservice
                if (printerservice.getName().equalsIgnoreCase(destination)
                    || printerName.equalsIgnoreCase(destination))
                {

                    return pservices[ii];
                }
            }
        }

        else
        {
            // EGL1416E is reported when there are no pageable print services at all.
            if (reportErrorIfInvalid)
                Utility.shutdown("EGL1416E", null);
            return null;
        }

        // If the printer was not found, list the available printers and throw an exception

        if (reportErrorIfInvalid)
        {
            // Lists the available service names, one per line, for the EGL1408E message.
            String validChoices = "";
            for (int ii = 0; ii < pservices.length; ii++)
                validChoices += pservices[ii].getName() + "\n";

            Utility.shutdown("EGL1408E", new Object[]{destination, validChoices});
        }
        return null;
    }

    public boolean isPreviewVisible()
    {
        return previewVisible;
    }

    public void setIsPreviewVisible(boolean val)
    {
        previewVisible = val;
    }

    public synchronized void preview() throws JavartException
    {
        Tui3270PrintPreview preview = new Tui3270PrintPreview(this);
        // The flag is set before the window is shown, and the loop below waits until something
        // calls setIsPreviewVisible(false). Until then the caller is blocked.
        setIsPreviewVisible(true);
        preview.setVisible(true);
        while (isPreviewVisible())
        {
            try
            {
                // wait needs this object's monitor, which the synchronized method holds; the 100
                // ms timeout makes the flag get checked again even without a notify.
                wait(100);
            }
            catch (InterruptedException ie)
            {
            }
        }
    }

    public void print(boolean showDialog) throws JavartException
    {
       (new Tui3270PrintToPrinter(this,showDialog)).perform();
    }

    public void save() throws JavartException
    {
        (new Tui3270PrintToFile(this,null,false)).perform();
    }

    public void save(String name, boolean append) throws JavartException
    {
        (new Tui3270PrintToFile(this, name, append)).perform();
    }
    
    public PrintService getPrinter()
    {
        return theprinter;
    }
}
