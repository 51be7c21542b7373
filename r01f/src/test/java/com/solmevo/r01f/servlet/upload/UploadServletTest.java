/*
 * Posts multipart forms to the upload servlets and checks both the HTTP answer and what is written
 * to the digesters' directory. That directory is emptied before every test, so file names and file
 * counts start fresh each time. The cases cover name collisions, tricky content, refused types and
 * sizes, a password and the answering page.
 */
package com.solmevo.r01f.servlet.upload;

import static com.solmevo.r01f.servlet.ServletTestServer.get;
import static com.solmevo.r01f.servlet.ServletTestServer.postMultipart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

public class UploadServletTest {

	private final File dir = new File("target/upload-test");	// the dir of the digesters in srvtest.properties.xml

	@Before
	public void emptyDir() throws Exception {
		FileUtils.deleteDirectory(dir);
		dir.mkdirs();
	}

	@Test
	public void storesFilesAndFindsAFreeName() throws Exception {
		// The 8191 x's put the \r as the 8192nd character, with its \n and the end line after it,
		// and the stored file must still equal the whole string.
		String big = "x".repeat(8191) + "\r\nend\r\n";	// a line longer than the parser's buffer, split after its \r
		// The first doc holds a line that looks like a boundary. The second doc's Windows path has
		// the same base name as the first, so it is expected as a1.txt. The empty "none" part must
		// create no file, as the count of two checks.
		HttpResponse<String> res = postMultipart("/upload",new String[] {"digesterID","file"},new String[] {"comment","hi"},
												 new String[] {"doc","a.txt","text/plain","one\r\n--XyZx\r\n"},
												 new String[] {"doc","C:\\tmp\\a.txt","text/plain",big},
												 new String[] {"none","","application/octet-stream",""});
		assertEquals(200,res.statusCode());
		assertTrue(res.body().contains("TransferenciaCorrecta"));
		assertEquals("one\r\n--XyZx\r\n",Files.readString(new File(dir,"a.txt").toPath()));
		assertEquals(big,Files.readString(new File(dir,"a1.txt").toPath()));
		assertEquals(2,dir.list().length);
	}

	@Test
	public void refusesOtherTypesAndBigBodies() throws Exception {
		HttpResponse<String> res = postMultipart("/upload",new String[] {"digesterID","file"},new String[] {"doc","a.png","image/png","png"});
		// Both refusals answer 500 with the reason in the body, and the directory stays empty
		// afterwards.
		assertEquals(500,res.statusCode());
		assertTrue(res.body().contains("image/png NO esta permitido"));
		res = postMultipart("/upload",new String[] {"digesterID","file"},new String[] {"doc","b.txt","text/plain","x".repeat(20000)});
		assertEquals(500,res.statusCode());
		assertTrue(res.body().contains("supera el maximo permitido"));
		assertEquals(0,dir.list().length);
	}

	@Test
	public void checksThePassword() throws Exception {
		HttpResponse<String> res = postMultipart("/uploadPasswd",new String[] {"digesterID","file"},new String[] {"passwd","wrong"},
												 new String[] {"doc","a.txt","text/plain","a"});
		assertEquals(500,res.statusCode());
		assertTrue(res.body().contains("La clave de acceso no es"));
		assertEquals(0,dir.list().length);		// refused before it is saved
		res = postMultipart("/uploadPasswd",new String[] {"digesterID","file"},new String[] {"passwd","secret"},
							new String[] {"doc","a.txt","text/plain","a"});
		assertEquals(200,res.statusCode());
	}

	@Test
	public void answersWithTheDigestersPageOrItsOwn() throws Exception {
		assertTrue(get("/upload").body().contains("TransferenciaCorrecta"));	// not multipart: no parts
		// The "target" digester supplies its own page, so the answer is that page instead of the
		// servlet's default success text, while the file is still stored under its own name.
		HttpResponse<String> res = postMultipart("/upload",new String[] {"digesterID","target"},new String[] {"doc","c.pdf","application/pdf","%PDF"});
		assertEquals(200,res.statusCode());
		assertTrue(res.body().contains("page ok"));
		assertFalse(res.body().contains("TransferenciaCorrecta"));
		assertTrue(new File(dir,"c.pdf").exists());
	}
}
