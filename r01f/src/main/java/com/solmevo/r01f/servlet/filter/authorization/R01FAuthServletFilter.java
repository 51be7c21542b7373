/*
 * Servlet filter that decides, per request, whether the URI needs authentication and
 * authorization, and passes the request on only when the configured provider allows it. Each
 * application's configuration is loaded once and cached in a static map keyed by the appCode init
 * parameter. That map is guarded by the class lock and cleared by a request carrying
 * r01fReload=true. The URI selects the first matching target. For restricted targets, the user
 * context comes from the HTTP session or from the provider, and a per-pattern target context is
 * cached inside it. The resulting context is stored in the session when configured, and as the
 * R01FAuthCtx request attribute before the chain continues.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

public class R01FAuthServletFilter implements Filter {
    /**
     * Name of the filter init parameter whose value selects the application configuration and also
     * serves as the cache key.
     */
    private static final String APPCODE = "appCode";
	private FilterConfig _config = null;
	/**
	 * Shared by every instance of this filter class, mapping app code to its loaded configuration;
	 * each read and write below happens under the R01FAuthServletFilter.class lock.
	 */
	private static Map _appCfgs = null;
	
	public R01FAuthServletFilter() {
		_config = null;
	}
	/**
	 * Only stores the config; the authorization configuration itself is loaded lazily in doFilter,
	 * not here.
	 */
	public void init(FilterConfig config) throws ServletException {
		setFilterConfig(config);
	}
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		
		R01FLog.to("r01f.auth").info("\n\n\n\n>>>>>>>>>> Inicio: Filtro de Autorizacion >>>>>>>>>>>>>>>>>>>>>>");
		
		//-- Comprobar si se ha pedido refrescar las properties
		//-----------------------------------------------------------------------------------------------
		String reqParam = request.getParameter("r01fReload");
		// Any request with r01fReload=true (case-insensitive) reloads XMLProperties and drops the
		// whole cache. The lookup below then reloads this app's configuration, and other apps
		// reload on their own next request.
		if (reqParam != null && reqParam.equalsIgnoreCase("true")) {
			R01FLog.to("r01f.auth").warning("**** REINICIALIZANDO properties... *****");
			XMLProperties.reload();
			synchronized (R01FAuthServletFilter.class) {
				_appCfgs = null;
			}
			((HttpServletRequest)request).getSession(false);
		}
		
		//-- Contiene el código de aplicación
		//-----------------------------------------------------------------------------------------------
		String appCode = _config.getInitParameter(APPCODE);
		
		//-- Obtener la configuración del filtro de autoriazacion
		//-----------------------------------------------------------------------------------------------
		R01FAuthCfg authCfg = new R01FAuthCfg();
		// Check, load and store happen under one lock, so concurrent first requests load the
		// configuration once while the others wait for it to be cached.
		synchronized (R01FAuthServletFilter.class) {
		if (_appCfgs != null && _appCfgs.get(appCode) != null) {
			R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> Configuraciones ya estan cargadas: " + _appCfgs.size() + " ==> " + _appCfgs.toString());
		} else {
			R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter -->  Configuraciones no estan cargadas... Se cargan >>>>>>>>>>>>>>>>>>>>>>");
			authCfg.loadConfig(appCode);
			if (_appCfgs == null)
				_appCfgs = new LinkedHashMap(1);
			_appCfgs.put(appCode,authCfg);
		}
		// On a cache hit, the fresh R01FAuthCfg created above is discarded and the cached instance
		// is used instead.
		authCfg = (R01FAuthCfg)_appCfgs.get(appCode);
		}
		if (authCfg == null) 
			throw new ServletException("No se ha podido cargar la configuracion de autorizacion para la aplicacion '" + appCode + "'. Revisa la seccion <authorization> del fichero '" + appCode + ".properties.xml'");
		// A provider named userProvider with a class name is required even for unrestricted
		// targets, because this check runs before the target lookup.
		if (authCfg.getProvider("userProvider") == null || authCfg.getProvider("userProvider").className == null)
			throw new ServletException("No se ha configurado el provider de autorizacion. Revisa el fichero de configuracion de la aplicacion " + appCode);

		HttpServletRequest req = (HttpServletRequest)request;
		HttpServletResponse res = (HttpServletResponse)response;
		
		R01FBaseAuthProvider authProvider = null;
		R01FAuthCtx authCtx = null;
		R01FTargetCtx targetCtx = null;
			
		R01FLog.to("r01f.auth").info(authCfg.override ? ">>>>> R01FAuthServletFilter.doFilter --> NO se comprueba la autorizacion!!!!!\n\tParametro override=true" : ">>>>> R01FAuthServletFilter.doFilter --> Comprobando autorizacion...");
		
		//-- Obtener la uri	
		String uri = R01FAuthFilterUtils.getURI(request);			
		R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> URI: " + uri);
		
		//-- Obtener la configuracion del target
		R01FTargetCfg targetCfg = R01FAuthFilterUtils.getResourceThatFirstMatches(authCfg,uri);
		if (targetCfg == null) {
			throw new ServletException("El filtro de seguridad R01FAuthServletFilter NO ha verificado ningún patron para la uri '" +
									   uri + "'.\n" +
									   "Revisa la seccion <authCfg> del fichero " + appCode + ".properties.xml");			
		}
		R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> Configuracion establecida para la URI: " + targetCfg.getURIPattern() + " : " + targetCfg.getKind());
			
		//-------------------------------------------------------------------------------------------------
		//-- COMPROBAR AUTENTICACION + AUTORIZACION
		//-------------------------------------------------------------------------------------------------
		if (!authCfg.override && targetCfg.kind == R01FTargetCfg.RESTRICT_KIND) {
			
			R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> ==== La url " + uri + " tiene el acceso protegido: " + 
										 "authCfg.override=" + authCfg.override + " targetCfg.kind=" + targetCfg.kind + " ...comprobación de la autenticación:");
		

			//---- 1.- Comprobar la autenticación: Se obtiene el Contexto de autorizacion que contiene la información del usuario. 
			//		   Si se ha guardado en la sesión se recupera de ahí y si no se crea practicando el proceso de autenticación con un Provider
			//
			//---------------------------------------------------------------------------------------------------------------------------------
			if (authCfg.useSession) {
				//-- Comprobar si ya se ha creado el contexto de seguridad para esta sesion web  
				//	   y en tal caso validar el acceso contra los permisos de dicho contexto
				//---------------------------------------------------------------------------------------------------------------------------------
				R01FLog.to("r01f.auth").info("==== Comprobando si existe el contexto de seguridad en la sesión http");			
				// getSession(false) never creates a session. With no session or no stored
				// attribute, authCtx stays null and the provider is asked below.
				HttpSession ses = req.getSession(false);
				if (ses != null) {				
					authCtx = (R01FAuthCtx)ses.getAttribute("R01FAuthCtx");
					R01FLog.to("r01f.auth").info("\t\t>>>>> R01FAuthServletFilter.doFilter --> --->Contexto de seguridad obtenido de la sesión web!");					
				} else {				
					R01FLog.to("r01f.auth").info("\t\t>>>>> R01FAuthServletFilter.doFilter --> --->NO existe el contexto de seguridad en la sesión web!");					
				}
			} else {
				R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> ==== La informacion de autorizacion NO se guarda en session http");
				authCtx = null;					
			}
			if (authCtx == null) {			
				// authProvider is always still null on this path, so this creates the instance;
				// the second null check further down reuses it when both steps run in the same
				// request.
				if (authProvider == null) {
					try {
						authProvider = R01FAuthFilterUtils.obtainAuthProviderInstance(authCfg,req,"userProvider");
					} catch (ReflectionException refEx) {
						throw new ServletException(refEx);
					}
				}							
				R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> No hay contexto de autorizacion:\n" +
											 "\t1.- Es la primera vez\n" +
											 "\t2.- No hay autenticacion");
				// A null context means the user is not authenticated and leads to the login
				// redirect; a non-null one goes on to target authorization in this same request.
				authCtx = authProvider.getContext(authCfg);
				System.out.println("******************* 1. Obtener contexto de autorizacion del provider. " + new Date() + " R01FBaseAuthProvider:" + authProvider + " R01FAuthCtx:" + authCtx + " Path:" + req.getContextPath() + "\n *******************");
				if (authCtx == null) {				
					R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> ==== El usuario NO se ha autenticado, redirigir a la pagina de login");											  
					//-- 2.1- Redirigir al login		
					String loginPage = authCfg.getProvider("userProvider").loginPage;
					// Login URL fallback order: the app's userProvider loginPage, then r01ft
					// authCfg/provider/loginPage, then r01ft xlnetsLoginURL; an empty string
					// counts as missing for the first two lookups.
					if (loginPage == null || loginPage.length() == 0)
						loginPage = XMLProperties.getProperty("r01ft", "authCfg/provider/loginPage");
					if (loginPage == null || loginPage.length() == 0)
						loginPage = XMLProperties.getProperty("r01ft", "xlnetsLoginURL");
					// With no URL found, only a warning is logged, and the method returns below
					// without calling the chain.
					if (loginPage == null) {
						R01FLog.to("r01f.auth").warning(">>>>> R01FAuthServletFilter.doFilter --> ATENCIÓN !!! : NO se ha podido encontrar la url de login. El orden de búsqueda ha sido:\r\n" +
												        "\t-Propiedad authCfg/provider/loginPage de la aplicacion\r\n" +
														"\t-Propiedad authCfg/provider/loginPage de R01F\r\n" +
														"\t-Propiedad xlnetsLoginURL de R01F");
					} else {
						if (loginPage != null)
							loginPage = loginPage + "?N38API=" + req.getRequestURL();
						R01FLog.to("r01f.auth").info("...redirecting to login page: " + loginPage);
						authProvider.redirectToLogin(response,loginPage);
					}							
					return;
				}											
			}			
			R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> ==== El usuario ya está autenticado. Comprobar la autorización de acceso para la uri " + uri);			
			// Target contexts are cached in the auth context under the target's URI pattern. When
			// that context lives in the session, authorize therefore runs once per pattern per
			// session.
			targetCtx = authCtx.getTargetAuth(targetCfg.uriPattern);		
			
			//--- 2.- Comprobar si el contexto se ha creado para este target
			//----------------------------------------------------------------------------------------------------------------------		
			if (targetCtx == null) {
		
				//-- Cargar el provider
				if (authProvider == null) {
					try {
						authProvider = R01FAuthFilterUtils.obtainAuthProviderInstance(authCfg,req,"userProvider");
					} catch (ReflectionException refEx) {
						throw new ServletException(refEx);
					}
				}			
							
				R01FLog.to("r01f.auth").info("\t\t>>>>> R01FAuthServletFilter.doFilter --> ...autenticando al usuario utilizando el provider " + authCfg.getProvider("userProvider").getClassName());									
				targetCtx = authProvider.authorize(authCtx,targetCfg);
			
				// Validar!
				if (targetCtx == null || targetCtx.authorizedResources == null || targetCtx.authorizedResources.size() == 0) {
					// Reached when there is no context, no resource map or an empty one. Nothing
					// is cached, so the provider is asked again on the next request for this
					// pattern.
					R01FLog.to("r01f.auth").warning(">>>>> R01FAuthServletFilter.doFilter --> NO se ha podido cargar la info de autorizacion del recurso:\n" +
													"1.- No hay acceso\n" +
													"2.- El provider de autorizacion no ha funcionado");															  
					res.sendError(HttpServletResponse.SC_FORBIDDEN, "El filtro de seguridad R01F NO ha permitido el acceso al recurso!");							
					return;
				}
					
				R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> ==== Introducir la informacion de autorizacion para el patrón de url " + 
										     targetCtx.targetCfg.uriPattern + " en el contexto de autorizacion global en sesion");
					
				// The map is created lazily; storing the target here is what lets later requests
				// for the same pattern skip authorize.
				if (authCtx.authorizedTargets == null)
					authCtx.authorizedTargets = new LinkedHashMap();
				authCtx.authorizedTargets.put(targetCtx.targetCfg.uriPattern,targetCtx);			
			}	
			R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> ==== Autorizado!!!!");
		} else {
			
			//--- 3.- NO se comprueba la seguridad!
			//----------------------------------------------------------------------------------------------------------------------		
			R01FLog.to("r01f.auth").info(">>>>> R01FAuthServletFilter.doFilter --> ==== NO se ha comprobado la seguridad: " + 
										 "authCfg.override=" + authCfg.override + " targetCfg.kind=" + targetCfg.kind + "\r\n" +
										 "\tEl atributo override=true o bien para el target que machea "  + uri + " se ha configurado kind=" + R01FTargetCfg.ALLOW_KIND_STR);
			// Unchecked requests reuse a session context if one exists; otherwise they get a new
			// default context built with true as its first argument, so code after this branch
			// never sees a null authCtx.
			HttpSession ses = authCfg.useSession ? req.getSession(false) : null;
			if (ses != null)
				authCtx = (R01FAuthCtx)ses.getAttribute("R01FAuthCtx");
			if (authCtx == null)
				authCtx = new R01FAuthCtx(true,new R01FUserCtx(),null,new Date(),null);
		}
		
		//-- Guardar en sesion
		//------------------------------------------------------------------------------------------------------------------------
		if (authCfg.useSession) {
			// getSession(true) creates a session if needed, so with useSession every request that
			// reaches this point, restricted or not, ends up with a session.
			HttpSession ses = req.getSession(true);
			ses.setAttribute("R01FAuthCtx",authCtx);
		}
		
		//-- Guardar en el REQUEST el contexto de autorización para otros Filtros, JSP, servlet...
		//------------------------------------------------------------------------------------------------------------------------
		req.setAttribute("R01FAuthCtx",authCtx);
		
		//-- Pasar al siguiente filtro
		//------------------------------------------------------------------------------------------------------------------------
		chain.doFilter(request,response);
		
		R01FLog.to("r01f.auth").info(">>>>>>>>>> Fin: Filtro de Autorizacion >>>>>>>>>>>>>>>>>>>>>>\n\n\n\n");		
	}
	public void destroy() {
		_config = null;
	}
	public FilterConfig getFilterConfig() {
		return _config;
	}
	public void setFilterConfig(FilterConfig filterConfig) {
		_config = filterConfig;
	}
	/**
	 * Standalone check that loads the configuration for app code r01lt and logs it; any exception
	 * is logged as severe instead of propagating.
	 */
	public static void main(String[] args) {
		try {
			R01FAuthCfg authCfg = new R01FAuthCfg();
			authCfg.loadConfig("r01lt");
			R01FLog.to("r01f.auth").info("" + authCfg);
		} catch(Exception ex) {
			R01FLog.to("r01f.auth").severe("EXCEPTION!!!!: " + ex.toString());
		}

	}

}
