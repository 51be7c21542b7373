/*
 * Writes more bytes than the initial size given, opens an input stream over them, then reuses the
 * output stream and checks that the two do not affect each other.
 */
package com.solmevo.r01f.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import org.junit.Test;

public class BytesOutputStreamTest {
	@Test
	public void readsBackWhatWasWrittenThroughItsInputStream() throws Exception {
		// The 2 is less than the six bytes written next.
		BytesOutputStream out = new BytesOutputStream(2);
		out.write("hello".getBytes(),0,5);
		out.write('!');
		InputStream in = out.toInputStream();
		// a reset after sharing the buffer leaves the input stream's bytes alone
		out.reset();
		out.write("XXXXXX".getBytes(),0,6);

		assertArrayEquals("hello!".getBytes(),in.readAllBytes());
		assertEquals("XXXXXX",out.toString());
	}
}
