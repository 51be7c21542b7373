/*
 * Builds HTTPS connections for a network request. The URL stream handler and the SSL socket
 * factory are chosen at runtime from the JVM vendor string, the inherited version flags and the
 * proxy settings. setURL binds the target URL to the handler picked by getURLStreamHandler.
 * getConnection then opens a connection and, when a proxy host is set, installs an
 * SSLTunnelSocketFactory on it; otherwise, when the force flag is on, it installs a
 * TLSSocketConnectionFactory. Factories are set by reflectively calling setSSLSocketFactory on a
 * connection class named by string, so classes absent from the running JVM surface as IOException.
 */
package com.solmevo.r01f.net;

import com.solmevo.r01f.net.ssl.SSLTunnelSocketFactory;
import com.solmevo.r01f.net.ssl.TLSSocketConnectionFactory;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Network request over HTTPS (adds SSL support to BaseNetRequest)
 */
public class HttpsRequest
     extends BaseNetRequest {
/////////////////////////////////////////////////////////////////////////////////////////
//	Fields
/////////////////////////////////////////////////////////////////////////////////////////
	private static final Logger log = LoggerFactory.getLogger(HttpsRequest.class);
        
    static boolean _streamHandlerSet = false; 

    /**
     * Connection class names resolved with Class.forName only when a branch needs them, so a class
     * missing on this JVM fails only the branch that uses it.
     */
    static String _httpsDefaultClass = "javax.net.ssl.HttpsURLConnection";
    static String _httpsSunClass = "com.sun.net.ssl.HttpsURLConnection";
    static String _httpsIBMClass = "com.ibm.net.ssl.HttpsURLConnection"; // IBM
    static String _httpsJdk15HiguerPatchClass = "com.solmevo.r01f.net.handler.HttpsURLConnectionImpl";
    static String _httpsJdk17HiguerPatchClass = "com.solmevo.r01f.net.jsse.handler.HttpsURLConnectionImpl";
    
    /**
     * Handler class names instantiated reflectively through their no-argument constructor by
     * getURLStreamHandler.
     */
    static String _sunURLHandler = "com.sun.net.ssl.internal.www.protocol.https.Handler";
    static String _sunNewURLHandler = "sun.net.www.protocol.https.Handler";
    static String _ibmURLHandler = "com.ibm.net.ssl.internal.www.protocol.https.Handler";
    static String _jdk15HiguerPatchHandler = "com.solmevo.r01f.net.handler.Handler";
    static String _jdk15HiguerIbmURLHandler = "com.ibm.net.ssl.www2.protocol.https.Handler";
    static String _jdk17HiguerURLHandler = "com.solmevo.r01f.net.jsse.handler.Handler";
    
    /**
     * When true, connections use a TLSSocketConnectionFactory instead of the JSSE default, both on
     * direct connections and as the layer inside the proxy tunnel; it must be set before
     * getConnection is called.
     */
    boolean _forceBCProviders = false;
/////////////////////////////////////////////////////////////////////////////////////////
//	Constructors
/////////////////////////////////////////////////////////////////////////////////////////
    public HttpsRequest(){
    }
    public HttpsRequest(final String inURLStr)
                    throws MalformedURLException {
            super(inURLStr);
    }
    public HttpsRequest(final String inURLStr,
                        final String proxyHost,final String proxyPort)
                    throws MalformedURLException {
            super(inURLStr,proxyHost,proxyPort);
    }
    /**
     * The flag affects only getConnection; getURLStreamHandler never reads it, so the handler
     * chosen by setURL is the same with or without it.
     */
    public HttpsRequest(final String inURLStr, final boolean forceBCPproviders)
                    throws MalformedURLException {
            super(inURLStr);
            _forceBCProviders = forceBCPproviders;
    }
    public HttpsRequest(final String inURLStr,
                        final String proxyHost,final String proxyPort, final boolean forceBCPproviders)
                    throws MalformedURLException {
            super(inURLStr,proxyHost,proxyPort);
            _forceBCProviders = forceBCPproviders;
    }

/////////////////////////////////////////////////////////////////////////////////////////
//  Depending of the JDK version & proxy settings,
//  There might be needed a transformation on the URLStreamHandler
/////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void setURL(final String inURLStr)
					throws MalformedURLException {

    	//- URLStreamHandler creation (depending of the JDK version & proxy settings) -------
    	log.debug("Setting URL!");
    	URLStreamHandler streamHandler;
		try {
			// A missing or non-instantiable handler class reaches here as IOException and is
			// rethrown as MalformedURLException, so setURL keeps its declared exception type; only
			// the message is carried over, not the cause.
			streamHandler = getURLStreamHandler();
			
		} catch (final IOException e) {
			e.printStackTrace();
			throw new MalformedURLException(e.getMessage());
		}

    	//- No handler: let the URL use its default one
    	URL urlWrapped = null;
    	// A null handler comes back for the recognised modern vendors, or when the old handler
    	// class is absent; the URL then uses the JDK's registered https handler.
    	if (streamHandler == null)
    		urlWrapped = new URL(inURLStr);
    	else
    		urlWrapped = new URL(null,inURLStr,streamHandler);
    
    	// Stored in the inherited target URL, so every connection later opened from it goes
    	// through the handler bound here.
    	_targetURL = urlWrapped;
    }


    @Override
    public HttpURLConnection getConnection(final URL url)
                    throws IOException {
            // openConnection creates the connection object without contacting the server, so it
            // can still be discarded or reconfigured by the branches below.
            final URLConnection                urlc = url.openConnection();
            log.debug(":: HttpsRequest :: " + urlc.getClass().getName());

            HttpURLConnection conn;


            // Si hay proxy, o quiere forzar el uso de los providers de BouncyCastle...
            // omitir el proceso estándar(el resto de líneas de este método)
            if (proxyHost != null){
                    // The proxy check comes first, so with both a proxy and the force flag the
                    // tunnel path runs; the flag is still honoured there by layering the TLS
                    // factory inside the tunnel.
                    conn = _obtainConnectionForSSLTunneling (urlc,url);

                    // Return the URL Connection
                    return conn;
            }
            else if (_forceBCProviders){
                    log.warn("= Must enforce TLS V12 using BouncyCastle Providers");
                    // Reached only without a proxy host; the TLS factory is installed directly on
                    // the connection.
                    conn = _obtainConnectionForTLS(urlc,url);
                    // Return the URL Connection
                    return conn;
            }


            // Return the URL Connection
            return (HttpURLConnection)urlc;
    }
	/**
	 * True when the connection class is javax.net.ssl.HttpsURLConnection or a subclass; a class
	 * that cannot be loaded gives false instead of an error, so callers move on to their next
	 * check.
	 */
	private boolean isHttpsDefaultClassInstance(final Class<? extends URLConnection> classInstance) {
    	boolean result = false;
    	try {
    		final Class<?> httpsDefaultClass = Class.forName(HttpsRequest._httpsDefaultClass);
	    	result = httpsDefaultClass.isAssignableFrom(classInstance);
    	} catch(final ClassNotFoundException classNotFoundEx) {
    		result = false;
    	}
    	return result;
    }
	/**
	 * Same test against the com.sun connection class; on JVMs that lack it this always yields
	 * false.
	 */
	private boolean isSunClassInstance(final Class<? extends URLConnection> classInstance) {
    	boolean result = false;
    	try {
    		final Class<?> httpsDefaultClass = Class.forName(HttpsRequest._httpsSunClass);
	    	result = httpsDefaultClass.isAssignableFrom(classInstance);
    	} catch(final ClassNotFoundException classNotFoundEx) {
    		result = false;
    	}
    	return result;
    }
    /**
     * getMethod finds the public setSSLSocketFactory with the given parameter types, inherited
     * ones included; each of the three lookup failures is printed and rethrown as IOException
     * naming the class.
     */
    private Method getSSLMethodByClassName(final String className, 
    									   final Class[] argType)
    	throws IOException {
    	try {
    		
    		final Class<?> setSSLClazz = Class.forName(className);
    		return setSSLClazz.getMethod("setSSLSocketFactory",argType);
    		
    	} catch (final SecurityException seEx) {
    		seEx.printStackTrace();
    		throw new IOException("getSSLMethodByClassName" + "className:" + className + seEx.getMessage());
    	} catch (final NoSuchMethodException noSuchMetEx) {
    		noSuchMetEx.printStackTrace();
    		throw new IOException("getSSLMethodByClassName" + "className:" + className + noSuchMetEx.getMessage());
    	} catch (final ClassNotFoundException classNotFoundEx) {
    		classNotFoundEx.printStackTrace();
    		throw new IOException("getSSLMethodByClassName" + "className:" + className + classNotFoundEx.getMessage());
    	}
    }
    /**
     * Precedence: a proxy with the higher-than-7 flag picks the jsse patch class, a proxy with the
     * higher-than-5 flag picks the older patch class, and only then is the vendor string matched.
     * Example: vendor "Eclipse Adoptium" with no proxy matches the "Adoptium" test and returns the
     * com.sun class method.
     */
    private Method getCustomSSLMethod(final Class[] argType)
    		throws IOException {
    	final String szVendor = System.getProperty("java.vendor");
    	try {
    		if (proxyHost != null && jdkVersionHigher7) {
    			return getSSLMethodByClassName(_httpsJdk17HiguerPatchClass,argType);
    		} else if (proxyHost != null && jdkVersionHigher5 ) {
    			return getSSLMethodByClassName(_httpsJdk15HiguerPatchClass,argType);
    		} else if (-1 < szVendor.indexOf("SUN")){
                return getSSLMethodByClassName(_httpsSunClass,argType);
    		} else if (-1 < szVendor.indexOf("IBM")){
                return getSSLMethodByClassName(_httpsIBMClass,argType);
    		} else if (szVendor.contains("Oracle") ||			// Oracle
    				   szVendor.contains("OpenJDK") ||			// OpenJDK from AdoptOpenJDK project
    				   szVendor.contains("Adoptium") || 		// Adoptium project
    				   szVendor.contains("Temurin") || 			// Temurin project
    				   szVendor.contains("Eclipse")) {			// Eclipse Adoptium project
    			// All modern builds by Oracle
            	return getSSLMethodByClassName(_httpsSunClass,argType);
            } else {
            	// Unrecognised vendors also try the com.sun class; if that lookup fails, all
            	// system properties are dumped to stderr and an IOException naming the vendor is
            	// thrown.
            	try {
            		return getSSLMethodByClassName(_httpsSunClass,argType);	// <=== De momento, y que por defecto utilice esta clase para JDKs no reconocidas
            	} catch (final IOException ioEx) {
            		ioEx.printStackTrace();
            		final Properties prop = System.getProperties();
            		prop.list(System.err);
            		final IOException ioex = new IOException("JAVA VENDOR UNKNOWN!! :" + szVendor);
            		throw ioex;
            	}
            }
    	} catch (final IOException ioEx) {
    		throw ioEx;
    	}
    }
    /**
     * Follows the same precedence as getCustomSSLMethod: a proxy combined with the version flags
     * first, then substring matches on the vendor string, whose results decide between a named
     * handler class and null.
     */
    private URLStreamHandler getURLStreamHandler()
    		throws IOException {
    	final String szVendor = System.getProperty("java.vendor");
    	final URLStreamHandler streamHandler;
    	try {
    		if (proxyHost != null && jdkVersionHigher7) {
    			streamHandler = (URLStreamHandler)Class.forName(_jdk17HiguerURLHandler).newInstance();
    		} else if (proxyHost != null && jdkVersionHigher5) {
    			// Example: with a proxy, the higher-than-5 flag set and the higher-than-7 flag
    			// clear, a vendor containing "IBM" gets the IBM www2 handler and any other vendor
    			// gets the patched handler.
    			streamHandler = (-1<(szVendor.indexOf("IBM"))) ? (URLStreamHandler)Class.forName(_jdk15HiguerIbmURLHandler).newInstance() : (URLStreamHandler)Class.forName(_jdk15HiguerPatchHandler).newInstance();
    		} else {
    			if (-1 < szVendor.indexOf("Sun")) { 
    				streamHandler = (URLStreamHandler)Class.forName(_sunURLHandler).newInstance();
    			} else if (-1 < szVendor.indexOf("IBM")) {
    				// An IBM vendor without a proxy gets the www2 handler when the higher-than-5
    				// flag is set, otherwise the older internal IBM handler.
    				streamHandler = (jdkVersionHigher5) ? (URLStreamHandler)Class.forName(_jdk15HiguerIbmURLHandler).newInstance() : (URLStreamHandler)Class.forName(_ibmURLHandler).newInstance();
    			} else if (szVendor.contains("Oracle") ||			// Oracle
    					   szVendor.contains("OpenJDK") ||			// OpenJDK from AdoptOpenJDK project
    					   szVendor.contains("Adoptium") || 		// Adoptium project
    					   szVendor.contains("Temurin") || 			// Temurin project
    					   szVendor.contains("Eclipse")) {			// Eclipse Adoptium project
    				streamHandler = null;	// telling the URL connector create one URLStreamHandler by default
    			} else {
    				// Without the old Sun handler (JDK 9 and later) the JDK's own handler is used.
    				// Instantiation errors fall through to the outer catches.
    				URLStreamHandler sunHandler;
    				// Only ClassNotFoundException is handled here, giving null; instantiation and
    				// access errors go to the outer catches and become IOException.
    				try {
    					sunHandler = (URLStreamHandler)Class.forName(_sunURLHandler).newInstance();
    				} catch (final ClassNotFoundException classNotFoundEx) {
    					log.debug("JDK https handler for vendor " + szVendor);
    					sunHandler = null;
    				}
    				streamHandler = sunHandler;
    			}
    		}

    		return streamHandler;
    	} catch (final InstantiationException instanceEx) {
    		instanceEx.printStackTrace();
    		throw new IOException(instanceEx.getMessage());
    	} catch (final IllegalAccessException illegalAccessEx) {
        	throw new IOException(illegalAccessEx.getMessage());
        } catch (final ClassNotFoundException classNotFoundEx) {
        	throw new IOException(classNotFoundEx.getMessage());
        }
    }

/////////////////////////////////////////////////////////////////////////////////////////
//	Methods
/////////////////////////////////////////////////////////////////////////////////////////
    public void forceBCProviders()
    {
            // Has effect only on connections obtained after this call.
            _forceBCProviders = true;
    }

    private HttpURLConnection _obtainConnectionForSSLTunneling(final URLConnection urlc, final URL url)
                    throws IOException
    {
            //- SSL tunneling through the proxy
            HttpURLConnection conn;
            // Parameter signature used for the reflective setSSLSocketFactory lookups below;
            // argValue holds the matching argument.
            final Class<?>[]  argType = {SSLSocketFactory.class};
            SSLTunnelSocketFactory sslTunnelSocketFactory;
            // BouncyCastle Providers...
            if (_forceBCProviders)
                    sslTunnelSocketFactory = new SSLTunnelSocketFactory(proxyHost,proxyPort,proxyUser,proxyPW,
                                                                        new TLSSocketConnectionFactory());
            else // JSSE
                    sslTunnelSocketFactory = new SSLTunnelSocketFactory(proxyHost,proxyPort,proxyUser,proxyPW);
            // Keep-alive is set on the factory only when the inherited option is true; otherwise
            // the factory keeps its own default.
            if (proxyKeepConectionAlive)
                    sslTunnelSocketFactory.setProxyConnectionKeepAlive(proxyKeepConectionAlive);
          
            final Object[]    argValue = {sslTunnelSocketFactory};
            URLConnection urlConnWrapped;
            URLStreamHandler streamHandler;
            Method setSSLMethod;
            URL urlWrapped;
            
            // On this path the connection passed in is not used; a new URL is built from the same
            // address so that the chosen handler produces the connection.
            if (jdkVersionHigher5){
                	//- get the adecuate pattern of URLStreamHandler
                    streamHandler = getURLStreamHandler();
                    
                    if (streamHandler == null){
                    	// With no custom handler the URL uses the JDK's https handler, and no
                    	// setSSLSocketFactory call is made in this branch.
                    	urlWrapped = new URL(url.toExternalForm());
                    	urlConnWrapped = urlWrapped.openConnection();
                    } else {
                        // The context URL plus its own full external form yields the same address,
                        // now bound to the given handler.
                        urlWrapped = new URL(url,url.toExternalForm(), streamHandler);
                        urlConnWrapped = urlWrapped.openConnection();
                        // The method comes from the class chosen by getCustomSSLMethod; if the
                        // connection is not an instance of that class, invoke throws and the error
                        // is wrapped below.
                        setSSLMethod = getCustomSSLMethod(argType);
                        try{
                            setSSLMethod.invoke(urlConnWrapped,argValue);
                        } catch(final Exception ex) {
                            // System properties go to stderr for diagnosis before the failure is
                            // rethrown with only the cause's message.
                            System.getProperties().list(System.err);
                            throw new IOException("Error al establecer SSLTunnelSocketFactory : " + ex.getMessage());
                        }
                    }
                
                log.debug(":: HttpsRequest :: " + urlConnWrapped.getClass().getName());
                // The handler must return an HttpURLConnection subtype, otherwise this cast throws
                // ClassCastException.
                conn = (HttpURLConnection)urlConnWrapped;   
            }
            else
            {
                // On the older-JDK path the existing connection is reused when its class accepts
                // the default setSSLSocketFactory, so no new URL is needed.
                if (isHttpsDefaultClassInstance(urlc.getClass()))
                {
                    setSSLMethod = getSSLMethodByClassName(_httpsDefaultClass,argType);
                    
                    try {
                        setSSLMethod.invoke(urlc,argValue);
                    } catch(final Exception ex) {
                    	throw new IOException("Error al establecer SSLTunnelSocketFactory : " + ex.getMessage());
                    }
                    conn = (HttpURLConnection)urlc;
                }
                else if (isSunClassInstance(urlc.getClass()))
                {
                    // Second choice for the older path: the connection is an instance of the
                    // com.sun class, whose own setter is invoked.
                    setSSLMethod = getSSLMethodByClassName(_httpsSunClass,argType);
                    try {
                        setSSLMethod.invoke(urlc,argValue);
                    } catch(final Exception ex) {
                        System.getProperties().list(System.err);
                    	throw new IOException("Error al establecer SSLTunnelSocketFactory : " 
                    	             + _httpsSunClass + " of " + urlc.getClass().getName() + ex.getMessage());
                    }
                    conn = (HttpURLConnection)urlc;
                }
                else
                {                	
                	//- get the adecuate pattern of URLStreamHandler
                    streamHandler = getURLStreamHandler();
                    
                    // Neither class matched, so the connection is rebuilt through a custom handler
                    // exactly as on the newer-JDK path.
                    if (streamHandler == null){
                    	urlWrapped = new URL(url.toExternalForm());
                    	urlConnWrapped = urlWrapped.openConnection();
                    }
                    else {
                        urlWrapped = new URL(url,url.toExternalForm(), streamHandler);
                        urlConnWrapped = urlWrapped.openConnection();
                        setSSLMethod = getCustomSSLMethod(argType);
                        try{
                            setSSLMethod.invoke(urlConnWrapped, argValue);
                        }
                        catch (final Exception ex){
                            System.getProperties().list(System.err);
                            throw new IOException("Error al establecer SSLTunnelSocketFactory : " + ex.getMessage());
                        }
                    }
                    log.debug(":: HttpsRequest :: " + urlConnWrapped.getClass().getName());
                    conn = (HttpURLConnection)urlConnWrapped;
                }
            }
            return conn;
    }
    /**
     * Mirrors the tunnelling logic without a proxy: each branch installs a fresh
     * TLSSocketConnectionFactory instead of an SSLTunnelSocketFactory.
     */
    private HttpURLConnection _obtainConnectionForTLS(final URLConnection urlc, final URL url)
                    throws IOException
    {
        HttpURLConnection conn;
        URLConnection urlConnWrapped;
        URLStreamHandler streamHandler;
        Method setSSLMethod;
        URL urlWrapped;
        if (jdkVersionHigher5){
        	//- get the adecuate pattern of URLStreamHandler
            streamHandler = getURLStreamHandler();
            
            if (streamHandler == null){
            	// The JDK's default handler returns an HttpsURLConnection for https URLs, so the
            	// factory is set by a direct cast rather than by reflection; a non-https URL would
            	// fail this cast.
            	urlWrapped = new URL(url.toExternalForm());
            	urlConnWrapped = urlWrapped.openConnection();
            	((HttpsURLConnection)urlConnWrapped).setSSLSocketFactory(new TLSSocketConnectionFactory());
            } else {
                urlWrapped = new URL(url,url.toExternalForm(), streamHandler);
                urlConnWrapped = urlWrapped.openConnection();
                
                final Class<?>[] argType = {SSLSocketFactory.class};
                // A new factory instance per connection; none is shared between requests.
                final Object[] argValue = {new TLSSocketConnectionFactory()};
                setSSLMethod = getCustomSSLMethod(argType);

                try {
                	setSSLMethod.invoke(urlConnWrapped,argValue);
                } catch(final Exception ex) {
                    System.getProperties().list(System.err);
                    throw new IOException("Error al establecer SSLTunnelSocketFactory : " + ex.getMessage());
                }
            }
            
            log.debug(":: HttpsRequest :: " + urlConnWrapped.getClass().getName());
            conn = (HttpURLConnection)urlConnWrapped;
        } else {                                // JDK1.4
            // Reuses the connection passed in when its class accepts the default setter, as in the
            // tunnelling method.
            if (isHttpsDefaultClassInstance(urlc.getClass())){
                final Class<?>[]argType={SSLSocketFactory.class};
                final Object[]  argValue = {new TLSSocketConnectionFactory()};
                setSSLMethod = getSSLMethodByClassName(_httpsDefaultClass,argType);
                try{
                    setSSLMethod.invoke(urlc,argValue);
                } catch(final Exception ex){
                	throw new IOException("Error al establecer SSLTunnelSocketFactory : " + ex.getMessage());
                }
                conn = (HttpURLConnection)urlc;
            } else if (isSunClassInstance(urlc.getClass())){
                final Class<?>[] argType = {SSLSocketFactory.class};
                final Object[] argValue = {new TLSSocketConnectionFactory()};
                setSSLMethod = getSSLMethodByClassName(_httpsSunClass,argType);
                try{
                    setSSLMethod.invoke(urlc,argValue);
                } catch(final Exception ex){
                    System.getProperties().list(System.err);
                    throw new IOException("Error al establecer SSLTunnelSocketFactory : "
                    		             + _httpsSunClass + " of " + urlc.getClass().getName() + ex.getMessage());
                }
                conn = (HttpURLConnection)urlc;
            } else {
            	//- get the adecuate pattern of URLStreamHandler
                streamHandler = getURLStreamHandler();
                
                // With no custom handler, the connection comes from the JDK's https handler and
                // keeps its default socket factory on this older path.
                if (streamHandler == null){
                	urlWrapped = new URL(url.toExternalForm());
                	urlConnWrapped = urlWrapped.openConnection();
                }
                else {
                    urlWrapped = new URL(url,url.toExternalForm(),streamHandler);
                    urlConnWrapped = urlWrapped.openConnection();
                    
                    final Class<?>[] argType = {SSLSocketFactory.class};
                    final Object[] argValue = {new TLSSocketConnectionFactory()};
                    setSSLMethod = getCustomSSLMethod(argType);
                    try {
                    	setSSLMethod.invoke(urlConnWrapped,argValue);
                    }
                    catch(final Exception ex){
                        System.getProperties().list(System.err);
                        throw new IOException("Error al establecer SSLTunnelSocketFactory : " + ex.getMessage());
                    }
                }
                // The class of the final connection is logged so the handler that was actually
                // used can be seen in debug output.
                log.debug(":: HttpsRequest :: " + urlConnWrapped.getClass().getName());
                conn = (HttpURLConnection)urlConnWrapped;
            }
        }

        // Return the URL Connection
        return conn;
    }
}
