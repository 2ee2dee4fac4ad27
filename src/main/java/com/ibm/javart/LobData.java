package com.ibm.javart;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

/**
 * Holds the data of a LOB field in a LobResource.
 */
public class LobData implements Cloneable, Serializable{
	private static final long serialVersionUID = 70L;
	
	/**
	 * Only in-memory data is serialized. A file-backed LOB deserializes as an empty in-memory one.
	 */
	private transient LobResource resource;
	
	/**
	 * Constructs a LobData with a default LobInMemory resource.
	 */
	public LobData() {
		resource = new LobInMemory();
	}
	
	/**
	 * Returns the resource to which the LOB is attached.
	 * 
	 * @returns The resource to which the LOB is attached.
	 */
	public LobResource getResource() {
		return resource;
	}
	
	/**
	 * Frees all resources associated with the LOB.
	 * 
	 * @throws Will be thrown if there was a failure to close the current resource.
	 */
	public void free() throws Exception {
		// The old resource is closed before replacement. If close throws, the old resource stays
		// attached.
		resource.close();
		resource = new LobInMemory();
	}
	
	/**
	 * Attaches the LOB to a persistent file.
	 * 
	 * @param fileName The full path to the file to attach to.
	 * @throws Will be thrown if the current resource can't be closed or if there was a problem accessing the file.
	 */
	public void attachToFile(String fileName) throws Exception {
		resource.close();
		resource = new LobInFile(fileName);
	}
	
	/**
	 * Attaches the LOB to a temp file.
	 * 
	 * @throws Will be thrown if the current resource can't be closed or if there was a problem creating the temp file.
	 */
	public void attachToTempFile() throws Exception {
		resource.close();
		resource = new LobInTempFile();
	}

	/**
	 * Returns a byte[] representing the data contained in the LOB.
	 * 
	 * @return A byte[] representing the data contained in the LOB.
	 * @throws IOException Will be thrown if the LOB is too large to be represented in memory or if there was a problem reading the data.
	 */
	public byte[] getBytes() throws IOException {
		return resource.getBytes();
	}
	
	
	/**
	 * Returns an output stream for writing bytes to A LOB.
	 * 
	 * @return An output stream for writing bytes to A LOB.
	 */
	public OutputStream getOutputStream() {
		// Writes land at the resource's current position, which reads, seeks and getBytes also
		// move.
		return new LobResourceOutputStream(resource);
	}
	
	/**
	 * Returns an input stream for reading bytes from A LOB starting at the specified position.
	 * 
	 * @param startPos The position from which bytes should be read.
	 * @return An input stream for reading bytes from A LOB.
	 */
	public InputStream getInputStream(long startPos) throws IOException {
		// The stream shares the resource's position, so other reads, writes or seeks on this LOB
		// move it.
		resource.seek(startPos);
		return new LobResourceInputStream(resource);
	}
	
	/**
	 * Returns a reader for reading from the LOB.
	 * 
	 * @return A reader for reading from the LOB.
	 */
	public Reader getReader(long startPos) throws IOException {
		resource.seek(startPos);
		return new LobResourceReader(resource);
	}
	
	/**
	 * Returns a writer for writing to the LOB.
	 * 
	 * @return A writer for writing to the LOB.
	 */
	public Writer getWriter() {
		return new LobResourceWriter(resource);
	}
	
	/**
	 * Only in-memory data is copied. A file-backed LOB clones to an empty in-memory LOB, so clones
	 * never share a file handle.
	 */
	public Object clone() throws CloneNotSupportedException {
		LobData o = (LobData) super.clone();
		if (resource instanceof LobInMemory) {
			o.resource = (LobInMemory) ((LobInMemory) resource).clone();
		} else {
			o.resource = new LobInMemory();
		}
		return o;
	}
	
	private static class LobResourceOutputStream extends OutputStream {
		private LobResource resource;
		
		LobResourceOutputStream(LobResource resource) {
			this.resource = resource;
		}

		public void write(int b) throws IOException {
			resource.write(b);
		}
		
		public void write(byte[] b, int off, int len) throws IOException {
			resource.write(b, off, len);
		}
	}
	
	private static class LobResourceInputStream extends InputStream {
		private LobResource resource;
		private int available;
		
		LobResourceInputStream(LobResource resource) {
			this.resource = resource;
			long resourceLength = resource.getLength();
			// Fixed at construction from the resource's total length, capped at Integer.MAX_VALUE
			// to fit the int return.
			available = resourceLength <= Integer.MAX_VALUE ? (int) resourceLength : Integer.MAX_VALUE;
		}
		
		public int read() throws IOException {
			return resource.read();
		}

		public int available() throws IOException {
			return available;
		}
		
		public int read(byte[] b, int off, int len) throws IOException {
			return resource.read(b, off, len);
		}
	}
	
	/**
	 * InputStreamReader without a charset decodes with the platform default charset.
	 */
	private static class LobResourceReader extends InputStreamReader{
		LobResourceReader(LobResource resource) {
			super(new LobResourceInputStream(resource));
		}
		
		public boolean ready() {
			return true;
		}
	}
	
	/**
	 * Encodes with the platform default charset. OutputStreamWriter buffers, so bytes reach the
	 * resource only on flush or close.
	 */
	private static class LobResourceWriter extends OutputStreamWriter{
		LobResourceWriter(LobResource resource) {
			super(new LobResourceOutputStream(resource));
		}
	}

    /**
     * A non-memory resource is written as null, which readObject turns into an empty LobInMemory.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        s.writeObject(resource instanceof LobInMemory ? resource : null);
    }
    
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        Object o = s.readObject();
        if (o == null)
            resource = new LobInMemory();
        else
            resource = (LobResource) o;
    }
}
