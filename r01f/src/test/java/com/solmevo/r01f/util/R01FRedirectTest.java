/*
 * Tests R01FRedirect.irJSP against the test HTTP server from NetTestServers, whose replies, as
 * asserted, give the request method and path and any cookie it was sent. An embedded Jetty with
 * sessions hosts FrontServlet, which sends each query on through irJSP. Three requests then check
 * that a search cookie is sent again only when the same session comes back.
 */
package com.solmevo.r01f.util;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

import com.solmevo.r01f.net.NetTestServers;

public class R01FRedirectTest {

	/** A page of the application that shows the external search page through R01FRedirect */
	public static class FrontServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			HashMap headers = new HashMap();
			headers.put("X-Query", req.getParameter("q"));
			try {
				resp.getWriter().write(R01FRedirect.irJSP(headers, NetTestServers.http + "/search", req, "c1"));
			} catch (Exception ex) {
				throw new IOException(ex);
			}
		}
	}

	/**
	 * Fetches the page, sending cookie when it is not null; when setCookie is given, its first
	 * slot receives the name=value part of the Set-Cookie header, the text before the first ';'.
	 */
	private static String _get(String url, String cookie, String[] setCookie) throws IOException {
		HttpURLConnection conx = (HttpURLConnection)new URL(url).openConnection();
		if (cookie != null) conx.setRequestProperty("Cookie", cookie);
		String page = NetTestServers.read(conx.getInputStream());
		if (setCookie != null) setCookie[0] = conx.getHeaderField("Set-Cookie").split(";")[0];
		return page;
	}

	@Test
	public void irJSPPostsAndKeepsSearchCookieInSession() throws Exception {
		NetTestServers.start();
		// Called without a request, irJSP posts to the URL and returns the reply as is.
		assertEquals("POST /page\n", R01FRedirect.irJSP(NetTestServers.http + "/page"));

		Server jetty = new Server();
		ServerConnector connector = new ServerConnector(jetty);
		// No port is set, so Jetty picks a free one, which is read from the connector after start.
		connector.setHost("127.0.0.1");
		jetty.addConnector(connector);
		// The SESSIONS option gives the servlet an HTTP session, which must persist between the
		// first two requests.
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.addServlet(new ServletHolder(new FrontServlet()), "/front");
		jetty.setHandler(ctx);
		jetty.start();
		try {
			String front = "http://127.0.0.1:" + connector.getLocalPort() + "/front?q=";
			String[] session = new String[1];
			// The first call has no session and keeps the Set-Cookie value; the second sends it
			// back, and the search server then receives its cookie; the third, without a session,
			// gets none.
			assertEquals("POST /search\n", _get(front + "1", null, session));
			assertEquals("POST /search\ncookie r01kSearchEngineWarCookie=s1\n", _get(front + "2", session[0], null));
			assertEquals("POST /search\n", _get(front + "3", null, null));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			jetty.stop();
		}
	}
}
