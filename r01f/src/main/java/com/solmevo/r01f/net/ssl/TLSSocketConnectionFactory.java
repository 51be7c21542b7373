/*
 * Creates TLS sockets through BouncyCastle's JSSE provider and limits each one to TLS 1.2. The
 * constructor builds an SSLContext from the shared static provider and keeps that context's socket
 * factory. Every createSocket overload delegates to that factory and passes the result through
 * _tls12 before returning it. Cipher-suite queries go straight to the wrapped factory. A failure
 * while setting up the context is rethrown as an IOException, so callers handle it like a
 * connection error.
 */
package com.solmevo.r01f.net.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Provider;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;

/**
 * SSLSocketFactory que conecta con TLS 1.2 usando los providers de BouncyCastle (JSSE y criptografía),
 * con sus gestores de claves y de confianza por defecto (javax.net.ssl.trustStore o cacerts de la JDK).
 */
public class TLSSocketConnectionFactory extends SSLSocketFactory {

	private static final String[] TLS_V12 = {"TLSv1.2"};
	/** BouncyCastle's JSSE provider, built once: HttpsRequest makes a factory for each connection */
	private static final Provider BC_JSSE = new BouncyCastleJsseProvider(new BouncyCastleProvider());

	private final SSLSocketFactory _factory;

	public TLSSocketConnectionFactory() throws IOException {
		try {
			SSLContext ctx = SSLContext.getInstance("TLSv1.2", BC_JSSE);
			// Null key managers, trust managers and random source make the provider fall back to
			// its defaults, which is what gives the default trust store described in the class
			// comment.
			ctx.init(null, null, null);
			_factory = ctx.getSocketFactory();
		} catch (GeneralSecurityException secEx) {
			throw new IOException("No se ha podido crear el contexto TLS de BouncyCastle: " + secEx.getMessage(), secEx);
		}
	}

	@Override
	public Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException {
		// Layers TLS over a socket that is already connected, such as a proxy tunnel; autoClose
		// decides whether closing the TLS socket also closes s.
		return _tls12(_factory.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket() throws IOException {
		return _tls12(_factory.createSocket());
	}

	@Override
	public Socket createSocket(final String host, final int port) throws IOException {
		return _tls12(_factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
		return _tls12(_factory.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(final InetAddress host, final int port) throws IOException {
		return _tls12(_factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
		return _tls12(_factory.createSocket(address, port, localAddress, localPort));
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return _factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return _factory.getSupportedCipherSuites();
	}

	/**
	 * Protocols are set here, before any handshake starts, so the socket offers only TLS 1.2; the
	 * cast relies on the wrapped factory returning SSLSocket instances.
	 */
	private static Socket _tls12(final Socket socket) {
		((SSLSocket)socket).setEnabledProtocols(TLS_V12);
		return socket;
	}
}
