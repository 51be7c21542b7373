package com.solmevo.r01f.net.ssl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory que atraviesa un proxy http: abre la conexión con el proxy, pide un túnel
 * (CONNECT host:puerto, con Proxy-Authorization Basic si hay usuario) y monta TLS sobre él con la
 * factoría base (por defecto la de HttpsURLConnection).
 */
public class SSLTunnelSocketFactory extends SSLSocketFactory {

	private final String _proxyHost;
	private final int _proxyPort;
	private final String _user;
	private final String _password;
	private final SSLSocketFactory _baseFactory;
	private boolean _proxyConnectionKeepAlive = false;

	public SSLTunnelSocketFactory(final String proxyHost, final String proxyPort,
								  final String user, final String password) {
		this(proxyHost, proxyPort, user, password, HttpsURLConnection.getDefaultSSLSocketFactory());
	}

	public SSLTunnelSocketFactory(final String proxyHost, final String proxyPort,
								  final String user, final String password,
								  final SSLSocketFactory baseFactory) {
		_proxyHost = proxyHost;
		_proxyPort = Integer.parseInt(proxyPort);
		_user = user;
		_password = password;
		_baseFactory = baseFactory;
	}

	/**
	 * Pide al proxy que mantenga abierta la conexión (Proxy-Connection: Keep-Alive)
	 */
	public void setProxyConnectionKeepAlive(final boolean keepAlive) {
		_proxyConnectionKeepAlive = keepAlive;
	}

	/**
	 * HttpsURLConnection pide primero un socket sin conectar y lo conecta al destino: el socket conecta
	 * con el proxy y abre el túnel; la conexión monta luego TLS con createSocket(socket, host, port, true).
	 */
	@Override
	public Socket createSocket() {
		return new Socket() {
			@Override
			public void connect(final SocketAddress endpoint, final int timeout) throws IOException {
				InetSocketAddress target = (InetSocketAddress)endpoint;
				super.connect(new InetSocketAddress(_proxyHost, _proxyPort), timeout);
				try {
					_doTunnelHandshake(this, target.getHostString(), target.getPort());
				} catch (IOException ex) {
					close();
					throw ex;
				}
			}
		};
	}

	@Override
	public Socket createSocket(final String host, final int port) throws IOException {
		Socket tunnel = new Socket(_proxyHost, _proxyPort);
		try {
			_doTunnelHandshake(tunnel, host, port);
			return createSocket(tunnel, host, port, true);
		} catch (IOException | RuntimeException ex) {
			try {
				tunnel.close();
			} catch (IOException closeEx) {
				ex.addSuppressed(closeEx);
			}
			throw ex;
		}
	}

	@Override
	public Socket createSocket(final String host, final int port,
							   final InetAddress localHost, final int localPort) throws IOException {
		return createSocket(host, port);
	}

	@Override
	public Socket createSocket(final InetAddress host, final int port) throws IOException {
		return createSocket(host.getHostName(), port);
	}

	@Override
	public Socket createSocket(final InetAddress address, final int port,
							   final InetAddress localAddress, final int localPort) throws IOException {
		return createSocket(address.getHostName(), port);
	}

	@Override
	public Socket createSocket(final Socket s, final String host, final int port,
							   final boolean autoClose) throws IOException {
		return _baseFactory.createSocket(s, host, port, autoClose);
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return _baseFactory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return _baseFactory.getSupportedCipherSuites();
	}

	/**
	 * Envía el CONNECT y lee la respuesta del proxy hasta la línea vacía; sólo un 200 abre el túnel
	 */
	private void _doTunnelHandshake(final Socket tunnel, final String host, final int port) throws IOException {
		String target = host + ":" + port;
		StringBuilder msg = new StringBuilder("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n");
		if (_user != null) {
			String auth = Base64.getEncoder().encodeToString((_user + ":" + _password).getBytes(StandardCharsets.ISO_8859_1));
			msg.append("Proxy-Authorization: Basic ").append(auth).append("\r\n");
		}
		if (_proxyConnectionKeepAlive) msg.append("Proxy-Connection: Keep-Alive\r\n");
		msg.append("\r\n");
		OutputStream out = tunnel.getOutputStream();
		out.write(msg.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();

		// Byte a byte: lo que sigue a la cabecera es ya del servidor de destino
		InputStream in = tunnel.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		int newLines = 0;
		int c;
		while (newLines < 2 && (c = in.read()) != -1) {
			if (c == '\n') newLines++;
			else if (c != '\r') newLines = 0;
			reply.write(c);
		}
		String replyStr = reply.toString(StandardCharsets.ISO_8859_1);
		String statusLine = replyStr.split("\r?\n", 2)[0];
		String[] status = statusLine.split(" ");
		if (newLines < 2 || status.length < 2 || !status[1].equals("200")) {
			tunnel.close();
			throw new IOException("Unable to tunnel through proxy " + _proxyHost + ":" + _proxyPort
								+ " to " + target + ". Proxy returns \"" + statusLine + "\"");
		}
	}
}
