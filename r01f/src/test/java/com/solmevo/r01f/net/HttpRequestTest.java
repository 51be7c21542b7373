/*
 * Checks HttpRequest against the echo server and the proxy. It covers query and added parameters,
 * cookies, URI and proxy Basic authorization, and timeouts, and expects HTTP error statuses to
 * surface as IOException with the code in the message.
 */
package com.solmevo.r01f.net;

import static com.solmevo.r01f.net.NetTestServers.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpRequestTest {

	@BeforeClass
	public static void servers() throws Exception {
		start();
	}

	@Test
	public void getAndPostWithParametersCookiesAuthorizationAndTimeout() throws Exception {
		HttpRequest req = new HttpRequest(http + "/secret?q=1");
		req.putParameter("a", "x y");
		// The stream parameter does not appear among the echoed params of the GET.
		req.putParameter("f", new ByteArrayInputStream(new byte[] {1}));
		req.setCookie("c1", "v1");
		req.setCookie("c2", "v2");
		req.setURIAuthorization("user", "pwd");
		req.setTimeout(5000);
		String get = read(req.sendUsingGet());
		// Params come sorted by name, with the URL's q next to the added a. The header line shows
		// the value setURIAuthorization produced.
		assertEquals("GET /secret\nparam a=x y\nparam q=1\ncookie c1=v1\ncookie c2=v2\nheader Authorization=Basic dXNlcjpwd2Q=\n", get);
		assertTrue(read(req.sendUsingPost()).startsWith("POST /secret\nparam a=x y\nparam q=1\ncookie c1=v1\n"));
	}

	@Test
	public void unauthorizedAndTimeoutAreIOExceptions() throws Exception {
		HttpRequest req = new HttpRequest(http + "/secret");
		req.setURIAuthorization("user", "wrong");
		try {
			req.sendUsingGet();
			fail("401 accepted");
		} catch (IOException ioEx) {
			// /secret answers 401 unless the header is exactly Basic plus the encoding of
			// user:pwd.
			assertTrue(ioEx.getMessage(), ioEx.getMessage().contains("401"));
		}
		HttpRequest slow = new HttpRequest(http + "/slow");
		// /slow sleeps 2 s. With a 300 ms timeout the call must fail, and well before, so the
		// bound is 1800 ms.
		slow.setTimeout(300);
		long t0 = System.currentTimeMillis();
		try {
			slow.sendUsingPost();
			fail("no timeout");
		} catch (IOException ioEx) {
			assertTrue(System.currentTimeMillis() - t0 < 1800);
		}
	}

	@Test
	public void throughAuthorizingProxy() throws Exception {
		HttpRequest req = new HttpRequest(http + "/p", "127.0.0.1", String.valueOf(proxyPort));
		req.putParameter("a", "1");
		req.setProxyAuthorization(PROXY_USER, PROXY_PWD);
		// The proxy strips Proxy-Authorization when forwarding, so no header line is echoed.
		assertEquals("POST /p\nparam a=1\n", read(req.sendUsingPost()));
		assertEquals("GET /p\nparam a=1\n", read(req.sendUsingGet()));

		HttpRequest wrong = new HttpRequest(http + "/p", "127.0.0.1", String.valueOf(proxyPort));
		wrong.setProxyAuthorization(PROXY_USER, "bad");
		try {
			wrong.sendUsingGet();
			fail("wrong proxy password accepted");
		} catch (IOException ioEx) {
			assertTrue(ioEx.getMessage(), ioEx.getMessage().contains("407"));
		}
	}
}
