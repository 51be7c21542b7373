package com.solmevo.r01f.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.TreeMap;

import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.Part;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Servers the net tests start on 127.0.0.1: one Jetty (http and https, test certificate made by keytool)
 * whose servlet echoes the request, and a proxy with Basic proxy authorization (CONNECT tunnels and
 * forwarded http requests).
 */
public class NetTestServers {
	/**
	 * The only credentials the proxy accepts in Proxy-Authorization.
	 */
	public static final String PROXY_USER = "puser", PROXY_PWD = "ppwd";
	/**
	 * Base URLs of the two connectors, with the port; null until start has run.
	 */
	public static String http, https;
	/**
	 * OS-chosen port of the proxy, set by start.
	 */
	public static int proxyPort;
	/**
	 * Non-null once start has run. It makes further calls return at once.
	 */
	private static Server _jetty;

	/** Starts the servers once for the whole test run. */
	public static synchronized void start() throws Exception {
		if (_jetty != null) return;
		File dir = new File("target/net-tls");
		File keys = new File(dir, "keys.p12"), trust = new File(dir, "trust.p12"), cert = new File(dir, "cert.der");
		dir.mkdirs();
		// Old stores are removed because keytool -genkeypair fails when the alias already exists.
		keys.delete(); trust.delete();
		_keytool("-genkeypair", "-keystore", keys.getPath(), "-alias", "test", "-keyalg", "EC", "-dname", "CN=localhost",
				 "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2");
		_keytool("-exportcert", "-keystore", keys.getPath(), "-alias", "test", "-file", cert.getPath());
		_keytool("-importcert", "-noprompt", "-keystore", trust.getPath(), "-alias", "test", "-file", cert.getPath());
		// Clients that build their TLS setup from these properties trust the new certificate.
		System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		// An explicit context over the same store is also made the HttpsURLConnection default. A
		// default factory built before the properties were set would not trust the test
		// certificate.
		SSLContext ctx = SSLContext.getInstance("TLS");
		javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance("PKIX");
		java.security.KeyStore ks = java.security.KeyStore.getInstance(trust, "changeit".toCharArray());
		tmf.init(ks);
		ctx.init(null, tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());

		_jetty = new Server();
		ServerConnector plain = new ServerConnector(_jetty);
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(keys.getAbsolutePath());
		ssl.setKeyStorePassword("changeit");
		HttpConfiguration tlsConfig = new HttpConfiguration();
		SecureRequestCustomizer tlsCustomizer = new SecureRequestCustomizer();
		// Clients here reach the server by IP address, and the SNI host check is turned off for
		// that.
		tlsCustomizer.setSniHostCheck(false);
		tlsConfig.addCustomizer(tlsCustomizer);
		// The TLS connector uses its own HttpConfiguration with the customizer, which also puts
		// the TLS session on the request where the servlet reads it.
		ServerConnector secure = new ServerConnector(_jetty, ssl, new HttpConnectionFactory(tlsConfig));
		for (ServerConnector c : new ServerConnector[] {plain, secure}) {
			// Both connectors listen only on the loopback address.
			c.setHost("127.0.0.1");
			_jetty.addConnector(c);
		}
		ServletContextHandler ctxHandler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ServletHolder echo = new ServletHolder(new EchoServlet());
		// Multipart parsing needs this config; uploaded parts are stored under target/net-tls.
		echo.getRegistration().setMultipartConfig(new MultipartConfigElement(dir.getAbsolutePath()));
		ctxHandler.addServlet(echo, "/*");
		_jetty.setHandler(ctxHandler);
		_jetty.start();
		// Ports are read after start, since connectors left at port 0 bind an OS-chosen port then.
		http = "http://127.0.0.1:" + plain.getLocalPort();
		https = "https://127.0.0.1:" + secure.getLocalPort();
		proxyPort = _startProxy();
	}

	private static void _keytool(String... args) throws Exception {
		// Five extra slots: one for the keytool path, four for the store type and password options
		// added after args.
		String[] cmd = new String[args.length + 5];
		// Uses the keytool of the running JDK.
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		System.arraycopy(new String[] {"-storetype", "PKCS12", "-storepass", "changeit"}, 0, cmd, args.length + 1, 4);
		// keytool's output shows in the test log. A nonzero exit code stops start with an
		// IOException.
		if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IOException("keytool failed");
	}

	/** Echoes method, TLS protocol, parameters or multipart parts, cookies and Authorization; /secret wants user:pwd, /slow waits 2 s, /search sets the search cookie. */
	public static class EchoServlet extends HttpServlet {
		/** What the last request brought */
		public static volatile String last;

		/**
		 * Builds the echo in a fixed order: request line, TLS protocol, parts or sorted params,
		 * cookies, then the two authorization headers. It stores the echo in last before writing
		 * it as the body.
		 */
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			String uri = req.getRequestURI();
			// Anything other than the exact header gets 401 with no echo, so last keeps the
			// previous request.
			if (uri.equals("/secret") && !("Basic " + _b64("user:pwd")).equals(req.getHeader("Authorization"))) {
				resp.sendError(401);
				return;
			}
			if (uri.equals("/slow")) {
				// An interrupt only cuts the wait short.
				try { Thread.sleep(2000); } catch (InterruptedException e) { }
			}
			// The cookie value is the X-Query header prefixed with s, valid for every path.
			if (uri.equals("/search")) resp.addHeader("Set-Cookie", "r01kSearchEngineWarCookie=s" + req.getHeader("X-Query") + "; Path=/");
			StringBuilder out = new StringBuilder(req.getMethod() + " " + uri + "\n");
			// Only the TLS connector's customizer sets this attribute, so plain http requests
			// print no tls line.
			SSLSession tls = (SSLSession)req.getAttribute("org.eclipse.jetty.servlet.request.ssl_session");
			if (tls != null) out.append("tls ").append(tls.getProtocol()).append('\n');
			String contentType = req.getContentType();
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				try {
					// Parts come in the order the request carries them. A part with a submitted
					// file name gets the [file] flag, and its content is read as UTF-8.
					for (Part p : req.getParts()) {
						out.append("part ").append(p.getName()).append(p.getSubmittedFileName() != null ? "[file]" : "")
						   .append('=').append(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).append('\n');
					}
				} catch (jakarta.servlet.ServletException e) {
					throw new IOException(e);
				}
			} else {
				// TreeMap sorts the names so the echo order is stable, for example a before q.
				// getParameter gives only the first value of a repeated name.
				for (String name : new TreeMap<>(req.getParameterMap()).keySet()) out.append("param ").append(name).append('=').append(req.getParameter(name)).append('\n');
			}
			if (req.getCookies() != null) for (Cookie c : req.getCookies()) out.append("cookie ").append(c.getName()).append('=').append(c.getValue()).append('\n');
			for (String h : Collections.list(req.getHeaderNames())) {
				// Only the two authorization headers are echoed, whatever case their names arrive
				// in.
				if (h.equalsIgnoreCase("Authorization") || h.equalsIgnoreCase("Proxy-Authorization")) out.append("header ").append(h).append('=').append(req.getHeader(h)).append('\n');
			}
			// The volatile field lets the test thread see what the Jetty thread stored.
			last = out.toString();
			resp.setContentType("text/plain;charset=UTF-8");
			resp.getWriter().write(out.toString());
		}
	}

	static String _b64(String s) {
		// The proxy decodes request heads as ISO-8859-1 too, so both sides encode the same bytes.
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	public static String read(InputStream is) throws IOException {
		// The stream is closed even when reading fails.
		try (InputStream in = is) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A proxy that wants Basic PROXY_USER:PROXY_PWD: CONNECT opens a tunnel, other requests are forwarded with "Connection: close". */
	private static int _startProxy() throws IOException {
		// Port 0 lets the OS pick the port. The backlog is 50 and the socket is bound to loopback
		// only.
		ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// The accept loop runs on a daemon thread and gives each client its own daemon thread. An
		// accept failure ends the loop silently through _daemon.
		_daemon(() -> {
			while (true) {
				Socket client = ss.accept();
				_daemon(() -> _proxy(client));
			}
		});
		return ss.getLocalPort();
	}

	private static void _proxy(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		// Reads one byte at a time up to the blank line that ends the head, so no body byte is
		// taken. If the client closes first, the socket is closed and nothing is sent.
		while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c < 0) { client.close(); return; }
			head.write(c);
		}
		String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
		String[] reqLine = lines[0].split(" ");
		OutputStream toClient = client.getOutputStream();
		// The match is exact: header name case, one space after the colon, and the single encoded
		// value. Any other client gets 407 and a closed connection.
		if (!head.toString(StandardCharsets.ISO_8859_1).contains("\r\nProxy-Authorization: Basic " + _b64(PROXY_USER + ":" + PROXY_PWD) + "\r\n")) {
			toClient.write("HTTP/1.1 407 Proxy Authentication Required\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			client.close();
			return;
		}
		Socket server;
		if (reqLine[0].equals("CONNECT")) {
			String[] hostPort = reqLine[1].split(":");
			// The CONNECT target is host:port. The 200 reply goes out only after the socket to the
			// target is open, and TLS bytes then pass through untouched.
			server = new Socket(hostPort[0], Integer.parseInt(hostPort[1]));
			toClient.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		} else {
			URL url = new URL(reqLine[1]);
			server = new Socket(url.getHost(), url.getPort());
			StringBuilder fwd = new StringBuilder(reqLine[0] + " " + url.getFile() + " " + reqLine[2] + "\r\n");
			for (int i = 1; i < lines.length; i++) {
				// Credentials and connection headers are dropped. The Connection: close added
				// after them makes the server close after its reply, which ends the copy back to
				// the client.
				if (!lines[i].matches("(?i)(proxy-authorization|connection|proxy-connection):.*")) fwd.append(lines[i]).append("\r\n");
			}
			server.getOutputStream().write((fwd + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		// Client-to-server bytes, such as a POST body after the head, are copied on a daemon
		// thread, and server-to-client bytes on this one.
		_daemon(() -> _copy(in, server.getOutputStream(), client, server));
		_copy(server.getInputStream(), toClient, client, server);
	}

	private static void _copy(InputStream from, OutputStream to, Socket a, Socket b) throws IOException {
		try {
			// When either direction ends, both sockets are closed, which also ends the copy
			// running the other way.
			from.transferTo(to);
		} finally {
			a.close();
			b.close();
		}
	}

	/**
	 * Like Runnable, but run may throw IOException.
	 */
	interface IORunnable { void run() throws IOException; }

	private static void _daemon(IORunnable r) {
		// IOException is swallowed, so a failed connection only ends its own thread. Daemon
		// threads do not keep the JVM alive at the end of the tests.
		Thread t = new Thread(() -> { try { r.run(); } catch (IOException e) { } });
		t.setDaemon(true);
		t.start();
	}
}
