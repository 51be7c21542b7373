package com.solmevo.r01f.net.jsse.handler;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Clase en la que HttpsRequest busca por nombre el método público setSSLSocketFactory(SSLSocketFactory).
 * El método es el de {@link HttpsURLConnection}, así que se aplica a la conexión que abre {@link Handler}.
 */
public abstract class HttpsURLConnectionImpl extends HttpsURLConnection {

	protected HttpsURLConnectionImpl(URL url) {
		super(url);
	}
}
