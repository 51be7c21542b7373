/*
 * Helpers for the authorization filter. getURI builds a host, port and path key from an HTTP
 * request, and getResourceThatFirstMatches tests that key against each configured target pattern
 * through matches and returns the first target that fits. obtainAuthProviderInstance creates a
 * configured provider by reflection, initialises it and binds it to the request. The class keeps
 * no state besides its logger.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.util.StringUtils;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class R01FAuthFilterUtils {
	private static final Logger log = LoggerFactory.getLogger(R01FAuthFilterUtils.class);

	public static String getURI(final ServletRequest request) {
		// The cast throws ClassCastException if the request is not an HTTP request.
		HttpServletRequest req = (HttpServletRequest) request;
		// Port 80 is left out, and neither scheme nor query string is added. For example, server
		// example.org, port 8080 and URI /app/x give example.org:8080/app/x, while port 80 gives
		// example.org/app/x.
		return new StringBuilder(String.valueOf(req.getServerName()))
						.append((req.getServerPort() == 80) ? "" : ":" + req.getServerPort())
						.append (req.getRequestURI())
							.toString();
	}

	public static boolean matches(final String uri,
								  final String pattern) {		
		Pattern p = null;
		Matcher m = null;
		
		// The pattern is a regular expression anchored at both ends, so it must match the whole
		// URI. It is compiled on every call, and an invalid pattern throws PatternSyntaxException.
		p = Pattern.compile("^" + pattern + "$"); 
		m = p.matcher(uri);
		
		return m.find();
	}
	
	/**
	 * A null or empty id, an unknown id or a provider with no class name ends in
	 * ReflectionException. If init fails, the error is logged and ReflectionException is thrown.
	 */
	public static R01FBaseAuthProvider obtainAuthProviderInstance(final R01FAuthCfg authCfg,
																  final ServletRequest req,
			  													  final String providerId) throws ReflectionException {
		R01FBaseAuthProvider outProvider = null;
		R01FAuthCfg.Provider cfgProvider = null;
		
		if (!StringUtils.isEmptyString(providerId)) {
			cfgProvider = authCfg.getProvider(providerId);
		}
		
		if (cfgProvider != null && cfgProvider.getClassName() != null) {
			log.debug("Instanciando el provider de autorizacion {}",cfgProvider.getClassName());
			
			outProvider = (R01FBaseAuthProvider)ReflectionUtils.getObjectInstance(cfgProvider.getClassName());
			
			// init(Properties) is called only when init params are configured. Any failure in that
			// call is rethrown as ReflectionException.
			if (cfgProvider.getInitParams() != null) {
				try {
					ReflectionUtils.invokeMethod(outProvider,
									  			 "init",
									  			 new Class<?>[]{Properties.class},
									  			  new Object[]{cfgProvider.getInitParams()});
				} catch(Throwable th) {
					th.printStackTrace(System.out);
					log.error("NO se ha podido inicializar el provider. Error en la llamada a init: " + th.getMessage());
					throw new ReflectionException("NO se ha podido inicializar el provider (" + cfgProvider.getClassName() + "): " + th.getMessage());
				}
			}
			
			// The request is set only after init has run, and only when one is given.
			if (req != null) outProvider.setRequest(req);
		}
		
		if (outProvider == null) throw new ReflectionException("No se ha podido obtener una instancia del provider de autorizacion (" + ((cfgProvider != null) ? cfgProvider.getClassName() : "el provider no est\u00e1 configurado") + ")" );
	
		return outProvider; 	
	}
	
	public static R01FTargetCfg getResourceThatFirstMatches(final R01FAuthCfg appCfg,
														 final String uri) {    
	    String uri_ = uri;
	    if (uri == null) {
	      // With a null URI the literal dummy is matched instead, so only patterns that also
	      // accept that string, such as .*, can match.
	      uri_ = "dummy";
	      log.debug(">>>>> R01FAuthFilterUtils.getResourceThatFirstMatches --> La uri suministrada es nula... se toma una uri dummy, as\u00ed que se machear\u00e1 unicamente el target con uriPattern * (si lo hay)");
	    }
	    log.debug(">>>>> R01FAuthFilterUtils.getResourceThatFirstMatches --> Intentando casar la URI: " + uri_ + " con los patrones de uri especificados en el fichero de properties");
	    if (appCfg.getTargets() != null) {
	      Map.Entry <String,R01FTargetCfg> me = null;
	      String pattern = null;
	      // The first matching entry in the map's iteration order wins, so when several patterns
	      // fit, that order decides which target is returned.
	      Iterator <Map.Entry<String,R01FTargetCfg>> it = appCfg.getTargets().entrySet().iterator();
	      while (it.hasNext()) {
	        me = it.next();
	        pattern = me.getKey();
	        log.debug(">>>>> R01FAuthFilterUtils.getResourceThatFirstMatches --> ...pattern: " + pattern);
	        if (R01FAuthFilterUtils.matches(uri_,pattern)) { 
	          log.debug(">>>>> R01FAuthFilterUtils.getResourceThatFirstMatches --> pattern: " + pattern + " MATCHES!!!!");
	          return me.getValue();
	        }
	      }
	      // A null result means no pattern fitted or no targets are configured, and callers must
	      // handle it.
	      log.warn("No se ha encontrado ningun patron para la uri a la que se quiere acceder!!!!");
	      return null;
	    } else {
		      log.warn("No se ha encontrado ningun patron para la uri a la que se quiere acceder!!!!");
		      return null;	    	
	    }
	}
}
