package com.solmevo.r01f.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  <pre>
 *  Encapsula peticiones a través de protocolo http
 *  </pre>
 */
public class HttpRequest extends BaseNetRequest {
	
	/**
	 * Constructor por defecto
	 */
	public HttpRequest(){
		super();
	}

	/**
	 * @param inURLStr url del requerimiento
	 * @throws MalformedURLException si la url indicada no es válida/
	 */
	public HttpRequest(final String inURLStr)
	throws MalformedURLException{
		super(inURLStr);

	}

	/** 
	 * <br><br>
	 * @param inURLStr
	 * @throws MalformedURLException
	 * @param proxyHost
	 * @param proxyPort
	 */
	public HttpRequest(final String inURLStr, final String proxyHost,final String proxyPort)
	throws MalformedURLException{
		super(inURLStr,proxyHost,proxyPort);
	}
	
	/**
	 * Obtiene el objeto con la conexión al recurso identificado por la url
	 * @param url
	 * @return HttpURLConnection con la conexión lista para utilizar
	 * @throws IOException
	 */
	public HttpURLConnection getConnection(URL url)
	throws IOException{
		// openConnection does not connect yet. BaseNetRequest sets headers and output before
		// reading. The url may be the proxy-rewritten one built there.
		return (HttpURLConnection) url.openConnection();
	}
	
	
}
