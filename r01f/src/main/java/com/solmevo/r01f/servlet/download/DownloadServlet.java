package com.solmevo.r01f.servlet.download;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet de descarga: el contenido lo proporciona un DownloadContentReader configurado
 * en las properties de la aplicacion (appCode) e identificado por el parametro readerID.
 * 
 * <servlet-name>download</servlet-name>
 * <servlet-class>com.solmevo.r01f.servlet.download.DownloadServlet</servlet-class>
 * <init-param>
 *  <description>Codigo de aplicacion en el cual estan los datos de configuracion</description>
 *  <param-name>appCode</param-name>
 *  <param-value>wedi</param-value>
 * </init-param>
 * 
 * 
 * <servlet-mapping>
 *   <servlet-name>download</servlet-name>
 *   <url-pattern>/monoServlet/download</url-pattern>
 * </servlet-mapping>
 */
public class DownloadServlet
     extends HttpServlet {
/////////////////////////////////////////////////////////////////////////////////////////
//  ATTRIBUTES
///////////////////////////////////////////////////////////////////////////////////////// 
	/**
	 * El logger
	 */
	private static final Logger log = LoggerFactory.getLogger(DownloadServlet.class);

	private static final long serialVersionUID = -1348150074328115216L;
	
	private static final String APPCODE = "appCode";
	private static final String READERID = "readerID";
	    		
    private ServletConfig _config = null;
    
/////////////////////////////////////////////////////////////////////////////////////////
//	INIT METHODS
/////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Se guarda la configuración del servlet
     * @param config la configuración
     * @throws ServletException si falla la inicialización
     */
    @Override
	public void init(final ServletConfig config) throws ServletException {
        super.init(config);
        _config = config;
    }
/////////////////////////////////////////////////////////////////////////////////////////
//	SERVICE
/////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Escribe en la respuesta el contenido obtenido del reader configurado
     * @param request la petición
     * @param response la respuesta
     * @throws ServletException si falta configuración o falla la lectura/escritura
     */
    @Override
	public void service(final HttpServletRequest request,
                        final HttpServletResponse response) throws ServletException {
    	log.debug("\n\n\n\n>>>>>>>>>>DownloadServlet.................");
    	String appCode = _config.getInitParameter(APPCODE);
    	String readerID = null;
    	DownloadContentReader contentReader = null;
    	try {
    		if (appCode == null && request.getParameter(APPCODE) != null) {
    			appCode = request.getParameter(APPCODE);
    		}
    		readerID = request.getParameter(READERID);
    		
    		if (appCode == null) {
    		    throw new ServletException(this.getClass().getName() + ": Configuration error: Either the appCode request parameter is left or it's not configured in the web.xml file");
    	    } else if (readerID == null) {
    		    throw new ServletException(this.getClass().getName() + ": Configuration error: The readerID parameter is missing");
    		} else if (readerID.indexOf('\'') >= 0) {
    		    throw new ServletException(this.getClass().getName() + ": The readerID parameter is not valid");
    		}

	        if (contentReader == null) {
	            // Sus parametros extra van cargados con el codigo de Aplicacion
		        contentReader = _getContentReaderInstance(appCode,
		    	                                          readerID);
	        }
            Map parameterMap = new HashMap();
        
            String currParamName = null;
            String currParamValue = null;
		    Enumeration en = request.getParameterNames();
		    while (en.hasMoreElements()) {
			    currParamName = (String) en.nextElement();
                currParamValue = request.getParameterValues(currParamName)[0];
                parameterMap.put(currParamName, currParamValue);
		    }
            contentReader.setRequestParams(parameterMap);

            String resourceName = contentReader.getResourceName();
	    	log.debug(">>>>Descargando fichero: " + resourceName + "\n\n\n");

		    response.setHeader("Content-Disposition",
	                           "attachment;" + "name=\"" + resourceName + "\";" + "filename=\"" + resourceName + "\"");
		    ServletOutputStream out = response.getOutputStream();
		    try (InputStream in = contentReader.getBinaryStream()) {
		    
		    final byte b[] = new byte[24* 0x400];	// Buffer de 24K
		    int readed = -1;
		    while ((readed = in.read(b)) > 0) {
	            out.write (b,0,readed);
	        }
		    }
	    } catch (IOException ioEx) {
            throw new ServletException("Error while reading from the content or while writing to the output\n" + ioEx.getMessage());
	    }
    }
    
    /**
     * @param appCode code of the application
     * @param readerID identificación del lector
     * @return Devuelve un bean del tipo especificado en el fichero de configuración
     * @throws ServletException si no existe la clase, no se tiene acceso o no se puede instanciar
     */
    private DownloadContentReader _getContentReaderInstance(final String appCode,
    														final String readerID) throws ServletException {

    	try {
    		DownloadContentReader reader = null;
    	    //  Obtener la clase correspondiente al fichero de caracteristicas
		    String readerClassName = XMLProperties.getString(appCode,"downloadServlet/readers/reader[@id='" + readerID + "']/class");

	    	Properties readerProperties = XMLProperties.getProperties(appCode, "downloadServlet/readers/reader[@id='" + readerID + "']/config");
	        if (readerProperties == null) {
	    		readerProperties = new Properties();
		    }
	    	readerProperties.setProperty(APPCODE, appCode);
		    if (readerClassName == null) {
	            throw new ServletException("DownloadServlet configuration error: downloadServlet/readers/reader[@id='" + readerID + "']/class not found in " + appCode + ".properties file");
	    	}

		    log.debug(">>> Instanciando clase reader del contenido: '" + readerClassName + "'");
		    ClassLoader cl = Thread.currentThread().getContextClassLoader();
		    Class readerClass = cl.loadClass(readerClassName);
		    reader = (DownloadContentReader) readerClass.newInstance();
	    	reader.setConfig(readerProperties);
	    	
		    return reader;
	    } catch (ClassNotFoundException cnfEx) {
	        throw new ServletException("ClassNotFoundException in DownloadServlet: " + cnfEx.toString(),
	                                        		 cnfEx);
	    } catch (IllegalAccessException illAccEx) {
	        throw new ServletException("IllegalAccessException in DownloadServlet: " + illAccEx.toString(),
	                                        		 illAccEx);
	    } catch (InstantiationException instEx) {
	        throw new ServletException("InstantiationException in DownloadServlet: " + instEx.toString(),
	                                        		 instEx);
	    }
    }
}
