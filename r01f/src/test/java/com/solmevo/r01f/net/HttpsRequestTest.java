/*
 * Runs HttpsRequest against the TLS connector, directly and through the proxy's CONNECT tunnel,
 * and with the extra flag that gives a TLS 1.2 session. A wrong proxy password must fail with 407.
 */
package com.solmevo.r01f.net;

import static com.solmevo.r01f.net.NetTestServers.*;
import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class HttpsRequestTest {

	@BeforeClass
	public static void servers() throws Exception {
		start();
	}

	@Test
	public void getAndPostToLocalHttpsServer() throws Exception {
		HttpsRequest req = new HttpsRequest(https + "/s?q=1");
		req.putParameter("a", "1");
		req.setTimeout(5000);
		// By default the echo reports a TLS 1.3 session, and q from the URL joins a.
		assertEquals("GET /s\ntls TLSv1.3\nparam a=1\nparam q=1\n", read(req.sendUsingGet()));
		assertEquals("POST /s\ntls TLSv1.3\nparam a=1\nparam q=1\n", read(req.sendUsingPost()));
	}

	@Test
	public void throughProxyTunnel() throws Exception {
		HttpsRequest req = new HttpsRequest(https + "/t", "127.0.0.1", String.valueOf(proxyPort));
		req.putParameter("a", "1");
		req.setProxyAuthorization(PROXY_USER, PROXY_PWD);
		req.keepProxyConnectionAlive(true);
		// Inside the CONNECT tunnel the TLS session runs from client to Jetty, so the echo still
		// reports TLS 1.3.
		assertTrue(read(req.sendUsingPost()).startsWith("POST /t\ntls TLSv1.3\nparam a=1\n"));
		assertEquals("GET /t\ntls TLSv1.3\nparam a=1\n", read(req.sendUsingGet()));

		HttpsRequest wrong = new HttpsRequest(https + "/t", "127.0.0.1", String.valueOf(proxyPort));
		wrong.setProxyAuthorization(PROXY_USER, "bad");
		try {
			wrong.sendUsingGet();
			fail("wrong proxy password accepted");
		} catch (IOException ioEx) {
			// The proxy refuses before any tunnel opens, and its 407 status must show in the
			// exception message.
			assertTrue(ioEx.getMessage(), ioEx.getMessage().contains("407"));
		}
	}

	@Test
	public void bouncyCastleTls12WithAndWithoutProxy() throws Exception {
		HttpsRequest req = new HttpsRequest(https + "/bc", true);
		// The true flag gives a TLS 1.2 session, as the echo shows, and no parameters are sent.
		assertEquals("GET /bc\ntls TLSv1.2\n", read(req.sendUsingGet()));
		HttpsRequest proxied = new HttpsRequest(https + "/bc", "127.0.0.1", String.valueOf(proxyPort), true);
		proxied.setProxyAuthorization(PROXY_USER, PROXY_PWD);
		assertTrue(read(proxied.sendUsingGet()).startsWith("GET /bc\ntls TLSv1.2\n"));
	}
}
