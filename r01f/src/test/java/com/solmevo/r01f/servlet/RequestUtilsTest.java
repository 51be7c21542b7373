package com.solmevo.r01f.servlet;

import static com.solmevo.r01f.servlet.ServletTestServer.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;

/**
 * RequestUtils, LanguageUtils and RequestDebugInfoFormatter through RequestInfoServlet
 */
public class RequestUtilsTest {

	@Test
	public void describesTheRequest() throws Exception {
		HttpResponse<String> res = get("/info?r01fLang=eu");
		assertTrue(res.body(),res.body().startsWith("ip=127.0.0.1\nlang=eu\n"));
		assertTrue(res.body().contains("Server Port: " + res.uri().getPort()));
		assertTrue(res.body().contains("-----Headers-----"));
		assertTrue(res.body().contains("Session id: "));
		// the language kept in the session of the cookie
		String cookie = res.headers().firstValue("Set-Cookie").get().split(";")[0];
		res = get("/info","Cookie",cookie,"WL-Proxy-Client-IP","192.0.2.7");
		assertTrue(res.body(),res.body().startsWith("ip=192.0.2.7\nlang=eu\n"));
		assertTrue(get("/info").body().contains("lang=es\n"));
	}

	@Test
	public void forwardsToAPageOfTheApplication() throws Exception {
		assertEquals("<html><body>page ok</body></html>",get("/info?page=/ok.html").body().trim());
		assertEquals("<html><body>page ok</body></html>",get("/info?page=/app/ok.html").body().trim());
		// a folder of the application, though the root context answers for its name
		assertEquals("<html><body>folder page</body></html>",get("/info?page=/folder/page.html").body().trim());
	}
}
