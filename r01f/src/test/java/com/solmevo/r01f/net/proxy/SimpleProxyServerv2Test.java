/*
 * Starts SimpleProxyServerv2.runServer on a free local port in a daemon thread, then opens two
 * client connections one after the other. Each connection sends a CONNECT request and must get
 * back exactly one fixed reply text, read until the server closes the socket.
 */
package com.solmevo.r01f.net.proxy;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SimpleProxyServerv2Test {

	@Test
	public void answersEachConnectionWithConnectionEstablished() throws Exception {
		int port;
		// Binding to port 0 makes the system choose a free port, and the socket is closed at once
		// so runServer can bind the same number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		final int localport = port;
		Thread server = new Thread(() -> {
			try {
				SimpleProxyServerv2.runServer(localport);
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
			}
		});
		// A daemon thread does not keep the JVM running after the test ends, since nothing here
		// stops runServer.
		server.setDaemon(true);
		server.start();
		for (int i = 0; i < 2; i++) {
			Socket client = null;
			// Retries the connect every 100 ms while the server thread may not be listening yet;
			// the first failure comes at tries 0, so the 52nd failure (tries 51) rethrows and
			// fails the test.
			for (int tries = 0; client == null; tries++) {
				try {
					client = new Socket("127.0.0.1", localport);
				} catch (IOException notYet) {
					if (tries > 50) throw notYet;
					Thread.sleep(100);
				}
			}
			try (Socket s = client) {
				s.getOutputStream().write("CONNECT 127.0.0.1:443 HTTP/1.1\r\nHost: 127.0.0.1:443\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				// readAllBytes returns only at end of stream, so this also requires the server to
				// close the connection after its reply.
				assertEquals("HTTP/1.1 200 Connection established\n\n", new String(s.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1));
			}
		}
	}
}
