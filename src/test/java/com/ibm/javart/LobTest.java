/*
 * Exercises LobData in all three of its storage modes: bytes held in memory, bytes in a named
 * file, and bytes in a temporary file that is deleted when the LOB is freed.
 */
package com.ibm.javart;

import static org.junit.Assert.*;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * LOB data in memory, in a named file and in a temporary file.
 */
public class LobTest {

	@Test
	public void lobInMemoryFileAndTempFile() throws Exception {
		LobData lob = new LobData();
		OutputStream out = lob.getOutputStream();
		out.write("hello".getBytes("ISO-8859-1"));
		// The clone keeps only the bytes written so far, so the '!' written afterwards shows only
		// in the original.
		LobData copy = (LobData)lob.clone();
		out.write('!');
		assertEquals("hello!", new String(lob.getBytes(), "ISO-8859-1"));
		assertEquals("hello", new String(copy.getBytes(), "ISO-8859-1"));

		File file = File.createTempFile("lobtest", ".dat");
		file.deleteOnExit();
		lob.attachToFile(file.getPath());
		lob.getOutputStream().write("0123456789".getBytes("ISO-8859-1"));
		LobResource resource = lob.getResource();
		resource.seek(2);
		lob.getBytes();
		// After the getBytes call, the write lands at the end, making 11 bytes in the file.
		resource.write('X');
		assertEquals(11, resource.getLength());
		assertEquals("0123456789X", new String(lob.getBytes(), "ISO-8859-1"));
		assertEquals(11, file.length());

		lob.attachToTempFile();
		String tempName = lob.getResource().getName();
		lob.getOutputStream().write("abc".getBytes("ISO-8859-1"));
		// The stream starts at offset 1, so the first byte read is 'b'.
		InputStream in = lob.getInputStream(1);
		assertEquals('b', in.read());
		lob.free();
		// free deletes the temporary file.
		assertFalse(new File(tempName).exists());
	}
}
