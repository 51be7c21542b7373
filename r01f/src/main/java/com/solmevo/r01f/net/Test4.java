/*
 * Fetches a page through an HTTP proxy by hand, building the request target and headers itself.
 * main opens a connection straight to the proxy with the full target URL as the path. It queues a
 * Base64 Proxy-Authorization header and a host header in the shared static _headers map, copies
 * that map onto the connection with _sendHeaders, and reads the body through _doLog. Headers must
 * be queued before _sendHeaders runs, and sent before getInputStream.
 */
package com.solmevo.r01f.net;

import com.solmevo.r01f.log.R01FLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Test4 {

	
	private static final String PROTOCOL = "http";
	/**
	 * Created lazily by _setHeader and shared by setProxyAuthorization and every _setHeader call
	 * for the life of the class; entries are never removed.
	 */
	private static Map _headers = null;
	
	public static void main(String[] argv) throws NumberFormatException, IOException {	
			
			
			String completeURL = "http://www.gipuzkoangazte.info/rss/eus/";
			String proxyPort = "8080";
			String proxyHost = "proxy.example";
			String proxyUser = "PROXY_USER";
			String proxyPwd = "PROXY_PASSWORD";
			// Lets the connection send the Host header; must be set before the first connection is opened.
			System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
			
			
			 
			URL url = new URL(PROTOCOL,proxyHost,Integer.parseInt(proxyPort),completeURL);
			
			System.out.println(new URL(completeURL).getHost());
			HttpURLConnection conx = _getConnection(url);
			//Proxy 
			setProxyAuthorization(proxyUser,proxyPwd); 
			///////Introducir Cabecera Host!!!!
			_setHeader("host", "www.gipuzkoangazte.info");
			_sendHeaders(conx);
			
			_doLog(conx.getInputStream());
			
			

	}
	
	private static HttpURLConnection _getConnection(final URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}
	
	/**
	 * Activa la autorización en caso de ser requerida por el proxy
	 * @param name
	 * @param password
	 */
	public static void setProxyAuthorization(final String name,
											 final String password) {
		// Nothing is queued when either value is null. Example: name "u" and password "p" give
		// "u:p", whose bytes encode to "dTpw", so the header is "Basic dTpw". getBytes uses the
		// platform default charset, which matters for non-ASCII values.
		if (name != null && password != null){
	    	// "Proxy-Authorization" "Basic "+base64encode(usuario+":"+password)   
	    	Base64.Encoder encoder = Base64.getEncoder();                                
	    	String authString = name + ":" + password;
	    	String authStringEncoded = encoder.encodeToString(authString.getBytes());
	    	_setHeader("Proxy-Authorization","Basic "+authStringEncoded);
		}
	}
	
	private static void _sendHeaders(final URLConnection conx) {
			 if (_headers != null){
			 // Each queued entry becomes a request property; this has to happen before the
			 // connection connects, since request properties cannot be changed afterwards.
			 Iterator it = _headers.entrySet().iterator();
			 while (it.hasNext()){
				 Map.Entry me = (Map.Entry)it.next();
				 conx.setRequestProperty((String)me.getKey(),(String) me.getValue());
			 }
			 }
	}
	private static void _setHeader(final String name, final String value) {
			 // Keys are stored exactly as given in a case-sensitive HashMap, so "host" and "Host"
			 // would become two separate entries.
			 if (_headers == null)  _headers = new HashMap();
			 _headers.put(name, value);
	}
	
	private static void _doLog(final InputStream is) throws IOException {
		// Rejects a null stream, echoes each body line to standard output and the log, then closes
		// the reader and, with it, the stream.
		if (is == null) throw new IOException("InputStream null!!!");
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));         
    	String inputLine = null;
    	System.out.println("Connection OK");
		R01FLog.to("r01f.test").fine("Connection OK");

		while ((inputLine = reader.readLine()) != null){
			System.out.println(inputLine);
			R01FLog.to("r01f.test").fine(inputLine);
    	}
		
    	reader.close();
		R01FLog.to("r01f.test").fine("---Fin---");
}
	
}
