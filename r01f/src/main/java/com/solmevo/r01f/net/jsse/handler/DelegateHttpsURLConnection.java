package com.solmevo.r01f.net.jsse.handler;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * A {@link AbstractDelegateHttpsURLConnection} implementation which takes its hostname verifier
 * and SSL socket factory from an instance of {@link HttpsURLConnection} which has previously
 * been passed to its constructor.
 */
class DelegateHttpsURLConnection 
	 extends AbstractDelegateHttpsURLConnection {
/////////////////////////////////////////////////////////////////////////////////////////
//	FIELDS
/////////////////////////////////////////////////////////////////////////////////////////
	
	private HttpsURLConnection _httpsURLConnection;

/////////////////////////////////////////////////////////////////////////////////////////
	
	@Override 
	protected HostnameVerifier getHostnameVerifier() {
		// Read from the wrapped connection on every call, so a verifier set on it after
		// construction is still used.
		return _httpsURLConnection.getHostnameVerifier();
	}
	@Override
	protected SSLSocketFactory getSSLSocketFactory() {
		return _httpsURLConnection.getSSLSocketFactory();
	}
/////////////////////////////////////////////////////////////////////////////////////////
//	CONSTRUCTOR
/////////////////////////////////////////////////////////////////////////////////////////	

	/**
	 * {@link DelegateHttpsURLConnection} constructor; a {@link HttpsURLConnection} object
	 * is passed as a delegate.
	 * @param url [URL] the request url
	 * @param handler [Handler] the http handler
	 * @param httpsurlconnection [HttpsURLConnection] the delegate
	 * @throws IOException if something goes wrong
	 */
	DelegateHttpsURLConnection(final URL url,final sun.net.www.protocol.http.Handler handler,
									  final HttpsURLConnection httpsurlconnection) 
											throws IOException {
		// The getters dereference the delegate, which is assigned only after super(url,handler)
		// returns, so the superclass constructor must not call them.
		super(url,handler);
		// Not null-checked; a null delegate makes both getters throw NullPointerException.
		_httpsURLConnection = httpsurlconnection;
	}

}
