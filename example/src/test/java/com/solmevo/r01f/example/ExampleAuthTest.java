/*
 * Runs the example web application in an embedded Jetty server and drives it with the JDK HTTP
 * client through the login round trip. A first request to /private/index.jsp is redirected to the
 * login page, a form POST there sets a cookie, and the same request sent with that cookie returns
 * the page showing the user's data.
 */
package com.solmevo.r01f.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import n38c.exe.N38API;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/**
 * The example web application in Jetty on 127.0.0.1: the authorization filter in front of /private, with the
 * XLNets stand-in's files (example/n38) and its login page
 */
public class ExampleAuthTest {
	@Test
	public void privateFolder() throws Exception {
		// Set before server.start, which loads the web application.
		System.setProperty(N38API.DIR_PROPERTY,"n38");
		Server server = new Server();
		// No port is set, so Jetty binds a free one, read back with getLocalPort.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext webApp = new WebAppContext("src/main/webapp","/");
		// Parent-first loading lets the web app use the test classpath's classes.
		webApp.setParentLoaderPriority(true);
		// Enables JSP compilation so index.jsp and login.jsp render.
		webApp.addServletContainerInitializer(new JettyJasperInitializer());
		server.setHandler(webApp);
		server.start();
		try {
			String base = "http://127.0.0.1:" + connector.getLocalPort();
			HttpClient client = HttpClient.newHttpClient();
			HttpResponse<String> res = client.send(HttpRequest.newBuilder(URI.create(base + "/private/index.jsp")).build(),HttpResponse.BodyHandlers.ofString());
			assertEquals(302,res.statusCode());
			// The login URL carries the requested page in the N38API parameter, unencoded.
			String login = res.headers().firstValue("Location").get();
			assertEquals(base + "/login.jsp?N38API=" + base + "/private/index.jsp",login);

			res = client.send(HttpRequest.newBuilder(URI.create(login))
										 .header("Content-Type","application/x-www-form-urlencoded")
										 .POST(HttpRequest.BodyPublishers.ofString("login=jdoe&N38API=" + base + "/private/index.jsp")).build(),
							  HttpResponse.BodyHandlers.ofString());
			assertEquals(302,res.statusCode());
			String cookie = res.headers().firstValue("Set-Cookie").get();
			// Only name=value before the first ';' is sent back, so "a=b; Path=/" becomes "a=b".
			res = client.send(HttpRequest.newBuilder(URI.create(base + "/private/index.jsp")).header("Cookie",cookie.substring(0,cookie.indexOf(';'))).build(),
							  HttpResponse.BodyHandlers.ofString());
			assertEquals(200,res.statusCode());
			assertTrue(res.body(),res.body().contains("User P100 (John Doe), organisation ORG1"));
			assertTrue(res.body(),res.body().contains("Authorized resources: [F1]"));
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop();
		}
	}
}
