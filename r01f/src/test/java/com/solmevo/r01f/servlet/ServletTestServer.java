package com.solmevo.r01f.servlet;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The test web application (src/test/resources/servletapp, context /app) in Jetty on 127.0.0.1, started once,
 * beside an empty root context
 */
public class ServletTestServer {

	private static String _base;
	private static final HttpClient _client = HttpClient.newHttpClient();

	/**
	 * Synchronized so that only the first caller starts the server; later calls return the cached
	 * URL.
	 */
	public static synchronized String base() throws Exception {
		if (_base == null) {
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			// No port is set, so the connector binds a free one, read back after start().
			server.addConnector(connector);
			server.setHandler(new ContextHandlerCollection(new WebAppContext(ServletTestServer.class.getResource("/servletapp").toString(),"/app"),
														   new ContextHandler("/")));
			server.start();
			_base = "http://127.0.0.1:" + connector.getLocalPort() + "/app";
		}
		return _base;
	}
	/**
	 * GET, with header name, value pairs
	 */
	public static HttpResponse<String> get(String path,String... headers) throws Exception {
		HttpRequest.Builder req = HttpRequest.newBuilder(URI.create(base() + path));
		// headers takes name, value pairs, and the builder rejects an odd count.
		if (headers.length > 0) req.headers(headers);
		return _client.send(req.build(),HttpResponse.BodyHandlers.ofString());
	}
	/**
	 * POST multipart/form-data; parts: name, value for a field, or name, file name, type, content for a file
	 */
	public static HttpResponse<String> postMultipart(String path,String[]... parts) throws Exception {
		StringBuilder body = new StringBuilder();
		for (String[] part : parts) {
			// A two-element part is a plain field; a four-element part is a file with its file
			// name, content type and content.
			body.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(part[0]).append('"');
			if (part.length == 2) body.append("\r\n\r\n").append(part[1]);
			else body.append("; filename=\"").append(part[1]).append("\"\r\nContent-Type: ").append(part[2]).append("\r\n\r\n").append(part[3]);
			body.append("\r\n");
		}
		// The closing delimiter is the boundary followed by two dashes.
		body.append("--XyZ--\r\n");
		HttpRequest req = HttpRequest.newBuilder(URI.create(base() + path))
									 .header("Content-Type","multipart/form-data; boundary=XyZ")
									 .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		return _client.send(req,HttpResponse.BodyHandlers.ofString());
	}
}
