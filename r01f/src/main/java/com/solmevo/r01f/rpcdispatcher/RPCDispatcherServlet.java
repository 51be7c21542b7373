package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.servlet.RequestParamParser;
import com.solmevo.r01f.util.DateUtils;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.util.XMap;
import com.solmevo.r01f.util.XSSSCanner;
import com.solmevo.r01f.xml.marshalling.XOManager;
import com.solmevo.r01f.xml.marshalling.XOMarshallerException;
import com.solmevo.r01f.xml.utils.XMLSerializerHelper;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * <p>Implementacion propia de un dispatcher para llamadas XML-RPC, con soporte para modulos (cada modulo se asocia a una clase 
 * ejecutora) de modo que el uso del servlet es tal que acepta peticiones rpc por una <code>URL = http://nombre-servidor/contexto-rpc-servlet</code>
 * Ej POST:
 *  <div style='margin-left:20px'>
 * 	form action='/contexto-rpc-servlet?module=nombreModulo&function=nombreFuncion' target='' method='POST'<br />
 *  input type='hidden' value='0' name='offset' /><br />
 *  input type='hidden' value='30' name='size' /><br />
 *  input type='hidden' value='0' name='id' /><br />
 *  button type='submit'>Execute me</button><br />
 * 	/form<br />
 *  </div><br />
 * 	donde:<br />
 *  <div style='margin-left:10px'>
 * 	<b>nombreHost</b> = http://nombre-servidor <br/>
 * 	<b>contexto-rpc-servlet</b> = contexto del servlet en el servidor <br/>
 * 	<b>module</b> = si no se pasan los parametros <b>module</b> o <b>function</b> se supone que hay una llamada con RPC XML en el parametro <b>xmlRPC</b><br/>
 * 	<b>function</b> = si no se pasan los parametros <b>module</b> o <b>function</b> se supone que hay una llamada con RPC XML en el parametro <b>xmlRPC</b>
 * 	</div>
 */
public class RPCDispatcherServlet
  extends HttpServlet {	
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = -285638033625834553L;	
	
	/**
	 * Logger
	 */
	private static final Logger log = LoggerFactory.getLogger(RPCDispatcherServlet.class);

  RPCDispatcherConfig rpcDispatcherConfig = null;
  
  XSSSCanner _xssScanner = new XSSSCanner();

  /**
   * Inicializacion del servlet.
   * - Cargar la configuracion
   * - Inicializar el RPCDispatcher segun la configuracion
   * @param config ServletConfig
   * @throws ServletException todo error que pueda causar que el servlet no se pueda instanciar o inicializar
   */
  @Override
  public void init(final ServletConfig config) throws ServletException {
    super.init(config);
    try {
      // Obtener el fichero de configuracion del servlet
      String regFilePath = config.getInitParameter("configFilePath");
      String appCode = config.getInitParameter("appCode");
      if (regFilePath == null && appCode == null) {
          throw new ServletException("En el fichero web.xml AL MENOS hay que definir uno de los dos siguientes parametros de inicio: 'appCode' que indica el codigo de aplicación o 'configFilePath'. Estos parametros sirven para obtener la configuración del servlet rpc");
      }
      if (regFilePath != null && appCode != null) {
          log.warn("En el fichero web.xml se han definido los dos parametros 'appCode' y 'configFilePath' que sirven para localizar la configuracion del rpcServlet. Se utiliza el parametro 'configFilePath' ya que tiene prioridad!!!");
      }
      
      if (regFilePath == null && appCode != null) {
          regFilePath = XMLProperties.getProperty(appCode, "rpcDispatcherConfig/configFilePath");
      }
      
      RPCDispatcherConfigLoader loader = new RPCDispatcherConfigLoader();
      if (regFilePath != null) {
          try {
              rpcDispatcherConfig = loader.load(new FileInputStream(regFilePath));
          } catch (FileNotFoundException fnfe) {
              //  Si no se encuentra el fichero de registro como fichero texto intentar obtenerlo como fichero de recurso ...
              try {
                  rpcDispatcherConfig = loader.load(this.getClass().getResourceAsStream(regFilePath));

              } catch (Exception e) {
                  throw fnfe;   // LANZAR LA FILE NOT FOUND EXCEPTION
              }
          }          
      }
      else if (appCode != null) {
          Node rpcConfigNode = XMLProperties.getPropertyNode(appCode, "rpcDispatcherConfig");
          if (rpcConfigNode != null) {
              String rpcConfig = XMLSerializerHelper.getOuterXML(rpcConfigNode, null);
              rpcDispatcherConfig = loader.load(rpcConfig);
          }
          
      }
    } catch (IOException ioEx) {
      throw new ServletException("No se encuentra el fichero de propiedades o el fichero de configuracion de modulos:\r\n" +
                                 ioEx.toString(), ioEx);
    } catch (SAXException saxEx) {
      throw new ServletException("Error al parsear el fichero de configuración de modulos:\r\n" + saxEx.toString(), saxEx);
    } catch (TransformerException trEx) {
        throw new ServletException("Error al parsear la configuracion desde el fichero de propiedades:\r\n" + trEx.toString(), trEx);
    }

    try {
      RPCContext context = new RPCContext();
      context.rpcCall = null;
      context.application = config.getServletContext();
      context.request = null;
      context.response = null;

      // Si hay ejecutor por defecto llamar a su initialize()
      String defaultExecutorClassName = rpcDispatcherConfig.getDefaultExecutorClassName();
      if (defaultExecutorClassName != null) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Class defaultExecutor = cl.loadClass(defaultExecutorClassName);
        RPCExec init = (RPCExec) defaultExecutor.newInstance();
        if (init != null) {
          log.debug("Inicializando rpc globalmente " + defaultExecutorClassName);
          init.setRPCContext(context);
          init.initialize(context);
        }
      }
      RPCExec exec = null;
      Iterator it = rpcDispatcherConfig.modules.values().iterator();
      while (it.hasNext()) {
        RPCModule mod = (RPCModule) it.next();
        if (!mod.name.equalsIgnoreCase(rpcDispatcherConfig.getDefaultExecutorModuleName())) {
          String executorClassName = rpcDispatcherConfig.getModuleExecutor(mod.name);
          if (executorClassName != null) {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Class executorClass = cl.loadClass(executorClassName);
            exec = (RPCExec) executorClass.newInstance();
            if (exec != null) {
              log.debug("Inicializando modulo " + mod.name);
              exec.setRPCContext(context);
              exec.initialize(context);
            }
          }
        }
      }
    } catch (ClassNotFoundException cnfEx) {
      throw new ServletException("No se encuentra la clase:\r\n " + cnfEx.getMessage(), cnfEx);
    } catch (InstantiationException insEx) {
      throw new ServletException("No se ha podido instanciar la clase:\r\n" + insEx.getMessage(), insEx);
    } catch (RPCException xmlRPCEx) {
      log.error(xmlRPCEx.getDetailedMessage());
      throw new ServletException("Error RPC:\r\n" + xmlRPCEx.getMessage(), xmlRPCEx);
    } catch (IllegalAccessException illAccEx) {
      throw new ServletException("Acceso ilegal al metodo initialize:\r\n" + illAccEx.getMessage(), illAccEx);
    } catch (Exception ex) {
      throw new ServletException("Error desconocido en la inicializacion:\r\n" + ex.getMessage(), ex);
    }
    getServletContext().setAttribute("RPCDispatcherInitialized", "true");
  }

  public void destroy() {
  }

  protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException {
    log.debug("\r\n\r\n\r\n\r\n\r\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    log.debug("> LLAMADA RPC (GET) DESDE: " + request.getRemoteHost() + "(" + request.getRemoteAddr() + ")");
    if (!_scanRequest(request,response)) return;
    
    processRequest(request, response);
    log.debug("< FIN LLAMADA RPC (GET)");
    log.debug("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\r\n\r\n\r\n\r\n\r\n");
  }

  protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException {
	if (!_scanRequest(request,response)) return;
    log.debug("\r\n\r\n\r\n\r\n\r\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    log.debug("> LLAMADA RPC (POST) DESDE: " + request.getRemoteHost() + "(" + request.getRemoteAddr() + ")");
    
    processRequest(request, response);
    log.debug("< FIN LLAMADA RPC (POST)");
    log.debug("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\r\n\r\n\r\n\r\n\r\n");
  }

  /**
   * Lee los parametros con el juego de caracteres del protocolo (ISO-8859-1) si la peticion no indica otro y
   * pasa el XSSSCanner.
   * @return false si el XSSSCanner ha respondido 403 y la llamada no se debe ejecutar
   */
  private boolean _scanRequest(final HttpServletRequest request, final HttpServletResponse response) throws ServletException {
    try {
      if (request.getCharacterEncoding() == null) request.setCharacterEncoding("ISO-8859-1");
      return _xssScanner.scanRequest(request,response);
    } catch (Throwable ex) {
      throw new ServletException("Error al analizar la peticion RPC", ex);
    }
  }

  /**
   * Devolver informacion del servlet.
   * @return String informacion como cadena de texto
   */
  public String getServletInfo() {
    return "(c) Example Org 2002 - Servlet RPCDispatcher by Jane Roe";
  }

  /**
   * Procesar el request (llamada RPC)
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws ServletException si se produce algun error en el procesamiento de la llamada RPC (ninguna excepcion debido al propio método
   *                   o a una RPCException debe generar una ServletException)
   */
  protected void processRequest(final HttpServletRequest request, final HttpServletResponse response) throws
      ServletException {

    String reload = request.getParameter("reload");
    if (reload != null && reload.equalsIgnoreCase("true")) {
        String password = request.getParameter("password");
        if (password == null) {
            throw new ServletException("No se puede recargar el servlet RPC sin pasar el parametro password!!!");
        }
        if (rpcDispatcherConfig.reloadPassword == null) {
            throw new ServletException("No se ha especificado el parametro 'reloadPassword' en la configuracion del rpcServlet. No se realiza la recarga!!!");
        }
        if (!password.equals(rpcDispatcherConfig.reloadPassword)) {
            throw new ServletException("La password suministrada para realizar la recarga del servlet RPC NO es correcta!!!");
        }
        
        try {
            log.debug("\r\n\r\n\r\n>>>>>>>>>>> Forzando inicializacion!!!!\r\n\r\n\r\n");
            this.init(this.getServletConfig());            
            response.setLocale(new java.util.Locale("ISO-8859-1"));
            response.setContentType("text/html;charset=ISO-8859-1");
            response.setCharacterEncoding("ISO-8859-1");
            ServletOutputStream out = response.getOutputStream();
            out.println("<html><body><h1 style='text-align:center'>Servlet RPC Recargado</h1></body></html>");
            out.flush();
            out.close();
            
            
            
        } catch (ServletException servEx) {
            throw new ServletException("Error al forzar la inicialización del RPCDispatcher:\r\n" + servEx.getMessage());
        } catch (IOException ioEx) {
            throw new ServletException("Error al escribir la salida del RPCDispatcher:\r\n" + ioEx.toString());
        }
        
        return;
    }
    
    // Si la configuracion lo indica, comprobar si la sesión ha caducado
    if (rpcDispatcherConfig.checkSession) {
        if (request.getSession(false) == null) {
            // La sesion ha caducado ... si esta configurado redirigir a la pagina en caso de session caducada !!
            try {
              RPCContext outContext = new RPCContext();
              outContext.targetPage = rpcDispatcherConfig.noSessionPage;
              if (outContext.targetPage == null) {
            	  log.debug("\r\n\r\nLa session de usuario ha caducado. No se ha especificado página de redireccion cuando caduca la session en el parametro noSessionPage de la configuracion del RPCServlet\r\n\r\n");  
            	  ServletOutputStream out = response.getOutputStream();
            	  out.print("<html><body><h1 style='text-align:center'>Su sesión de usuario ha caducado...</h1></body></html>");
              } else {
            	  log.debug("\r\n\r\nLa session de usuario ha caducado. Redirigiendo a la página '" + outContext.targetPage + "'\r\n\r\n");
                  _redirectToPage(request, response, outContext);
              }
            } catch (Exception ex) {
              log.error("Error al devolver la respuesta de sesion caducada", ex);
            }
            return;
        }
    } 
    // El token debe ser valido ...
    boolean tokenValid = true;
    if (rpcDispatcherConfig.usesToken) {
    	tokenValid = RPCTokenManager.isTokenValid(request);
    }
    if (tokenValid) {
      log.debug("El token de la llamada RPC es valido.");
    } else {
      log.debug("El token de la llamada RPC NO es valido!!!\r\nSe ha intentado ejecutar de nuevo la llamada sin que se haya terminado de ejecutar la anterior (resubmit del formulario)");
    }
    if (!tokenValid) {
    	return;
    }
    
    // Crear y devolver el contexto RPC (con el resultado de la llamada)
    RPCContext context = new RPCContext();
    // Contexto de aplicacion que se pasa a RPCExec
    context.application = getServletContext();
    // Request que se pasa a RPCExec
    context.request = request;
    // RequestParamParser que se pasa a RPCExec
    context.requestParamParser = new RequestParamParser(request);
    // Response que se pasa a RPCExec
    context.response = response;
    // Nombre del thread asociado a la llamada
    context.threadName = request.getParameter("thread");
    try {
        // Obtener la llamada RPC 
        RPCCallWrapper rpcWrap = _extractRPCCall(request);
        if (rpcWrap != null && rpcWrap.rpcCall.getModule() != null) { //<-- El modulo es un atributo obligado de la llamada RPC
          context.rpcCall = rpcWrap.rpcCall;
          context.protocolData = _getProtocolData(request, rpcWrap.rpcCallMethod);
          if (context.protocolData == null) {
        	  context.protocolData = new XMap();
          }
          log.debug(context.printDebugInfo());
          // ...exec
          _execRPCCall(context);
          // ...si ha ido bien crear un nuevo token
          if (rpcDispatcherConfig.usesToken) {
            context.token = RPCTokenManager.generateToken(request);  
          }          
        } else {
          throw new RPCException("La llamada RPC NO es valida o no se ha definido el modulo!!");
        }
    } catch (RPCException rpcEx) {
      context.previousCallsResults.push(rpcEx);
    }

    // Si hay error y se ha definido la pagina de error del modulo, redirigir a esa pagina
    if (!context.previousCallsResults.isEmpty()) {
      Object lastCallResult = context.previousCallsResults.peek();
      if ( (lastCallResult instanceof Throwable || 
    		   lastCallResult instanceof Exception) && 
    		   context.rpcCall != null && context.rpcCall.getModule() != null && rpcDispatcherConfig.modules.get(context.rpcCall.getModule()) != null) {
    	  RPCModule module = (RPCModule) rpcDispatcherConfig.modules.get(context.rpcCall.getModule());
    	  if (module.errorPage != null) {
    		  request.setAttribute("com.solmevo.r01f.rpcdispatcher.EXCEPTION",lastCallResult);
    		  context.targetPage = module.errorPage + (request.getQueryString() != null ? "?" + request.getQueryString() : "");      
    	  }else{
    		  log.debug ("Ha ocurrido un error al invocar al RPCDispacherServlet:" + lastCallResult);  
    	  }
    	  
      }      
    }

    // REDIRECCION ?
    if (context.targetPage != null) {
      request.setAttribute("com.solmevo.r01f.rpcdispatcher.CONTEXT", context);
      // ...redirigir a una pagina
      _redirectToPage(request, response, context);
    } else {
      // ...devolver el contexto como XML
      _returnCallResult(response, context);
    }
  }

  /**
   * Ejecutar la llamada RPC del contexto con el ejecutor del modulo, dejando los resultados
   * (o las excepciones) en la pila de resultados del contexto.
   * @param context RPCContext
   * @throws RPCException en caso de que se produzca algún error
   */
  private void _execRPCCall(final RPCContext context) throws RPCException {
    String currFunctionSignature;
    RPCExec exec = null;

    String executorClassName = rpcDispatcherConfig.getModuleExecutor(context.rpcCall.getModule());
    if (executorClassName != null) {
    	try {
    		// Instanciar el ejecutor
    		exec = (RPCExec) ReflectionUtils.getObjectInstance(executorClassName);
    		if (exec == null) {
    			throw new RPCException("No se ha podido instanciar el ejecutor '" + executorClassName + "' del modulo '" + context.rpcCall.getModule() + "'");
    		}
    		log.debug(ReflectionUtils.composeClassMethodsSignatures(exec.getClass()));
    		exec.setRPCContext(context);
    	} catch(ReflectionException refEx) {
    		RPCException ex = new RPCException("Error al procesar la llamada RPC: Error al instanciar la clase ejecutora del modulo '" + context.rpcCall.getModule() + "': " + refEx.getMessage(),
    				refEx);
    		context.previousCallsResults.push(ex);
    		return;
    	}
    
	    try {
	    	// Llamar al metodo pasando los parametros
	    	Collection functionsToCall = context.rpcCall.getFunctions();
	    	// Si hay funciones a llamar en la llamada RPC, recorrer la lista de funciones a llamar
	    	if (functionsToCall != null) {
		        Iterator it = functionsToCall.iterator();
		        while (it.hasNext()) {
		        	RPCFunction function = (RPCFunction) it.next();
		        	if (function.getName() == null) {
		        		throw new RPCException("El nombre del metodo a invocar en el modulo " + context.rpcCall.getModule() + " es nulo");
		        	}
		        	
		        	currFunctionSignature = ReflectionUtils.composeMethodSignature(exec.getClass().getName(),
		        																   function.getName(),
		        																   function.getParameterTypesArray());
		        	log.debug("Ejecutando metodo: " + currFunctionSignature);
		        	Object result = ReflectionUtils.invokeMethod(exec,
		        											     function.getName(),
		        											     function.getParameterTypesArray(),
		        											     function.getParameterValuesArray());
		        	if (result != null) {
		        		context.previousCallsResults.push(result);
		        	} else {
		        		context.previousCallsResults.push(new RPCCallResultNull());
		        	}
		        }
	    	}
	    	// No hay funciones a llamar en la llamada RPC
	    	else {
		        // Llamar a exec.service()
		    	log.debug("Llamando a metodo service del modulo: " + context.rpcCall.getModule());
		        currFunctionSignature = "service()";
	    		String result = exec.service();
	    		context.previousCallsResults.push(result);
	    	}
	    } catch (Throwable th) {
	    	context.previousCallsResults.push(th);
	    }
    } else {
      RPCException ex = new RPCException("El modulo '" + context.rpcCall.getModule() +
                                    "' no esta bien definido, falta la clase ejecutora. Revisa el fichero XML de configuracion");
      context.previousCallsResults.push(ex);
    }
  }

  /**
   * Redirigir a una página después de la ejecución.
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @param context RPCContext
   */
  private void _redirectToPage(final HttpServletRequest request, final HttpServletResponse response,
                               final RPCContext context) throws ServletException {
     log.debug("\r\n\r\nRedirecting... " + context.targetPage + "\r\n\r\n");
     try {
     	 if (context.targetPage.startsWith("http://") || context.targetPage.startsWith("https://") || context.absoluteRedirect) {
     		 response.sendRedirect(context.targetPage);
         } else {
             // Redirigir el forwarding a otro contexto.
             // Si la primera cadena del path comprendida entre las dos primeras barras '/' es el nombre de otro contexto, redirigir el forwarding hacia ese contexto
             if (context.targetPage.startsWith("/") && context.targetPage.indexOf('/', 1) > 1) {
                 String newContextName = context.targetPage.substring(0,context.targetPage.indexOf("/",1));
                 String newTargetPage = context.targetPage.substring(context.targetPage.indexOf("/",1));
                 ServletContext otherContext = this.getServletContext().getContext(newContextName);
                 // ...si no hay otro contexto con ese nombre, la pagina esta en una carpeta de la propia aplicacion
                 boolean ownContext = otherContext == null || otherContext.getContextPath().equals(request.getContextPath());
                 RequestDispatcher rd = ownContext ? request.getRequestDispatcher(context.targetPage)
                		 						   : otherContext.getRequestDispatcher(newTargetPage);
                 if (rd == null) {
                     throw new ServletException("Error al obtener un request dispatcher al contexto " + newContextName);
                 }
                 rd.forward(request, response);
             }
             // ...redirigir al propio contexto
             else {
                 // Usar RequestDispatcher
                 RequestDispatcher rd = request.getRequestDispatcher(context.targetPage);
                 if (rd == null) {
                     throw new ServletException("Error al obtener un request dispatcher al contexto actual");
                 }
                 rd.forward(request, response);
             }                    	 
         }
	} catch (IOException ioEx) {
		throw new ServletException("Error al redirigir a la pagina '" + context.targetPage + "'", ioEx);
	} catch (IllegalStateException illStEx) {
		throw new ServletException("Error al redirigir a la pagina '" + context.targetPage + "'", illStEx);
	} catch (ServletException servEx) {
		throw new ServletException("Error al redirigir a la pagina '" + context.targetPage + "'", servEx);
	} catch (Exception ex) {
		throw new ServletException("Error al redirigir a la pagina '" + context.targetPage + "'", ex);
	}
  }

  /**
   * Generar la respuesta
   * @param response HttpServletResponse
   * @param context RPCContext con el resultado de la llamada
   * @throws ServletException
   */
  private void _returnCallResult(final HttpServletResponse response, final RPCContext context) throws
      ServletException {
    try {
      // La respuesta se genera con el juego de caracteres ISO-8859-1
      StringBuffer sb = new StringBuffer(512);
      
      if (!sb.toString().startsWith("<?xml")) {	  
    	  sb.append("<?xml version='1.0' encoding='ISO-8859-1'?>");
      }

      Object lastCallResult = context.previousCallsResults.isEmpty() ? 
    		  					new RPCCallResultNull() : context.previousCallsResults.peek();
      int lastCallResultType = _obtainMethodCallResultType(lastCallResult);
      String resultStr;
      try {
    	  resultStr = _composeMethodCallResultAsString(lastCallResult,
    		  										   lastCallResultType,
    		  										   context.resultObectsToXMLMapFile);
      } catch (XOMarshallerException xoEx) {
    	  // El objeto no se ha podido pasar a xml: se devuelve la excepcion
    	  lastCallResult = xoEx;
    	  lastCallResultType = 16;
    	  resultStr = StringUtils.encodeXMLEntities(xoEx.toString());
      }
      if (context.includeRPCCallResultWrapperHeader) {
    	  sb.append("<rpcCallResult>");
    	  sb.append("<dataType code='").append(lastCallResultType).append("'>").append(lastCallResult == null ? "null" : lastCallResult.getClass().getName()).append("</dataType>");
    	  sb.append("<returnValue>");      
    	  sb.append(resultStr);
    	  sb.append("</returnValue>");
    	  sb.append("</rpcCallResult>");      
      } else {
    	  sb.append(resultStr);
      }

      log.debug("\r\n\r\n>>>Respuesta devuelta:\r\n\t" + sb.toString());

      if ((response.getContentType() == null) || "".equals(response.getContentType())) {
    	  response.setContentType("text/xml;charset=ISO-8859-1");
      }
      response.setCharacterEncoding("ISO-8859-1");
      response.setLocale(new java.util.Locale("ISO-8859-1"));
      PrintWriter out = response.getWriter();
      out.println(sb.toString());
      out.flush();
      out.close();
    } catch (IOException ioEx) {
        throw new ServletException("Error al devolver el resultado de la llamada", ioEx);
    }
  }
  
  /**
   * Componer una representacion alfanumérica del resultado de la llamada
   * @param lastCallResult Object
   * @param lastCallResultType  int
   * @param resultObjectsToXMLMapFile fichero de mapeo para pasar a xml los objetos complejos
   * @return String
   * @throws XOMarshallerException si el objeto complejo no se puede pasar a xml
   */
  private String _composeMethodCallResultAsString(final Object lastCallResult,
		  										 final int lastCallResultType,
		  										 final String resultObjectsToXMLMapFile) throws XOMarshallerException {
	  if (lastCallResult == null) return "";
	  
	  StringBuffer sb = null;
	  if (lastCallResultType == 14) {
		  sb = new StringBuffer(32);
		  sb.append(DateUtils.getDateFormated((Date) lastCallResult, RPCConstants.DATE_SERIALIZE_FORMAT));
	  }else if (lastCallResultType == 2){
		  // Pasar a xml
		  if(resultObjectsToXMLMapFile!=null){
			  try {
			      String resultXML = XOManager.getXML(resultObjectsToXMLMapFile, lastCallResult);
			      sb = new StringBuffer(resultXML);
			} catch (XOMarshallerException xoEx) {
				log.error("Error al pasar a xml el objeto complejo devuelto por la llamada", xoEx);
				throw xoEx;
			}  
		  }else{
			  log.warn("La llamada a funcion ha devuelto un objeto complejo, pero este no se puede devolver como xml ya que en el contexto no se ha pasado el fichero de mapeo. Establecer la propiedad resultObectsToXMLMapFile en el contexto");
		  }
	  }else{
		  sb = new StringBuffer(StringUtils.encodeXMLEntities(lastCallResult.toString()));
	  }
	  
	  return sb != null ? sb.toString() : "";	  
  }
  
  /**
   * Obtener el codigo de tipo del resultado de la llamada (-1 si el resultado es nulo).
   * @param lastCallResult Object
   * @return int
   */
  private int _obtainMethodCallResultType(final Object lastCallResult) {
	  int lastCallResultType = -1;
      if (lastCallResult != null) {
    	  // Traducir el tipo de los objetos que se devuelven a un codigo de tipo
    	  if ((lastCallResult instanceof java.lang.Exception) || 
    		  (lastCallResult instanceof java.lang.Throwable)) {
    		  lastCallResultType = 16;
    	  }
    	  // VOID
        else if (lastCallResult instanceof java.lang.Void) {
        	lastCallResultType = 0;
        }
        // STRING
         else if (lastCallResult instanceof java.lang.String) {
             lastCallResultType = 3;
         }
         // INTEGER
         else if (lastCallResult instanceof java.lang.Integer) {
        	 lastCallResultType = 4;
      	} 
         // LONG
         else if (lastCallResult instanceof java.lang.Long) {
        	 lastCallResultType = 6;
         }
         // DOUBLE, FLOAT        
         else if (lastCallResult instanceof java.lang.Double) {
        	 lastCallResultType = 8;
         } 
         else if (lastCallResult instanceof java.lang.Float) {
        	 lastCallResultType = 10;
         }
        // DATE 
        else if (lastCallResult instanceof java.util.Date) {
        	lastCallResultType = 14;
        }
        // RPCCallResultNull
        else if (lastCallResult instanceof com.solmevo.r01f.rpcdispatcher.RPCCallResultNull) {
        	lastCallResultType = 1;
         }
        // BOOLEAN        
         else if (lastCallResult instanceof java.lang.Boolean) {
             lastCallResultType = 12;
         } 
        // OTHER -->COMPLEX      
         else {
        	 lastCallResultType = 2;
         }

      } 	  
      
      return lastCallResultType;	  
  }

  /**
   * Llamada RPC junto con el modo en que se ha realizado.
   */
  private class RPCCallWrapper {

	  int rpcCallMethod;
	  RPCCall rpcCall;

	  RPCCallWrapper(final int newCallMethod, final RPCCall newRpcCall) {
		  this.rpcCall = newRpcCall;
		  this.rpcCallMethod = newCallMethod;
	  }
  }

  /**
   * Obtener la llamada RPC en función del tipo de llamada.
   * Se trata de determinar el tipo de llamada RPC.
   * <ul>
   * 	<li>Llamada mediante XML del protocolo XML-RPC.</li>
   * 	<li>Llamada mediante parametros con GET o POST.</li>
   * </ul>
   * @param request HttpServletRequest
   * @return RPCCallWrapper con la llamada RPC y el modo de llamada
   * @throws RPCException
   */
  private RPCCallWrapper _extractRPCCall(final HttpServletRequest request) throws RPCException {
    RPCCall rpcCall = null;
    int callMethod;

    String xmlRPC = request.getParameter("xmlRPC");
    log.debug(">>>>>>>>>>>>>>>>>>> LLAMADA RPC CALL RECIBIDA: " + xmlRPC + "\n\n");
    
    if (xmlRPC != null) {
    	try {
        	// Llamada mediante RPC con XML
	        rpcCall = new RPCCall();
	        rpcCall.loadFromXML(new ByteArrayInputStream(xmlRPC.getBytes(StandardCharsets.ISO_8859_1)));
	        callMethod = 1;
      	} catch (SAXException saxEx) {
      		throw new RPCException ("Error al parsear la llamada RPC XML:\r\n " + saxEx.toString());
      	} 
    }  else {
    	// Llamada mediante HTTP(GET/POST)
    	String modName = request.getParameter("module");
    	String functName = request.getParameter("function");
    	if (modName != null  && functName != null) {
          // Llamada RPC expresada como parametros del HttpServletRequest
          rpcCall = new RPCCall();
          rpcCall.setModule(modName);

          RPCFunction function = new RPCFunction();
          function.setName(functName);
          Map parameters = new HashMap();
          Enumeration en = request.getParameterNames();
          while (en.hasMoreElements()) {
            String currParamName = (String) en.nextElement();
            if (!currParamName.equalsIgnoreCase("module") &&
                !currParamName.equalsIgnoreCase("function") &&
                !currParamName.equalsIgnoreCase("RPCToken") &&
                !currParamName.equals("thread") &&
                currParamName.startsWith("param")) {
              parameters.put(currParamName, request.getParameter(currParamName));
            }
          }
          // Obtener, del Map, los parametros que empiecen por "param" y cojerlos en orden
          if (parameters.size() > 0) {
            for (int i = 1; i <= parameters.size(); i++) {
              String currParamName = "param" + i;
              if (parameters.keySet().contains(currParamName)) {
                // DATATYPES[3] = String
                function.putParameter(new RPCParameter(currParamName, RPCConstants.DATATYPES[3],
                    (String) parameters.get(currParamName)));
              }
            }
          }
          rpcCall.addFunction(function);

          callMethod = 2;
        }
    	else if (modName != null) {
    		// Llamada a la ejecucion del modulo sin definicion de funcion
    		rpcCall = new RPCCall();
    		rpcCall.setModule(modName);
    		callMethod=3;
    	}    	
    	else {
          // El modulo por defecto
          rpcCall = new RPCCall();
          rpcCall.setModule(rpcDispatcherConfig.getDefaultExecutorModuleName());
          callMethod = 4;
        }
    }

    return new RPCCallWrapper(callMethod, rpcCall);
  }

  /**
   * Obtener los datos del protocolo (exterior al protocolo XML-RPC).
   * Todos estos parametros estan entre los parametros del request.
   * @param request HttpServletRequest
   * @param invokeMethod modo en que se ha realizado la llamada RPC
   * @return Map con los parametros de contexto o null si no hay ninguno
   */
  private Map _getProtocolData(final HttpServletRequest request, final int invokeMethod) {
    Map outMap = new HashMap();
    if (request.getParameterNames() != null) {
      String currParamName = null;

      switch (invokeMethod) {
          // LLAMADA RPC MEDIANTE XML (EL PARAMETRO 'xmlRPC')
          case 1:
            Enumeration en = request.getParameterNames();
            while (en.hasMoreElements()) {
                currParamName = (String) en.nextElement();
                if (currParamName.equals("xmlRPCProtocolData")) {
                    String protocolData = request.getParameter(currParamName);
                    if (protocolData != null && protocolData.length() > 0) {
                        Map data = new XMap(request.getParameter(currParamName));
                        if (data != null) {
                            outMap.putAll(data);
                        }
                    }
                    continue;
                } else if (!currParamName.equals("RPCToken") && !currParamName.equals("xmlRPC") && !currParamName.equals("thread")) {
                    outMap.put(currParamName, request.getParameter(currParamName));
                }
            }

            break;
          // LLAMADA RPC MEDIANTE FUNCIONES (EL PARAMETRO 'function')
          case 2:
            en = request.getParameterNames();
            while (en.hasMoreElements()) {
                currParamName = (String) en.nextElement();
                if (!currParamName.equals("RPCToken") &&
                    !currParamName.equals("thread") &&
                    !currParamName.equals("module") &&
                    !currParamName.equals("function") &&
                    !currParamName.startsWith("param")) {
                    outMap.put(currParamName, request.getParameter(currParamName));
                }
            }

            break;
          // LLAMADA RPC MEDIANTE MODULOS SIN FUNCIONES (CON EL PARAMETRO 'module' PERO SIN 'function')
          case 3:
            en = request.getParameterNames();
            while (en.hasMoreElements()) {
                currParamName = (String) en.nextElement();
                if (!currParamName.equals("RPCToken") &&
                    !currParamName.equals("thread") &&
                    !currParamName.equals("module")) {
                    outMap.put(currParamName, request.getParameter(currParamName));
                }
            }
            break;
          // LLAMADA RPC AL EJECUTOR POR DEFECTO (SIN MODULO NI FUNCIÓN)
          case 4: 
            en = request.getParameterNames();
            while (en.hasMoreElements()) {
                currParamName = (String) en.nextElement();
                if (!currParamName.equals("RPCToken") &&
                    !currParamName.equals("thread")) {
                    outMap.put(currParamName, request.getParameter(currParamName));
                }
            }
            break;    
          default:
            break;
      }
    }
    if (outMap.size() == 0) return null;
    return outMap;
  }
    
  /**
   * Imprimir, como tablas HTML, el contenido de la llamada RPC.
   * @param response HttpServletResponse
   * @param currRPC RPCCall una llamada rpc
   * @throws IOException
   */
  private void _printRPCDebugInfoAsHtml(final HttpServletResponse response, final RPCCall currRPC) throws IOException {
    PrintWriter out = response.getWriter();
    response.setContentType("text/xml;ISO-8859-1");
    response.setCharacterEncoding("ISO-8859-1");

    if (currRPC == null) {
      out.println("<table border='1'>\r\n");
      out.println("\t<tr>\r\n");
      out.println("\t\t<td>Documento XML Nulo</td>\r\n");
      out.println("\t</tr>\r\n");
      out.println("</table>\r\n");
    } else {
      out.println("<table border='1'>\r\n");
      out.println("<tr>\r\n");
      out.println("\t<td colspan='2'>Datos de la llamada RPC</td>\r\n");
      out.println("</tr>\r\n");
      out.println("<tr>\r\n");
      out.println("\t<td>Modulo:</td><td>" + currRPC.getModule() + "</td>\r\n");
      out.println("</tr>\r\n");
      out.println("<tr>\r\n");
      out.println("\t<td colspan='2'>Funciones</td>\r\n");
      out.println("</tr>\r\n");
      if (currRPC.getFunctions() != null) {
        Iterator it = currRPC.getFunctions().iterator();
        while (it.hasNext()) {
          out.println("<tr>\r\n");
          out.println("\t<td colspan='2'>" + it.next() + "</td>\r\n");
          out.println("</tr>\r\n");
        }
      }
      out.println("</table>\r\n");
    }
    out.println("<table border='1'>\r\n");
    out.println("<tr><td>XML de la llamada</td></tr>\r\n");
    out.println("<tr><td></td></tr>\r\n");
    out.println("</table>\r\n");
    out.close();
  }
}
