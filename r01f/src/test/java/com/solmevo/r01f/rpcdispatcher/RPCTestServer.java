/*
 * Lazily starts one Jetty server for the RPC test web application and provides the HTTP helpers
 * the RPC tests use. base() is the entry point: its first call reads the RPC servlet URL from the
 * bzdtest properties, binds Jetty on that URL's port and caches the base URL. post and get both
 * call base(), so whichever request comes first starts the server. All requests share one
 * HttpClient with a CookieManager, so a session created by one call carries over to later calls,
 * also from other test classes in the same JVM.
 */
package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The RPC test web application (src/test/resources/rpcapp, context /rpcapp) in Jetty on 127.0.0.1, started once,
 * on the port that the RPCServlet business delegate's settings name (bzdtest.properties.xml)
 */
public class RPCTestServer {

	/**
	 * Null until the first base() call has started the server.
	 */
	private static String _base;
	/** keeps the session cookie */
	private static final HttpClient _client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	/**
	 * Synchronized so that concurrent first calls start only one server.
	 */
	public static synchronized String base() throws Exception {
		if (_base == null) {
			URI rpc = URI.create(XMLProperties.get("bzdtest","businessDelegatesConfig/businessDelegate[@oid='rpc']/bzdRemote/rpcServlet"));
			Server server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			// The port is the one named by the business delegate's rpcServlet setting, so code
			// using that setting reaches this server.
			connector.setPort(rpc.getPort());
			server.addConnector(connector);
			server.setHandler(new WebAppContext(RPCTestServer.class.getResource("/rpcapp").toString(),"/rpcapp"));
			server.start();
			// The base URL takes the port the connector actually bound.
			_base = "http://127.0.0.1:" + connector.getLocalPort() + "/rpcapp";
		}
		return _base;
	}
	/**
	 * POST of a form (UTF-8) with name, value pairs
	 */
	public static HttpResponse<String> post(String path,String... nameValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Reads name, value pairs two at a time, so an odd count fails on the missing value. Names
		// are appended as given; only values are URL-encoded, e.g. "a b" becomes "a+b".
		for (int i = 0; i < nameValues.length; i += 2) {
			if (i > 0) body.append('&');
			body.append(nameValues[i]).append('=').append(URLEncoder.encode(nameValues[i + 1],StandardCharsets.UTF_8));
		}
		HttpRequest req = HttpRequest.newBuilder(URI.create(base() + path))
									 .header("Content-Type","application/x-www-form-urlencoded; charset=UTF-8")
									 .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
		return _client.send(req,HttpResponse.BodyHandlers.ofString());
	}
	public static HttpResponse<String> get(String pathAndQuery) throws Exception {
		return _client.send(HttpRequest.newBuilder(URI.create(base() + pathAndQuery)).build(),HttpResponse.BodyHandlers.ofString());
	}
	/**
	 * The returnValue of a result
	 */
	public static String value(HttpResponse<String> res) {
		String body = res.body();
		// 13 is the length of "<returnValue>"; a body without that tag makes indexOf return -1 and
		// the substring throw.
		return body.substring(body.indexOf("<returnValue>") + 13,body.indexOf("</returnValue>"));
	}
}
