package com.solmevo.r01f.servlet;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestUtils {

	private static final Logger log = LoggerFactory.getLogger(RequestUtils.class);
	
	/**
	 * Obtiene la IP del cliente
	 * @param req		request
	 * @return ip del cliente
	 */
	public static String obtainClientIP(HttpServletRequest req) {
		String ip = "noIP";
		if (req != null) {
			ip = req.getHeader("WL-Proxy-Client-IP");
			if (ip == null) ip = req.getRemoteAddr();
		}
		return ip;
	}
    /**
     * Devuelve un requestDispatcher dado el contexto de servlet
     * Este método NO vale para redirigir a un servlet externo al WAR (ver {@link RequestUtils#redirect(ServletConfig, HttpServletRequest, HttpServletResponse, String)} para ello
     * @param ctx		contexto de servlet
     * @param path		ruta destino
     * @return el request dispatcher, o null si el contexto o la ruta son nulos
     */
    public static RequestDispatcher getRequestDispatcher(final ServletContext ctx,final String path) {
        if (ctx == null  || path == null) {
            log.warn("NO se puede obtener un request dispatcher: servletContext " + (ctx == null ? null : "no null") + " path " + (path == null ? null : "no null")+". SE RETORNA UN REQUEST DISPACHER NULL!!!!");
            return null;
        }

        RequestDispatcher outRD = null;
        String pathNormalized = URLUtils.normalize(path);
        if (path.startsWith("/") || path.startsWith("\\")) {
            // Obtener el contexto del war en particular
            String contextPath = URLUtils.getContextPath(pathNormalized); 		   // p.e. /p75/reportes
            String file = URLUtils.getFileName(pathNormalized);
            ServletContext newContext = ctx.getContext(contextPath);
            if (newContext != null) outRD = newContext.getRequestDispatcher("/" + file);
        } else {
            outRD = ctx.getRequestDispatcher(pathNormalized);
        }
        return outRD;
    }
	
	/**
	 * Redirige a un jsp (propio de la aplicación o externo)
	 * @param config
	 * @param req
	 * @param res
	 * @param path
	 * @throws ServletException
	 */
	public static void redirect(final ServletConfig config,
								final HttpServletRequest req,final HttpServletResponse res,
			            		final String path) throws ServletException {
        if (req == null  || path == null) {
            log.warn("NO se puede redirigir: request " + (req == null ? null : "no null") + " path " + (path == null ? null : "no null"));    
            throw new ServletException("NO se puede redirigir: request " + (req == null ? null : "no null") + " path " + (path == null ? null : "no null"));
        }

        String pathNormalized = URLUtils.normalize(path);
		
		try {
			// -----------------------------------------------------------
			// REDIRECCIÓN ABSOLUTA: en cualquier caso a VIA CLIENTE
			if (pathNormalized.startsWith("http://") || pathNormalized.startsWith("https://")) {
                if (res == null)  {
                    log.warn("NO se puede redirigir por cliente ya que la response es nula");    
                    throw new ServletException("NO se puede redirigir por cliente ya que la response es nula");
                }
				log.debug("Redireción absoluta via cliente al path "+pathNormalized);
				res.sendRedirect(pathNormalized);
				return;
			}
			
			// -----------------------------------------------------------
			// REDIRECCIÓN RELATIVA
			else if (pathNormalized.startsWith("/")) {
				if (pathNormalized.indexOf('/',1) > 1) {
					// REDIRECCIÓN A UN WAR EXTERNO  o al mismo (forzando mediante la URL que incluya el contexto del war)
					//		path = /xxx/yyy.jsp
					//
					// 1.- Obtener el contexto del war en particular
					String contextPath = URLUtils.getContextPath(pathNormalized);
					ServletContext newContext = config.getServletContext().getContext(contextPath);
					
					// 2.- si es El MISMO CONTEXTO, redirigir VIA SERVIDOR
					if (newContext == null || !contextPath.equals(newContext.getContextPath())) {
						// DAR LA INFO RELEVANTE
						log.warn("No se ha podido obtener el contexto del war " + contextPath +
						         " solicitado en la ruta " + pathNormalized + ". ¿puede ser que no sea un war y sea una redirección local?");
						log.debug("Redireción relativa en el mismo war al path "+pathNormalized);
						
						RequestDispatcher rd = req.getRequestDispatcher(pathNormalized);
						if (rd == null) {
							throw new ServletException("Error al obtener un request dispatcher al contexto actual");
						}
						rd.forward(req,res);
						return;
					}
					
					// 3.- Simular una redirección absoluta pero VIA SERVIDOR
					String redirectPath = URLUtils.getPathWithoutContext(pathNormalized);
					log.debug("Redireción relativa en otro war al path "+redirectPath);
					
					RequestDispatcher rd = newContext.getRequestDispatcher(redirectPath);
					if (rd == null) {
						throw new ServletException("Error al obtener un request dispatcher al contexto " + contextPath);
					}
					rd.forward(req,res);
					return;
				}
				// REDIRECCIÓN A UNA PÁGINA DEL PROPIO WAR (path = /yyy.jsp): VIA SERVIDOR
				log.debug("Redireción relativa en el mismo war al path "+pathNormalized);
				req.getRequestDispatcher(pathNormalized).forward(req,res);
				return;
			}
		} catch(IOException ioEx) {
			throw new ServletException("Error al redirigir a la pagina '" + pathNormalized + "'",ioEx);
		} catch(IllegalStateException illStEx) {
			throw new ServletException("Error al redirigir a la pagina '" + pathNormalized + "'",illStEx);
		} catch(ServletException servEx) {
			throw new ServletException("Error al redirigir a la pagina '" + pathNormalized + "'",servEx);
		} catch(Exception ex) {
			throw new ServletException("Error al redirigir a la pagina '" + pathNormalized + "'",ex);
		}
	}
	
	/**
	 * Método interno que isdica si el contexto en curso es el root
	 * @param servletContext
	 * @return true si el contexto en curso es el root
	 */
	private static boolean _isRootContext(final ServletContext servletContext) {
		if (servletContext == servletContext.getContext("/")) return true;
		return false;
	}
	/**
	 * Devuelve una string con información sobre todos los parámetros de la request
	 * @param req
	 * @return la información de los parámetros
	 */
    public static String composeRequestParamsDebufInfo(final HttpServletRequest req) {
    	StringBuffer sb = new StringBuffer("RequestParameters:\r\n");
    	
    	// Si la request es nula, devolver un string
    	if (req == null) {
    		sb.append("\trequest null!");
    		return sb.toString();
    	}
    	
    	// Escribir la lista de parámetros que vengan en la request
    	Map parameters = req.getParameterMap(); 
    	if (parameters == null) {
    		sb.append("\tparameters null!!");
    		return sb.toString();
    	}
    	
    	Map.Entry me = null;
    	for (Iterator it=parameters.entrySet().iterator();it.hasNext();) {
    		me = (Map.Entry)it.next();
    		sb.append("\t" + me.getKey() + "=" + (me.getValue() instanceof Object[] ? Arrays.toString((Object[])me.getValue()) : me.getValue()) + "\r\n");
    	}
    	return sb.toString();
    }
}
