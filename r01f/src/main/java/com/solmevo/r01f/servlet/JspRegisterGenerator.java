package com.solmevo.r01f.servlet;

import com.solmevo.r01f.file.DirectoryExtractor;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase para generar los tags <servlet> y <servlet-mapping> del web.xml que se generan para cada
 * una de las páginas JSP que se encuentran bajo el directorio raíz de los JSPs
 */
public class JspRegisterGenerator {
	
	private static final Logger log = LoggerFactory.getLogger(JspRegisterGenerator.class); 
	
	private static String _fileSeparator = System.getProperty("file.separator");
	
	/**
	 * Obtiene los tags a añadir al web.xml para registrar los jsps que se encuentran en el directorio 
	 * jspDocRoot y en sus subdirectorios
	 * @param jspDocRoot
	 * @param webAppRoot
	 * @param webAppRootRelativeJspDocRoot
	 * @return las definiciones de los servlets y los mapeos en un string
	 */
	public String generateJspRegisterTagsAsString(final String jspDocRoot,final String webAppRoot,
												  final String webAppRootRelativeJspDocRoot) {
		Map tagsMap = _generateJspRegisterTags(jspDocRoot,
														   webAppRoot,
														   webAppRootRelativeJspDocRoot);
		
		StringBuffer sb = new StringBuffer("");
		if (tagsMap != null) {
			// servlet definitions
			if (tagsMap.get("servletDefs") != null) {
				Iterator it = ((Map)tagsMap.get("servletDefs")).values().iterator();
				while (it.hasNext()) {
					sb.append((String)it.next());
				}
			}
			// mappings
			if (tagsMap.get("servletMappings") != null) {
				Iterator it = ((Map)tagsMap.get("servletMappings")).values().iterator();
				while (it.hasNext()) {
					sb.append((String)it.next());
				}
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * Obtiene los tags a añadir al web.xml para registrar los jsps que se encuentran en el directorio 
	 * jspDocRoot y en sus subdirectorios
	 * @param jspDocRoot			ruta absoluta del directorio donde se encuentran los jsps
	 * @param webAppRoot			ruta absoluta del directorio Raíz de la aplicación (p.ej. /webapp)
	 * @param webAppRootRelativeJspDocRoot
	 * @return un Map con dos elementos:
	 * 			<servletDefs, Map de "contextoRelativoJSP" -> servletDefTag>
	 *  		<servletMappings, Map de "contextoRelativoJSP" -> servletMappingtag>
	 *  
	 */
	public Map generateJspRegisterTags(final String jspDocRoot,final String webAppRoot,
								   	   final String webAppRootRelativeJspDocRoot) {
		return _generateJspRegisterTags(jspDocRoot,
										webAppRoot,
										webAppRootRelativeJspDocRoot);
	}
	
	
	private Map _generateJspRegisterTags(String jspDocRoot,String webAppRoot,String webAppRelativeJspDocRoot) {
		Map outMap = new HashMap();
		
		//definiciones de servlet
		Map servletDefs = new HashMap();
		Map servletMappings = new HashMap();
		outMap.put("servletDefs",servletDefs);
		outMap.put("servletMappings",servletMappings);
		
		
		// 1.- Normalizar
		jspDocRoot = _rTrimFinalFileSeparator(jspDocRoot);
		webAppRoot = _rTrimFinalFileSeparator(webAppRoot);
		webAppRelativeJspDocRoot = _trimFinalFileSeparator(webAppRelativeJspDocRoot);
		
		log.debug("Raiz de los documentos JSP: "+jspDocRoot);
		log.debug("Raiz del WEBAPP: "+webAppRoot);
		log.debug("Raiz relativa al WEBAPP de los JSP: "+webAppRelativeJspDocRoot);
		
		
		// 2.- Obtener los jsp que estén bajo el directorio raíz de los JSPs
		FileFilter jspFilter = new FileFilter() {
								   @Override
								   public boolean accept(File file) {
									   return file.getName().endsWith(".jsp");
								   }
							   };
		DirectoryExtractor dw = new DirectoryExtractor(jspDocRoot);
		Collection files = dw.getFilesAndDirectories(jspFilter);
		
		if (files == null || files.isEmpty()) return outMap;
		
		
		// 3.- Por cada uno de los jsps, componer el tag a añadir al web.xml
		Iterator it = files.iterator();
		while (it.hasNext()) {
				File currJspFile = (File)it.next();
				
				currJspFile.getName().trim();
				
				// Obtener el nombre del servlet y la ruta al jsp relativa al WEBAPP que irán en los tags <servlet-name> y <jsp-file>/<url-pattern>
				String currJspServletName           = _getServletName(currJspFile,webAppRoot,webAppRelativeJspDocRoot);
				String currJspWebAppRelativePath    = _fileSeparator + _getRelativeJspPath(currJspFile,webAppRoot,webAppRelativeJspDocRoot,true);
				String currJspContextRelativePath   = _getRelativeJspPath(currJspFile,webAppRoot,webAppRelativeJspDocRoot,false);
				
				// 1) Definición
				StringBuffer sbServletDef = new StringBuffer(""); 
				sbServletDef.append("<servlet>\r\n");
				sbServletDef.append("	<servlet-name>" + (currJspServletName) + "</servlet-name>\r\n");
				sbServletDef.append("	<jsp-file>" + currJspWebAppRelativePath.replace(_fileSeparator,"/") + "</jsp-file>\r\n");
				sbServletDef.append("</servlet>\r\n");
				servletDefs.put(currJspContextRelativePath,sbServletDef.toString());
				
				// 2) Mapeo
				StringBuffer sbServletMapping = new StringBuffer(""); 
				sbServletMapping.append("<servlet-mapping>\r\n");
				sbServletMapping.append("	<servlet-name>" + (currJspServletName) + "</servlet-name>\r\n");
				sbServletMapping.append("	<url-pattern>" + ("/" + currJspContextRelativePath).replace(_fileSeparator,"/") + "</url-pattern>\r\n");
				sbServletMapping.append("</servlet-mapping>\r\n");
				servletMappings.put(currJspContextRelativePath,sbServletMapping.toString());

		}
		
		return outMap;
	}
	
	   private String _getRelativeJspPath(File file,String webAppRoot,String webAppRelativeJspDocRoot,boolean webAppRelative) {
			// Lanzar un tokenizador de paths
			String jspRelativePath = "";
			if (webAppRelative) {
				jspRelativePath = webAppRelativeJspDocRoot + _fileSeparator;
			}
			
			StringTokenizer st = new StringTokenizer(file.getAbsolutePath(),_fileSeparator);
			
			// Ignorar todo el path hasta que sea igual al del servlet 
			// [anular el path absoluto del jsp hasta alcanzar el contexto correspondiente]
			String currPath = file.getAbsolutePath().startsWith(_fileSeparator) ? _fileSeparator : "";	// en UNIX la ruta empieza por /
			while (st.hasMoreTokens()) {
				currPath += st.nextToken() + _fileSeparator;
				// NOTA .-
				//	En Windows C:\\Archivosprogramas\\xxx\\yyy\\WEB-INF\\jsp\\sss
				//	En UNIX /opt/develop/iris/yyy/webapp//WEB-INF/jsp/sss
				// OJO !!!!!!!!!!
				if (currPath.equals(webAppRoot + _fileSeparator + webAppRelativeJspDocRoot + _fileSeparator)) break;
			} 
			
			// Componer la ruta a partir del path restante
			while (st.hasMoreTokens()) {
				String currToken = st.nextToken();
				if (currToken.endsWith(".jsp")) {
					jspRelativePath += currToken;
				} else {
					jspRelativePath += currToken + _fileSeparator;
				}
			}
			
			return jspRelativePath;
	   }

	   private String _getServletName(File file,String webAppRoot,String webAppRelativeJspDocRoot) {
			// Lanzar un tokenizador de paths
			String servletName = "";
			
			StringTokenizer st = new StringTokenizer(file.getAbsolutePath(),_fileSeparator);
			
			// Ignorar todo el path hasta que sea igual al del servlet 
			// [anular el path absoluto del jsp hasta alcanzar el contexto correspondiente]
			String currPath = file.getAbsolutePath().startsWith(_fileSeparator) ? _fileSeparator : "";	// en UNIX la ruta empieza por /
			while (st.hasMoreTokens()) {
				currPath += st.nextToken() + _fileSeparator;
				// NOTA .-
				//	En Windows C:\\Archivosprogramas\\xxx\\yyy\\WEB-INF\\jsp\\sss
				//	En UNIX /opt/develop/iris/yyy/webapp//WEB-INF/jsp/sss
				// OJO !!!!!!!!!!
				if (currPath.equals(webAppRoot + _fileSeparator + webAppRelativeJspDocRoot + _fileSeparator)) break;
			} 
			
			// Componer el nombre del servlet a partir del path restante
			while (st.hasMoreTokens()) {
				String currToken = st.nextToken();
				if (currToken.endsWith(".jsp")) {
					int currToken_length = currToken.length();
					servletName += currToken.substring(0,currToken_length-4);		// eliminando ".jsp"
				} else {
					servletName += currToken + "/";					// el nombre del directorio, seguido de "/"
				}
			}
			
			return servletName;
	   }
	   
		private String _trimFinalFileSeparator (String path) {
			String trimmedPath = path;
			trimmedPath = _rTrimFinalFileSeparator(trimmedPath);
			trimmedPath = _lTrimFinalFileSeparator(trimmedPath);
			return trimmedPath;
		}
		private String _rTrimFinalFileSeparator (String path) {
			// Eliminar el path separator final en el path (si lo tuviera) de la url
			String trimmedPath = path.trim();
			if (!trimmedPath.endsWith(_fileSeparator)) return trimmedPath;

			int pos = trimmedPath.lastIndexOf(_fileSeparator);
			return trimmedPath.substring(0,pos);
		}
		private String _lTrimFinalFileSeparator (String path) {
			// Eliminar el path separator inicial en el path (si lo tuviera) de la url
			String trimmedPath = path.trim();
			if (!trimmedPath.startsWith(_fileSeparator)) return trimmedPath;

			int pos = trimmedPath.indexOf(_fileSeparator);
			return trimmedPath.substring(pos+1);
		}
	   
	   /**
	    * TEST!
	    * @param argv
	    */
	   public static void main(String argv[]) {
			try {
				JspRegisterGenerator jspReg = new JspRegisterGenerator();
				
				log.debug(jspReg.generateJspRegisterTagsAsString("d:\\ejie\\aplic\\p85\\html\\",		// en jspDoc.root
																 "d:\\ejie\\aplic\\p85\\",			// en WEBAPP root
																 "\\html\\"));						// WEBAPP relative jspDoc.root
				
			} catch (Throwable t) {
				log.debug(t.toString());
				t.printStackTrace(System.out);
			}
			System.exit(0);
	   }
}
