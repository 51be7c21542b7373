package com.solmevo.r01f.servlet.download;

import static com.solmevo.r01f.servlet.ServletTestServer.get;
import static com.solmevo.r01f.servlet.ServletTestServer.postMultipart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * The file goes into the BLOB of row OID 7 through upload.DataBaseDigester and comes back through DataBaseDownloadReader
 */
public class DownloadServletTest {

	@Test
	public void downloadsTheUploadedBlob() throws Exception {
		String content = "año 2€\r\n\u0000--XyZ-\r\n";
		assertEquals(200,postMultipart("/upload",new String[] {"digesterID","db"},new String[] {"oid","7"},
									   new String[] {"doc","a.bin","application/octet-stream",content}).statusCode());
		HttpResponse<String> res = get("/download?readerID=db&oid=7");
		assertEquals(200,res.statusCode());
		assertEquals("attachment;name=\"7\";filename=\"7\"",res.headers().firstValue("Content-Disposition").get());
		assertEquals(content,res.body());
	}

	@Test
	public void refusesRequestsWithoutTheirIdentifiers() throws Exception {
		HttpResponse<String> res = get("/download?oid=7");
		assertEquals(500,res.statusCode());
		assertTrue(res.body().contains("The readerID parameter is missing"));
		res = postMultipart("/upload",new String[] {"digesterID","db"},new String[] {"doc","a.bin","text/plain","x"});
		assertEquals(500,res.statusCode());
		assertTrue(res.body().contains("No se ha pasado el identificador del registro"));
	}
}
