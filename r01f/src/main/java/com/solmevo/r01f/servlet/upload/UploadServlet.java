/*
 * Receives a multipart/form-data upload and hands its parts to a PartDigester that is chosen by
 * digesterID and configured from the application's properties. Query parameters are read first.
 * The body is then streamed part by part through MultipartParser. Form fields either set appCode,
 * digesterID or the password, or are passed to the digester. Each non-empty file is checked
 * against the digester's allowed mime types and the password before digestFilePart. After the
 * body, the last file goes through processDigester and finalizeDigester, and the response is a
 * redirect to the digester's target page or a fixed confirmation page.
 */
package com.solmevo.r01f.servlet.upload;

import com.solmevo.r01f.servlet.RequestUtils;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadServlet
  extends HttpServlet {
	
	private static final long serialVersionUID = 4596904234068517501L;

	private static final Logger log = LoggerFactory.getLogger(UploadServlet.class);
	
	/**
	 * Parameter names shared by query parameters, form fields and init parameters. Field names are
	 * compared ignoring case, so "APPCODE" also sets appCode.
	 */
	private static final String DIGESTERID 		= "digesterID";
	private static final String APPCODE 		= "appCode";
	private static final String PASSWORD 		= "passwd";
	
	/**
	 * Kept from init so that each request can read the appCode, digesterID and passwd init
	 * parameters.
	 */
	private ServletConfig _config = null;
	
	
	
	public void init(final ServletConfig config) throws ServletException {
		super.init(config);
		_config = config;
	}

	public void service(final HttpServletRequest request,
					     final HttpServletResponse response) 
	 throws ServletException {
		
		log.debug("\n\n\n\n>>>>>>>>>>UploadServlet.................");
		
		// The init parameter is only a default: an appCode query parameter or form field replaces
		// it, and the last one read wins.
		String appCode = _config.getInitParameter(APPCODE);
		String partDigesterID = null;

		String passwd = null;
		
		PartDigester partDigester = null;
		try{
			// A request with query parameters but no digesterID is rejected. A request with none
			// goes on, and the ID may then come from a form field or the init parameter.
			if (!StringUtils.isEmptyString(request.getParameter(DIGESTERID))){
				partDigesterID = request.getParameter(DIGESTERID);
			}else{
				if (!request.getParameterMap().isEmpty())
					throw new ServletException("UploadServlet configuration error: No se ha recibido el parametro " + DIGESTERID);
			}

			@SuppressWarnings("unchecked") Enumeration<String> paramNames = request.getParameterNames();
			while (paramNames.hasMoreElements()){
				String currParam = paramNames.nextElement();
				ParamPart paramPart = new ParamPart(currParam,request.getParameter(currParam));
				
		        if (!(paramPart.getName().equalsIgnoreCase(APPCODE) || paramPart.getName().equalsIgnoreCase(DIGESTERID))){
					log.debug(new StringBuilder( ">>> Recibido Parametro en la url ").append("'").append(paramPart.getName()).append("'").append(": ").append("'").append(paramPart.getStringValue()).append("'").toString());
					// The digester is built with the appCode known at this point of the
					// enumeration. An appCode enumerated later changes the size limit and mime
					// lookups, but not this instance's configuration.
					if (partDigester == null) partDigester = _getPartDigesterInstance(appCode,partDigesterID);
					partDigester.digestParamPart(paramPart);
	        	}else if (paramPart.getName().equalsIgnoreCase(APPCODE)){
					appCode = paramPart.getStringValue();
				}
		    }
			
			
			
			
			// The default is 1024*1024 = 1,048,576 bytes. It limits the whole body, not only the
			// file, because MultipartParser compares it with the content length. With an appCode,
			// uploadServlet/maxFileSize replaces it.
			int maxFileSize = 1024 * 1024;
			if (appCode != null){
				maxFileSize = XMLProperties.getInt(appCode,"uploadServlet/maxFileSize");
			}
			MultipartParser parser = new MultipartParser(request, maxFileSize);
			Part currPart = null;
			FilePart filePart = null;
			String fileName = null;
			String mimeType = null;
			
			
			
			// readNextPart discards anything left unread of the previous part, so a file must be
			// consumed inside digestFilePart.
			while ((currPart = parser.readNextPart()) != null) {
				if (currPart.isParam()) {
					ParamPart paramPart = (ParamPart) currPart;
					if (paramPart.getName().equalsIgnoreCase(APPCODE)){
						appCode = paramPart.getStringValue();
					}else if (paramPart.getName().equalsIgnoreCase(DIGESTERID)){
						partDigesterID = paramPart.getStringValue();
					}else if (paramPart.getName().equalsIgnoreCase(PASSWORD)){
						passwd = paramPart.getStringValue();					
					}else{
						log.debug(new StringBuilder( ">>> Recibido Parametro en la url ").append("'").append(paramPart.getName()).append("'").append(": ").append("'").append(paramPart.getStringValue()).append("'").toString());
						// Without a digesterID so far, the init parameter is used. Once the
						// digester exists, later digesterID fields no longer change it.
						if (StringUtils.isEmptyString(partDigesterID)){
							partDigesterID = _config.getInitParameter(DIGESTERID);
						}					
						if (partDigester == null) partDigester = _getPartDigesterInstance(appCode,partDigesterID);
						partDigester.digestParamPart(paramPart);
					}

				} else if (currPart.isFile() || currPart.getName().equalsIgnoreCase("file")) {
					FilePart currFilePart = (FilePart) currPart;
					// An empty file input gives a null name. It becomes "", and the part is then
					// skipped without any check.
					String currFileName = (currFilePart.getFileName() == null ? "" : currFilePart.getFileName());
					mimeType = (currFilePart.getContentType() == null ? "" : currFilePart.getContentType());
					
					log.debug(new StringBuilder(">>> Recibido Fichero tipo ").append("'").append(mimeType).append("'").append(": ").append("'").append(currFileName).append("'").toString());
					
					if (!StringUtils.isEmptyString(currFileName)){
						// Only the last non-empty file is kept for the calls after the loop; each
						// file is still digested here as it arrives.
						filePart = currFilePart;
						fileName = currFileName;
						// The list is looked up with the digesterID known at this moment. Matching
						// is exact and case-sensitive, and a missing type is compared as "":
						// "image/PNG" fails against "image/png". With no list configured, every
						// type passes.
						List allowedMimeTypes = XMLProperties.getPropertyList(appCode,"uploadServlet/digesters/digester[@id='"+partDigesterID+"']/allowedMimeTypes/mimeType");
						if (allowedMimeTypes != null){
							boolean mimeTypeAllowed = false;
							for (Iterator mimeTypeIterator = allowedMimeTypes.iterator(); mimeTypeIterator.hasNext(); ){
								if (((String) mimeTypeIterator.next()).equals(mimeType)){
									mimeTypeAllowed = true;
									break;
								}
							}
							if (!mimeTypeAllowed)
								throw new ServletException("El mime-type: " + mimeType + " NO esta permitido. Revisa la configuracion del digester");
						}else{
							log.debug(">>NO se hace comprobacion del mime-type ya que no se ha configurado en el digester!");
						}
						
						if (StringUtils.isEmptyString(partDigesterID)){
							partDigesterID = _config.getInitParameter(DIGESTERID);
						}					
						if (partDigester == null) partDigester = _getPartDigesterInstance(appCode,partDigesterID);
						// The password field comes before the file: a file is not digested without it
						if (!StringUtils.isEmptyString(_config.getInitParameter(PASSWORD)) && !_config.getInitParameter(PASSWORD).equals(passwd))
							throw new ServletException("UploadServlet security error: La clave de acceso no es válida.");
						partDigester.digestFilePart(filePart);
				      }
				}else{
					log.debug(">>> Part NO reconocida. No es un parametro ni un fichero!!!!");
				}
			}

			
			// The password is checked again because a passwd field after the file can change it.
			// On a mismatch the digester is still finalized before the error is raised.
			if (!StringUtils.isEmptyString(fileName)){			
				// A missing or empty passwd init parameter turns the check off.
				if (StringUtils.isEmptyString(_config.getInitParameter(PASSWORD)) || _config.getInitParameter(PASSWORD).equals(passwd)){
					if (partDigester == null) partDigester = _getPartDigesterInstance(appCode,partDigesterID);
					partDigester.processDigester(filePart);
					partDigester.finalizeDigester(filePart);
				}else{
					partDigester.finalizeDigester(filePart);
					throw new ServletException("UploadServlet security error: La clave de acceso no es válida.");
				}
			}
			
			// With no digester (e.g. a body with no fields or files) or a null target page, the
			// fixed confirmation page is written instead of a redirect.
			if (partDigester != null && partDigester.getTargetPage() != null){
				log.debug(new StringBuilder("después de subir el fichero, redirigir a la página ").append(partDigester.getTargetPage()).toString());
				RequestUtils.redirect(_config,request,response,partDigester.getTargetPage());
			}else{
				log.debug("NO se ha suministrado página a la que redirigir después de subir el fichero");
				ServletOutputStream out = response.getOutputStream();
				out.println("<html><body><h1 style='text-align:center'>TransferenciaCorrecta</h1></body></html>");
				out.flush();
				out.close();
			}
			
			log.debug("<<<<<<<<<<UploadServlet.................\n\n\n\n");
		} catch (IOException ioEx) {
			throw new ServletException(ioEx);
		} catch (PartDigesterException partDigEx) {
			throw new ServletException(partDigEx);
		}
	}
	
	/**
	 * Each call builds a new instance. service keeps it in a local variable, so digester state
	 * such as a received OID lasts for one request only.
	 */
	private PartDigester _getPartDigesterInstance(final String appCode,final String partDigesterID)
     throws ServletException, PartDigesterException {
				
			
		if (appCode == null){
			throw new ServletException("UploadServlet configuration error: No se puede obtener la configuracion ya que no se ha especificado la propiedad " + APPCODE + " en el fichero web.xml o no se ha recibido el parametro de la request " + APPCODE);
		}
		if (partDigesterID == null){
			throw new ServletException("UploadServlet configuration error: No se ha recibido el parametro " + DIGESTERID);		
		}
		try {
			PartDigester partDigester = null;
			
			String partDigesterClassName = null;
			partDigesterClassName = XMLProperties.getString(appCode,"uploadServlet/digesters/digester[@id='"+partDigesterID+"']/class");
			Properties partDigesterProperties = XMLProperties.getProperties(appCode,"uploadServlet/digesters/digester[@id='"+partDigesterID+"']/config");
			if (partDigesterProperties == null){
				partDigesterProperties = new Properties();
			}

			// appCode is always written into the config, replacing any configured value;
			// DataBaseDigester reads it to find its connection.
			partDigesterProperties.setProperty("appCode",appCode);
			
			if (partDigesterClassName == null){
				throw new ServletException("UploadServlet configuration error: uploadServlet/digesters/digester[@id='"+partDigesterID+"']/class not found in " + appCode + ".properties file");
			}
			log.debug(new StringBuilder(">>> Instanciando clase digester de los parts: ").append("'").append(partDigesterClassName).append("'").toString());
			// The context class loader lets the class come from the web application. newInstance
			// needs a public no-argument constructor, and the digester only receives its config
			// afterwards, through setConfig.
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			Class<?> partDigesterClass = cl.loadClass(partDigesterClassName);
			partDigester = (PartDigester) partDigesterClass.newInstance();
			partDigester.setConfig(partDigesterProperties);					
			return partDigester;
			
		} catch (ClassNotFoundException cnfEx) {
			throw new ServletException(new StringBuilder("ClassNotFoundException in UploadServlet: ").append(cnfEx.toString()).toString(),cnfEx);
		} catch (IllegalAccessException illAccEx) {
			throw new ServletException(new StringBuilder("IllegalAccessException in UploadServlet: ").append(illAccEx.toString()).toString(),illAccEx);
		} catch (InstantiationException instEx) {
			throw new ServletException(new StringBuilder("InstantiationException in UploadServlet: ").append(instEx.toString()).toString(),instEx);						
		}
	}
}
