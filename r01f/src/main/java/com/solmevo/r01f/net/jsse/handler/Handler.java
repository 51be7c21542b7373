package com.solmevo.r01f.net.jsse.handler;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Manejador https que HttpsRequest carga por nombre (JDK 7 y posteriores, con proxy): abre la conexión
 * con el manejador https de la JDK, un {@link javax.net.ssl.HttpsURLConnection} sobre el que se establece
 * el SSLSocketFactory del túnel.
 */
public class Handler extends URLStreamHandler {

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		return new URL(url.toExternalForm()).openConnection();
	}
}
