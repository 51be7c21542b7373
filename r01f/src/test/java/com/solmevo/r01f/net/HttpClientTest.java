/*
 * Sends GET, POST and multipart POST through HttpClient to the local echo server over http and
 * https and compares the echoed request text.
 */
package com.solmevo.r01f.net;

import static com.solmevo.r01f.net.NetTestServers.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpClientTest {

	@BeforeClass
	public static void servers() throws Exception {
		start();
	}

	@Test
	public void getAndPostOverHttpAndHttps() throws Exception {
		Map params = new HashMap();
		params.put("a", "1");
		// no scheme: http
		HttpClient client = new HttpClient(http.substring("http://".length()) + "/c", params);
		assertEquals("GET /c\nparam a=1\n", read(client.sendGetHttpCall()));
		HttpClient secure = new HttpClient("https", https + "/c", params);
		// With the https scheme sendHttpCall posts, and the echo shows a TLS 1.3 session.
		assertEquals("POST /c\ntls TLSv1.3\nparam a=1\n", read(secure.sendHttpCall()));
	}

	@Test
	public void multipartPostWithFilePart() throws Exception {
		for (String url : new String[] {http, https}) {
			Map params = new HashMap();
			params.put("a", "1");
			// An InputStream value becomes a file part, echoed with the [file] flag. The loop runs
			// the same check on the plain and the TLS connector.
			params.put("doc", new ByteArrayInputStream("file body".getBytes(StandardCharsets.UTF_8)));
			HttpClient client = new HttpClient(url + "/m", params);
			client.setContentType(HttpClient.MULTIPART_FORM_DATA_FILES_CONTENT_TYPE);
			String reply = read(client.sendPostHttpCall());
			assertTrue(reply, reply.startsWith("POST /m\n"));
			assertTrue(reply, reply.contains("part a=1\n"));
			assertTrue(reply, reply.contains("part doc[file]=file body\n"));
		}
	}
}
