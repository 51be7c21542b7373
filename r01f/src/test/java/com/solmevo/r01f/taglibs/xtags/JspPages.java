package com.solmevo.r01f.taglibs.xtags;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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
	private String cookie;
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

	/** GET of a page, in this helper's session. The body, after checking for a 200. */
	String get(String path) throws Exception {
		return send(path, null);
	}

	/** POST of form fields (name, value, name, value...), in this helper's session, following no redirect. */
	String post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			if (i > 0) body.append('&');
			body.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		return send(path, body.toString());
	}

	private String send(String path, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url(path)).openConnection();
		if (cookie != null) con.setRequestProperty("Cookie", cookie);
		if (form != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		String setCookie = con.getHeaderField("Set-Cookie");
		if (setCookie != null) cookie = setCookie.split(";")[0];
		try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (con.getResponseCode() != 200) throw new AssertionError(con.getResponseCode() + ": " + body);
			return body;
		}
	}
}
