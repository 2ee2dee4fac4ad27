package com.ibm.javart.file;

import com.ibm.javart.JavartException;
import com.ibm.javart.resources.RunUnit;
import com.ibm.javart.util.JavartUtil;

/**
 * SerialFile is used to manage serial files.
 *
 */
public class SerialFile extends JavartFile {
  
	/**
	 * Construct a SerialFile instance from the given driver.
	 * 
	 * @param fileDriver The file driver backing this file.
	 */
	public SerialFile(FileIODriver fileDriver) {
	    super(fileDriver);
	}
	
	/**
	 * Closes the file driver and unregisters the file from resource management.
	 * 
	 * @param runUnit The RunUnit requesting the transfer cleanup.
	 * @param readOnly Indicates whether or not a read cursor is open.
	 */
	@Override
	public void transferCleanup(RunUnit runUnit, boolean readOnly) throws JavartException {
		// Any exception from closing becomes an EGL0099E runtime error that carries the original
		// exception's text.
		try {
			if (readOnly) {
				close(1);
			}
			else {
				close(2);
			}
		}
		catch (Exception e) {
			JavartUtil.throwRuntimeException("EGL0099E", JavartUtil.errorMessage(runUnit, "EGL0099E",
					new Object[] { e.toString() }), runUnit.activeProgram());
		}
		// The file is unregistered both as a resource and under its logical name.
		runUnit.unregisterResource(this);
		runUnit.unregisterFile(fileDriver.logicalResourceName);
	}
}
