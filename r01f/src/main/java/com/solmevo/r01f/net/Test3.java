/*
 * Runs the package's HttpClient, HttpRequest and HttpsRequest classes by hand against fixed
 * endpoints and prints each response line by line. main posts a multipart form whose parameter map
 * mixes plain strings with an open file stream. The private helpers issue GET or POST calls with
 * or without a proxy, and _testHTTClient takes its proxy host, port and credentials from the p12j
 * XML properties. Each helper and _testHTTClient passes its response stream to _doLog, which
 * rejects null, echoes every line to standard output and the log, and closes the reader.
 */
package com.solmevo.r01f.net;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class Test3 {

	
	/**
	 * Platform file separator, captured once when the class loads.
	 */
	private static String _fileSeparator = System.getProperty("file.separator");
	
	
	public static void main(String[] argv) throws Exception {	
			FileInputStream fis = new FileInputStream("D://datos//1294141106099.zip");
			String urlToPost = "http://10.170.11.6:8088/pruebas/ReceiveUpload.aspx";
			//2. Hacer el POST
			Map parametersToPost = new HashMap();
			parametersToPost.put("module", "certGatewayTest");
			parametersToPost.put("function", "multipleHolderCert");
			parametersToPost.put("holderCertDataList",fis);
			HttpClient httpClient = new HttpClient(urlToPost,parametersToPost);
			httpClient.setContentType(HttpClient.MULTIPART_FORM_DATA_FILES_CONTENT_TYPE);

			InputStream is = httpClient.sendPostHttpCall();
			
			// A null stream becomes an IOException here, the same check _doLog makes; main
			// declares Exception, so it propagates out.
			if (is == null) throw new IOException("InputStream null!!!");
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));         
	    	String inputLine = null;
	    	System.out.println("Connection OK");
			R01FLog.to("r01f.test").fine("Connection OK");
			while ((inputLine = reader.readLine()) != null){
				System.out.println(inputLine);
				R01FLog.to("r01f.test").fine(inputLine);
	    	}
			
	    	// Closing the BufferedReader also closes the InputStreamReader and the response stream
	    	// beneath it.
	    	reader.close();
			R01FLog.to("r01f.test").fine("---Fin---");
			 System.out.println("Connection OK after while: Close");
	}
	private static void _test_HTTP_NOProxy(final String url) throws IOException {
			// Plain GET with no proxy; the response goes straight to _doLog.
			HttpRequest req = new HttpRequest(url);
			InputStream is = req.sendUsingGet();
			_doLog(is);
	}
	
	private static void _test_HTTPS_NOProxy(final String url) throws IOException {
			HttpsRequest req = new HttpsRequest(url,null,null);
			InputStream is = req.sendUsingGet();
			_doLog(is);
	}
	
	private static void _test_HTTP_Proxy(final String url,final String proxyHost, final String proxyPort,
									final String proxyUser, final  String proxyPwd) throws IOException {
	
			HttpRequest req = new HttpRequest(url,proxyHost,proxyPort);
			// setProxyAuthorization is called only when both user and password are non-null; if
			// either is missing, it is skipped.
			if (proxyUser != null && proxyPwd != null) req.setProxyAuthorization(proxyUser,proxyPwd);
			req.setTimeout(200000);
			R01FLog.to("r01f.test").fine("Hacer conexion. !!!!!!!.");
	
			InputStream is = req.sendUsingPost();
			
			_doLog(is);
	}
	
	public static void _test_HTTPS_Proxy(final String url,final String proxyHost, final String proxyPort,
			final String proxyUser, final  String proxyPwd) throws IOException {
	
			
			// Enables JSSE debug tracing for the rest of the JVM run, not only for this request.
			System.setProperty("javax.net.debug","all");
			
			HttpsRequest req = new HttpsRequest(url,proxyHost,proxyPort);
			if (proxyUser != null && proxyPwd != null) req.setProxyAuthorization(proxyUser,proxyPwd);
			InputStream is = req.sendUsingPost();
			
			_doLog(is);
	}
	
	
	public static void _testHTTClient() throws IOException {
		
		String urlToPost = "https://www.cajalaboral.com/";
		System.setProperty("javax.net.debug","all");
		
		// Parameters handed to HttpClient for the POST, all as String values.
		Map parametersToPost = new HashMap();
		parametersToPost.put("PN", "AON");
		parametersToPost.put("PE", "1");
		parametersToPost.put("IDIOMA","02");
		parametersToPost.put("CANAL","I");
		parametersToPost.put("DEMO","0");		
		parametersToPost.put("ENTORNO","1");
		HttpClient httpClient = new HttpClient(urlToPost,parametersToPost);
		//---------------------------------------------------------------------------------
		//		PROXY
		//---------------------------------------------------------------------------------
		String proxyHost = null;
		String proxyPort = null;
		String proxyUsr = null;
		String proxyPwd = null;
		// Every proxy setting comes from the p12j properties. The POST below is sent only when the
		// proxy node exists, so without that node the method returns having sent nothing.
		if (XMLProperties.getPropertyNode("p12j", "accesoEntidadFinanciera/proxy") != null){
			String proxyRequired = XMLProperties.getProperty("p12j", "accesoEntidadFinanciera/proxy/@required");
			R01FLog.to("r01f.test").fine("proxyRequired ="+proxyRequired);
			// @required is compared ignoring case, so "TRUE" also switches the proxy on. Any other
			// value leaves host and port null and never calls setProxyHost.
			if (proxyRequired.equalsIgnoreCase("true")){
				//El proxy se requiere.
				R01FLog.to("r01f.test").fine("Proxy required");
				proxyHost = XMLProperties.getProperty("p12j", "accesoEntidadFinanciera/proxy/host");
				proxyPort = XMLProperties.getProperty("p12j", "accesoEntidadFinanciera/proxy/port");
				R01FLog.to("r01f.test").fine("proxyHost:"+proxyHost);
				R01FLog.to("r01f.test").fine("proxyPort:"+proxyPort);
				httpClient.setProxyHost(proxyHost, proxyPort);
				// Credentials are read only when the authorization node exists and its own
				// @required attribute equals true, ignoring case. This is nested inside the proxy
				// branch, so credentials are never set without a proxy.
				if (XMLProperties.getPropertyNode("p12j", "accesoEntidadFinanciera/proxy/authorization") != null){
					String authorizationRequired = XMLProperties.getProperty("p12j", "accesoEntidadFinanciera/proxy/authorization/@required");
					if (authorizationRequired.equalsIgnoreCase("true")){
						R01FLog.to("r01f.test").fine("Set!!!!");
						proxyUsr = XMLProperties.getProperty("p12j", "accesoEntidadFinanciera/proxy/authorization/usr");
						proxyPwd = XMLProperties.getProperty("p12j", "accesoEntidadFinanciera/proxy/authorization/pwd");
						httpClient.setProxyAuthorization(proxyUsr, proxyPwd);
					}
				}
			}
			InputStream is = httpClient.sendPostHttpCall();
			_doLog(is);
		}
	}
	
	private static void _doLog(final InputStream is) throws IOException {
		// Shared by every helper: a null stream is rejected before a reader is built, and closing
		// the reader at the end closes the stream too.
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
		 System.out.println("Connection OK after while: Close");
}
	private static void _test_HTTP_Proxy_POST(final String url,final String proxyHost, final String proxyPort,
			final String proxyUser, final  String proxyPwd) throws IOException {

		// Same steps as _test_HTTP_Proxy: optional credentials when both are non-null, the
		// timeout, then sendUsingPost.
		HttpRequest req = new HttpRequest(url,proxyHost,proxyPort);
		if (proxyUser != null && proxyPwd != null) req.setProxyAuthorization(proxyUser,proxyPwd);
		req.setTimeout(200000);
		R01FLog.to("r01f.test").fine("Hacer conexion. !!!!!!!.");

		InputStream is = req.sendUsingPost();
		
		_doLog(is);
}
}
