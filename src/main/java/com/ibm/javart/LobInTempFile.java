package com.ibm.javart;

import java.io.File;
import java.io.IOException;

/**
 * A LobInFile on a new temporary file, which is deleted when the resource is closed or, at the
 * latest, when the JVM ends.
 */
public class LobInTempFile extends LobInFile {

	private File tempFile;

	public LobInTempFile() throws IOException {
		tempFile = File.createTempFile("lob", ".tmp");
		tempFile.deleteOnExit();
		setup(tempFile, tempFile.getPath());
	}

	@Override
	public void close() throws IOException {
		super.close();
		tempFile.delete();
	}
}
