package com.solmevo.r01f.taglibs.xtags;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the pages of a test resource folder in Jetty with its JSP engine, on 127.0.0.1.
 */
class JspPages {
	final Server server = new Server();
	private final ServerConnector connector = new ServerConnector(server);

	JspPages(String folder) throws Exception {
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext ctx = new WebAppContext();
		ctx.setContextPath("/");
		ctx.setResourceBase(JspPages.class.getResource(folder).toURI().toString());
		// the tag library descriptor lies in the library's classes, outside WEB-INF
		ctx.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/classes/.*");
		ctx.setParentLoaderPriority(true);
		ctx.addServletContainerInitializer(new JettyJasperInitializer());
		server.setHandler(ctx);
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + connector.getLocalPort() + path;
	}

	/** GET of a page; cookie may be null. The body, after checking for a 200. */
	String get(String path, String cookie) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url(path)).openConnection();
		if (cookie != null) con.setRequestProperty("Cookie", cookie);
		try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (con.getResponseCode() != 200) throw new AssertionError(con.getResponseCode() + ": " + body);
			return body;
		}
	}
}
