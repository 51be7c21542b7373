/*
 * Fetches one HTTPS page through a vendor-chosen https URL handler and an SSLTunnelSocketFactory,
 * logging every response line. main asks getURLStreamHandler for a handler picked from the
 * java.vendor property. It builds the URL around that handler so openConnection returns that
 * handler's connection class, then installs a tunnel factory built from the static proxy fields.
 * The factory must be set before getInputStream, because that call opens the connection. Any
 * failure, including a handler that cannot be loaded, ends in the outer catch, which logs it and
 * prints the stack trace.
 */
package com.solmevo.r01f.net;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.net.ssl.SSLTunnelSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class Test2 {

	
	/**
	 * Proxy settings read by main when it builds the tunnel factory; a null proxyHost skips
	 * installing the factory altogether.
	 */
	public static String proxyHost = "proxy.example";
	public static String proxyPort = "8080";
	public static String proxyUser = "PROXY_USER";
    public static String proxyPW = "PROXY_PASSWORD";
    
	static String _httpsDefaultClass = "javax.net.ssl.HttpsURLConnection";
	static String _httpsSunClass = "com.sun.net.ssl.HttpsURLConnection";
	static String _httpsIBMClass = "com.ibm.net.ssl.HttpsURLConnection";
	
	/**
	 * Fully qualified names of the https handler classes that getURLStreamHandler loads by
	 * reflection and creates through their no-argument constructors.
	 */
	static String _sunURLHandler = "com.sun.net.ssl.internal.www.protocol.https.Handler";
	static String _ibmURLHandler = "com.ibm.net.ssl.internal.www.protocol.https.Handler";
	
	
	public static void main(String[] args) {
		try {
			
			// Turns on JSSE debug tracing for every SSL connection made in this JVM, not only this
			// one.
			System.setProperty("javax.net.debug", "all");
			String urlst = "https://net.kutxa.net/";
			
			
			URLStreamHandler streamHandler;
			try {
				// A handler that cannot be loaded is rethrown as MalformedURLException, so the
				// outer catch reports it like any other failure.
				streamHandler = getURLStreamHandler();
			} catch (IOException e) {
				e.printStackTrace();
				throw new MalformedURLException(e.getMessage());
			}
			// Passing the handler explicitly makes this URL use it instead of the handler the JVM
			// would resolve for the https scheme.
			URL urlWrapped = new URL(null, urlst, streamHandler);
			URLConnection urlc = urlWrapped.openConnection();
			//Observa clase que devuelve
			R01FLog.to("r01f.test").fine(urlc.getClass().getName());
			if (proxyHost != null) {
				// The standard HttpsURLConnection takes the factory directly. Any other connection
				// class is searched by reflection for a public
				// setSSLSocketFactory(SSLSocketFactory), and a NoSuchMethodException from that
				// lookup lands in the outer catch.
				if (urlc instanceof HttpsURLConnection){
					R01FLog.to("r01f.test").fine("instanceof com.sun.net.ssl.HttpsURLConnection !!!!!!!!");
					((HttpsURLConnection) urlc).setSSLSocketFactory(new SSLTunnelSocketFactory(proxyHost,proxyPort,proxyUser,proxyPW));
				}else{
					R01FLog.to("r01f.test").fine("Default!!!!");
					urlc.getClass().getMethod("setSSLSocketFactory", SSLSocketFactory.class).invoke(urlc, new SSLTunnelSocketFactory(proxyHost,proxyPort,proxyUser,proxyPW));
					R01FLog.to("r01f.test").fine("Otro");
				}
			}
			// The proxy credentials travel only in the tunnel's CONNECT (SSLTunnelSocketFactory).
			
			//Siempre GET es por defecto
			urlc.setDoOutput(false);
			urlc.setDoInput(true);
			urlc.setUseCaches(true);
			
			InputStream is = null;
			// A failure here is logged and rethrown.
			try{
				is = urlc.getInputStream();
			}catch(Exception ex){
				R01FLog.to("r01f.test").fine("ERROR LECTURAA!!");
				ex.printStackTrace();
				throw ex;
			}
			R01FLog.to("r01f.test").fine("Empezar a Leer!");
	    	BufferedReader in = new BufferedReader(new InputStreamReader(is));         
	    	String inputLine = null;
	    	R01FLog.to("r01f.test").fine("OK");

			//Conexion Correcta
	    	while ((inputLine = in.readLine()) != null){
				R01FLog.to("r01f.test").fine(inputLine);
	    	}
	    	
	    	
			// The stream is closed only after the whole body has been read; an exception while
			// reading jumps straight to the outer catch.
			if (is != null) is.close();
		} catch (Exception ex) {
			R01FLog.to("r01f.test").fine("Error!");
			ex.printStackTrace();
		}
		//TODO cerrar!!!

	}
	
	
	/**
	 * Obtiene el {@link URLStreamHandler} https que se usara segun el fabricante de la JVM
	 * @return
	 * @throws IOException
	 */
	private static URLStreamHandler getURLStreamHandler() throws IOException {
		// The vendor string is matched by substring in a fixed order: the _sunURLHandler test
		// first, then _ibmURLHandler. Any other vendor still tries _sunURLHandler.
		String szVendor = System.getProperty("java.vendor");
		URLStreamHandler streamHandler = null;
		try {
			if(-1 < szVendor.indexOf("Sun")) {
				return streamHandler = (URLStreamHandler) Class.forName(_sunURLHandler).newInstance();		
			}
			else if(-1 < szVendor.indexOf("IBM")) {
				return streamHandler = (URLStreamHandler) Class.forName(_ibmURLHandler).newInstance();
			}
			else {
				try {
		            // fabricante desconocido: se intenta con el handler de Sun
		            return streamHandler = (URLStreamHandler) Class.forName(_sunURLHandler).newInstance();
		        } catch (ClassNotFoundException e) {
	            	// Only the unknown-vendor path dumps every system property to standard error
	            	// before failing, so the vendor and class path can be read from the output.
	            	Properties prop = System.getProperties();
					prop.list(System.err);
             		IOException ioex = new IOException("JAVA VENDOR UNKNOWN!! :"+szVendor);
             		throw ioex;
		        }
			}
		} catch (InstantiationException e) {
			// Each reflection failure is rewrapped as an IOException that carries only the
			// message, so the original exception type and stack trace are not passed on.
			throw new IOException(e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		} catch (ClassNotFoundException e) {
			throw new IOException(e.getMessage());
		}
	}
	
	
}
