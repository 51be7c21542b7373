/*
 * Sends strings through DirectiveFilterReader with listeners registered by start and end marker,
 * and checks what comes out. A listener's char array replaces the directive it is handed, and null
 * drops it. Also checks a candidate too long to be a directive, a long run of adjacent directives,
 * and SSIProcessor including a file from a root folder.
 */
package com.solmevo.r01f.io.filters;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectiveFilterReaderTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads one char per call until read returns a negative value.
	 */
	private static String _readAll(final Reader r) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = r.read()) >= 0) sb.append((char)c);
		return sb.toString();
	}

	@Test
	public void handsEachDirectiveToItsListener() throws Exception {
		TestDirectiveListener ssi = new TestDirectiveListener();
		DirectiveFilterReader reader = new DirectiveFilterReader(new StringReader("a<!--#echo x-->b$[v]$c$[w]$d"));
		reader.addListener(ssi,"<!--#","-->");
		// V replaces $[v]$. Any other text gets null, so $[w]$ disappears from the output.
		reader.addListener((text,index) -> text.equals("$[v]$") ? "V".toCharArray() : null,"$[","]$");

		assertEquals("a<!--#echo x-->bVcd",_readAll(reader));
		// ssi records every directive text it receives, and the echo directive stays in the output
		// unchanged.
		assertEquals(Arrays.asList("<!--#echo x-->"),ssi.directivas);
	}
	@Test
	public void passesOnACandidateLongerThanTheMaximumAcrossBufferRefills() throws Exception {
		String longTag = "<" + "a".repeat(40) + ">";
		// The tag is 42 chars, longer than both 16 and 8. It must come out as plain text, and the
		// later <b> must still reach the listener.
		DirectiveFilterReader reader = new DirectiveFilterReader(new StringReader("xx" + longTag + "yy<b>"),16,8);
		reader.addListener((text,index) -> ("[" + text + "]").toCharArray(),"<",">");

		assertEquals("xx" + longTag + "yy[<b>]",_readAll(reader));
	}
	@Test
	public void skipsAnyNumberOfAdjacentDirectivesWithoutOutput() throws Exception {
		// 100000 directives in a row, each dropped by the null listener, so only a and z are left.
		DirectiveFilterReader reader = new DirectiveFilterReader(new StringReader("a" + "<b>".repeat(100000) + "z"));
		reader.addListener((text,index) -> null,"<",">");

		assertEquals("az",_readAll(reader));
	}
	@Test
	public void ssiProcessorIncludesTheNamedFiles() throws Exception {
		File part = new File(tmp.getRoot(),"inc/part.html");
		part.getParentFile().mkdirs();
		Files.writeString(part.toPath(),"PART");
		String doc = "<p><!--#include virtual='/inc/part.html'--></p><!--#echo var='x'-->.";

		// /inc/part.html resolves against the temporary folder given as root. The echo directive
		// leaves nothing.
		assertEquals("<p>PART</p>.",new SSIProcessor(tmp.getRoot().getPath()).parseDocument(new StringReader(doc)));
		// With the no-argument processor, a NUL char in plain text passes through unchanged.
		assertEquals("a\0b",new SSIProcessor().parseDocument(new StringReader("a\0b")));
	}
}
