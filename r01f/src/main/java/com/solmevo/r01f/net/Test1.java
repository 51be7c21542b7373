/*
 * Runs a manual check of the HttpRequest and HttpsRequest clients against fixed URLs, covering GET
 * and POST over HTTP and HTTPS, both direct and through a proxy. main calls one helper per case in
 * a fixed sequence. Each helper builds a request, adds proxy credentials when both are present,
 * sets a timeout, sends it and hands the response stream to _doLog, which drains it. Each helper
 * catches and prints its own exceptions, so one failing case does not stop the ones after it.
 */
package com.solmevo.r01f.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Test1 {

	public static void main(String[] argv) {

		// Plain HTTP target, used only by the proxied tests; the URL below is used only by the
		// direct tests.
		String urlHttp = "http://www.comics.example";
		String urlHttpNoProxy = "http://www.payments-test.example/p12dWar/TestValidacionCuentas.jsp";
		
		// Both HTTPS targets go through the same proxy settings; they differ only in the TRUSTED
		// and NO TRUSTED labels printed before each run.
		String urlHttps = "https://www.bank.example";
		String urlHttps2 = "https://services.cityhall.example";
		String urlHttpsNoProxy = "https://www.payments-test.example/p12dWar/TestValidacionCuentas.jsp";

		// Host and port are kept as strings and passed unchanged to the proxied HttpRequest and
		// HttpsRequest constructors.
		String proxyHost = "10.254.128.41";
		String proxyPort = "8080";
		String proxyUser = "testuser";
		String proxyPwd = "PROXY_PASSWORD";
		
		System.out.println(">>>>> HTTPS TRUSTED PROXY POST");
		_test_HTTPS_Proxy_POST(urlHttps, proxyHost, proxyPort, proxyUser, proxyPwd);
		
		System.out.println(">>>>> HTTPS NO TRUSTED PROXY POST");
		_test_HTTPS_Proxy_POST(urlHttps2, proxyHost, proxyPort, proxyUser, proxyPwd);
		
		System.out.println(">>>>> HTTPS NO PROXY POST");
		_test_HTTPS_NOProxy_POST(urlHttpsNoProxy);
		
		System.out.println(">>>>> HTTP NO PROXY GET");
		_test_HTTP_NOProxy_GET(urlHttpNoProxy);
		
		System.out.println(">>>>> HTTPS NO PROXY GET");
		_test_HTTPS_NOProxy_GET(urlHttpsNoProxy);
		
		System.out.println(">>>>> HTTP PROXY GET");
		_test_HTTP_Proxy_GET(urlHttp, proxyHost, proxyPort, proxyUser, proxyPwd);
		
		System.out.println(">>>>> HTTPS TRUSTED PROXY GET");
		_test_HTTPS_Proxy_GET(urlHttps, proxyHost, proxyPort, proxyUser, proxyPwd);
		
		System.out.println(">>>>> HTTPS NO TRUSTED PROXY GET");
		_test_HTTPS_Proxy_GET(urlHttps2, proxyHost, proxyPort, proxyUser, proxyPwd);
		
		System.out.println(">>>>> HTTP NO PROXY POST");
		_test_HTTP_NOProxy_POST(urlHttpNoProxy);
		
		System.out.println(">>>>> HTTP PROXY POST");
		_test_HTTP_Proxy_POST(urlHttp, proxyHost, proxyPort, proxyUser, proxyPwd);
		
		
		

	}
	
	private static void _test_HTTP_NOProxy_GET(String url) {
		
		try {
			HttpRequest req = new HttpRequest(url);
			// Every helper passes this same timeout value before sending.
			req.setTimeout(200000L);
			InputStream is = req.sendUsingGet();
			
			_doLog("HTTP NO PROXY", url, is);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
	
	private static void _test_HTTPS_NOProxy_GET(String url) {
		
		try {
			// Direct HTTPS passes null for proxy host and port, whereas direct HTTP uses the
			// one-argument constructor.
			HttpsRequest req = new HttpsRequest(url,null, null);
			req.setTimeout(200000L);
			InputStream is = req.sendUsingGet();
			
			_doLog("HTTPS NO PROXY", url, is);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
	
	private static void _test_HTTP_Proxy_GET(String url, String proxyHost, String proxyPort, String proxyUser, String proxyPwd) {
		
		try {
			HttpRequest req = new HttpRequest(url,proxyHost,proxyPort);
			// Credentials are set only when both user and password are non-null; otherwise the
			// request goes to the proxy without proxy authorization.
			if (proxyUser != null && proxyPwd != null) {
				
				req.setProxyAuthorization(proxyUser, proxyPwd);
				
			}
			req.setTimeout(200000L);
			InputStream is = req.sendUsingGet();
			
			_doLog("HTTP PROXY", url, is);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
	
	private static void _test_HTTPS_Proxy_GET(String url, String proxyHost, String proxyPort, String proxyUser, String proxyPwd) {
		
		try {
			// Sets the JSSE debug property to all before the request is built. It is a JVM-wide
			// system property and is never reset, so it remains set for every test that runs
			// afterwards.
			System.setProperty("javax.net.debug", "all");
			HttpsRequest req = new HttpsRequest(url,proxyHost,proxyPort);
			
			req.setTimeout(200000L);
			if (proxyUser != null && proxyPwd != null) {
				
				req.setProxyAuthorization(proxyUser, proxyPwd);
				
			}
			
			
			InputStream is = req.sendUsingGet();
			
			_doLog("HTTPS PROXY", url, is);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
	
	private static void _test_HTTP_NOProxy_POST(String url) {
		
		try {
			HttpRequest req = new HttpRequest(url);
			req.setTimeout(200000L);
			InputStream is = req.sendUsingPost();
			_doLog("HTTP NO PROXY", url, is);
			
			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
	
	private static void _test_HTTPS_NOProxy_POST(String url) {
		
		try {
			HttpsRequest req = new HttpsRequest(url,null, null);
			req.setTimeout(200000L);
			InputStream is = req.sendUsingPost();
			_doLog("HTTPS NO PROXY", url, is);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
	
	private static void _test_HTTP_Proxy_POST(String url, String proxyHost, String proxyPort, String proxyUser, String proxyPwd) {
		
		try {
			HttpRequest req = new HttpRequest(url,proxyHost,proxyPort);
			if (proxyUser != null && proxyPwd != null) {
				
				req.setProxyAuthorization(proxyUser, proxyPwd);
				
			}
			req.setTimeout(200000L);
			InputStream is = req.sendUsingPost();
			_doLog("HTTP PROXY", url, is);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
	
	private static void _test_HTTPS_Proxy_POST(String url, String proxyHost, String proxyPort, String proxyUser, String proxyPwd) {
		
		try {
			System.setProperty("javax.net.debug", "all");
			HttpsRequest req = new HttpsRequest(url,proxyHost,proxyPort);
			
			
			
			// Here the timeout is set before the proxy credentials, the reverse of the HTTP
			// helpers; the shown code does not depend on that order.
			req.setTimeout(200000L);
			if (proxyUser != null && proxyPwd != null) {
				
				req.setProxyAuthorization(proxyUser, proxyPwd);
				
			}
			
			InputStream is = req.sendUsingPost();
			_doLog("HTTPS PROXY", url, is);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
	}
	

	/**
	 * Prints that the connection succeeded, then reads the whole response body without printing
	 * it.
	 */
	private static void _doLog(String llamada, String url, InputStream is) throws IOException {
		
		// A null stream becomes an IOException, which the calling helper's catch prints like any
		// other failure.
		if (is == null) throw new IOException("InputStream null!!!");
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));

		String inputLine = null;

		// This line is printed before any of the body is read, so an error while reading still
		// shows Connection OK followed by a stack trace.
		System.out.println(llamada + ": " + url + ": Connection OK");
		// Each line is read and discarded, so only the success message appears in the output.
		while ((inputLine = reader.readLine()) != null)  {
			
			
		}
		// Closing the reader also closes the wrapped InputStreamReader and response stream.
		reader.close();
	}

}
