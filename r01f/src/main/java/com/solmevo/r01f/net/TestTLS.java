/*
 * Runs an HTTPS GET through HttpsRequest and reports only whether a response stream came back.
 * main turns on system proxy detection and calls the no-proxy test. _test_HTTPS_Proxy_GET does the
 * same through a given proxy, with credentials only when both are non-null. Both call
 * forceBCProviders before sending and catch every exception, printing its stack trace, so main
 * never throws.
 */
package com.solmevo.r01f.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TestTLS {

	
	public static void main(String... argv) {
		
		// Set before any connection is opened, so the JVM's default proxy selection consults the
		// operating system's proxy settings.
		System.setProperty("java.net.useSystemProxies","true");
		String urlHttps2 = "https://online.credit-agricole.ua/";
		
		String proxyHost = "proxy.example";
		String proxyPort = "8080";
		String proxyUser = "PROXY_USER";
		String proxyPwd = "PROXY_PASSWORD";
		
		
		
		_test_HTTPS_NOProxy_GET(urlHttps2);
		
	}
	private static void _test_HTTPS_NOProxy_GET(final String url) {

		try{
			HttpsRequest req = new HttpsRequest(url,null,null);
			req.setTimeout(200000);
			req.forceBCProviders();
			
			InputStream is = req.sendUsingGet();

			_doLog("HTTPS NO PROXY",url,is);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	private static void _test_HTTPS_Proxy_GET(final String url,final String proxyHost, final String proxyPort,
			final String proxyUser, final  String proxyPwd) {
		try{
			// Unlike the no-proxy test, this one enables JSSE debug tracing for the rest of the
			// run.
			System.setProperty("javax.net.debug","all");
			
			HttpsRequest req = new HttpsRequest(url,proxyHost,proxyPort);
			req.setTimeout(200000);
			req.forceBCProviders();
			if (proxyUser != null && proxyPwd != null) req.setProxyAuthorization(proxyUser,proxyPwd);
			
			InputStream is = req.sendUsingGet();

			_doLog("HTTPS PROXY",url,is);
		}catch (Exception ex){
			ex.printStackTrace();
		}
}
	
	/**
	 * Produces only the null check and the connection message; the body is never read, and closing
	 * the reader closes the stream.
	 */
	private static void _doLog(final String llamada, final String url, final InputStream is) throws IOException {
		if (is == null) throw new IOException("InputStream null!!!");
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));         
    	System.out.println(llamada+": "+url+": Connection OK");
		reader.close();
}
	
}
