/*
 * Authorization provider that reads everything from XML files in the directory named by the
 * xmlsDir property, so init must have supplied properties before any call. getContext parses the
 * session file into user attributes, an organization chain and a profile map. authorize loads one
 * file per configured resource and turns its security items and their authorizations into resource
 * contexts, linking each authorization to a profile of the given user context. Failures are caught
 * and returned as null, which the filter treats as not authenticated or forbidden. redirectToLogin
 * writes a fixed HTML page.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.file.ResourcesLoader;
import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.xlnets.R01FXLNetsAutorizacion;
import com.solmevo.r01f.xlnets.R01FXLNetsFuncion;
import com.solmevo.r01f.xlnets.R01FXLNetsItemSeguridad;
import com.solmevo.r01f.xlnets.R01FXLNetsSession;
import com.solmevo.r01f.xlnets.R01FXLNetsTipoObjeto;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class R01FFileAuthProvider extends R01FBaseAuthProvider {

	public R01FFileAuthProvider() {
	}
	public R01FFileAuthProvider(HttpServletRequest theReq) {
		super(theReq);
	}
	//-------------------------------------------------------------------------------------------------------------
	@Override
	public R01FAuthCtx getContext(R01FAuthCfg authCfg) {
		
		try {		
			// The path is a plain concatenation of xmlsDir and sessionFileName, so xmlsDir needs
			// its trailing separator; if props was never set, the resulting exception is caught
			// below and null is returned.
			Document doc = _loadXMLFile(props.getProperty("xmlsDir") + props.getProperty("sessionFileName"));
			R01FXLNetsSession session = new R01FXLNetsSession(doc.getDocumentElement());
			
			//-- Atributos del usuario             
			Map userAttrs = new HashMap();
			userAttrs.put("DNI",session.getDNI());
			userAttrs.put("HomePage",session.getHomePage());
			userAttrs.put("idioma",session.getIdioma());
			userAttrs.put("IP",session.getIp());
			userAttrs.put("login",session.getLogin());
			userAttrs.put("persona",session.getPersona());
			userAttrs.put("puesto",session.getPuesto());
			userAttrs.put("loginApp",session.getLoginApp());

			userAttrs.put("grupo",session.getOrganizacion());
			userAttrs.put("unidad",session.getUnidad());
			
			//-- Organización del usuario	    
			R01FOrgNodeCtx entidad = new R01FOrgNodeCtx(session.getOrganizacion(),"EJIE","EJIE",null);
			R01FOrgNodeCtx dpto = new R01FOrgNodeCtx(session.getGrupo(),"Proyectos","Proyectos",entidad);
			@SuppressWarnings("unused")
			R01FOrgNodeCtx unidad = new R01FOrgNodeCtx(session.getUnidad(),"DOMA","DOMA",dpto);
	
			//-- El usuario
			R01FUserCtx user = new R01FUserCtx(session.getUIDSession(),session.getPersona(),userAttrs,entidad);	
		
			//-- Atributos de la autorización
			Map authAttrs = new HashMap();
			authAttrs.put("provider","fileProvider");
			
			//-- Obtener los perfiles del usuario de la estructura XML establecida en el fichero xmlDir/sessionFileName
			Map profiles = null;
			// Profiles are keyed by name, each using that name for all three fields. Duplicate
			// names collapse to one entry, and a session with no profiles yields a null map rather
			// than an empty one.
			String[] sessionProfiles = session.getPerfiles();
			if (sessionProfiles != null && sessionProfiles.length > 0) {
				profiles = new HashMap();
				for (int i=0; i<sessionProfiles.length; i++)
					profiles.put(sessionProfiles[i],new R01FProfileCtx(sessionProfiles[i],sessionProfiles[i],sessionProfiles[i]));			
			}				
			return new R01FAuthCtx(false,user,authAttrs,new Date(),profiles);		
		} catch (Exception ex) {			
			ex.printStackTrace(System.out);
			R01FLog.to("r01f.auth").severe("Error desconocido!!: " + ex.getMessage());		    
			return null;
		}			
	}
	//------------------------------------------------------------------------------------------------------------
	@Override
	public void redirectToLogin(ServletResponse res, String returnURL) {
		// Writes a fixed HTML page instead of sending a redirect. returnURL does not appear in it,
		// and closing the writer commits the response before the filter returns.
		try {	
			PrintWriter out = res.getWriter();
			out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
			out.println("<HTML>");
			out.println("  <HEAD><TITLE>R01FFileAuthProvider: Login redirect</TITLE></HEAD>");
			out.println("  <BODY>");
			out.println("<h1>R01FFileAuthProvider: Página de login</h1>");
			out.println("  </BODY>");
			out.println("</HTML>");
			out.flush();
			out.close();
		} catch(IOException ioEx) {
			ioEx.printStackTrace(System.out);
			R01FLog.to("r01f.auth").warning("No se ha podido redirigir a la pagina de login");
		}				
	}	   
	//------------------------------------------------------------------------------------------------------------
	@Override
	public R01FTargetCtx authorize(R01FAuthCtx authCtx,R01FTargetCfg targetCfg) {		
		// A missing target or resource map yields null, which the filter answers with 403.
		if (targetCfg == null || targetCfg.resources == null) return null;
		R01FTargetCfg.ResourceCfg currResCfg = null;
		R01FTargetCtx targetCtx = null;
		Map authorizedResources = null;
		R01FResourceCtx resourceCtx = null;
		try {
			//-- Recorrer los recursos configurados para el target
			for(Iterator it=targetCfg.resources.values().iterator(); it.hasNext();) {				
				currResCfg = (R01FTargetCfg.ResourceCfg)it.next();
				R01FLog.to("r01f.auth").info("\r\n\r\n--->Recurso: " + currResCfg.getOID());
			
				//-- Cargar el fichero xml correspondiente al resourceCfg actual
				Document doc = null;
				// Each resource is described by its own file, named after its OID with .xml
				// appended, in xmlsDir.
				doc = _loadXMLFile(props.getProperty("xmlsDir") + currResCfg.getOID() + ".xml");
				
				//-- Rellenar el contexto de autorización con los accesos definidos en dicho fichero 
				//	(pueden ser en relación con funciones o con objetos)	
				if (currResCfg.getType().equals("function")) {
					R01FXLNetsFuncion func = new R01FXLNetsFuncion(doc.getDocumentElement());
					R01FXLNetsItemSeguridad itemSeg = func.getItemSeguridad();
					resourceCtx = new R01FResourceCtx(itemSeg.getUID(),
													  itemSeg.getDescripcion().es,itemSeg.getDescripcion().eu,
													  itemSeg.getTipo(),itemSeg.getSubTipo(),_obtainItemAuths(authCtx,itemSeg));
					if (authorizedResources == null) 
						authorizedResources = new HashMap();
					// Entries are keyed by resource OID, so two resources with the same OID keep
					// only the last one.
					authorizedResources.put(resourceCtx.getOID(),resourceCtx);
				} else if (currResCfg.getType().equals("object")) {
					R01FXLNetsTipoObjeto tipoObj = new R01FXLNetsTipoObjeto(doc.getDocumentElement());	
					R01FXLNetsItemSeguridad itemSeg = tipoObj.getItemSeguridad();
					resourceCtx = new R01FResourceCtx(itemSeg.getUID(),itemSeg.getDescripcion().es,itemSeg.getDescripcion().eu,
												      itemSeg.getTipo(),itemSeg.getSubTipo(),_obtainItemAuths(authCtx,itemSeg));
					if (authorizedResources == null) 
						authorizedResources = new HashMap();
					authorizedResources.put(resourceCtx.getOID(),resourceCtx);					
					
					//-- Cargar las autorizaciones para las instancias del objeto
					if (tipoObj.getInstances() != null && tipoObj.getInstances().length > 0) {
						for(int i=0;i<tipoObj.getInstances().length;i++) {
							itemSeg = tipoObj.getInstances()[i];							
							R01FLog.to("r01f.auth").info("Creando Recurso tipo Instancia:" + itemSeg.getUID());
							resourceCtx = new R01FResourceCtx(itemSeg.getUID(),tipoObj.getItemSeguridad().getUID(),
														      itemSeg.getDescripcion().es,itemSeg.getDescripcion().eu,
														      itemSeg.getTipo(),itemSeg.getSubTipo(),_obtainItemAuths(authCtx,itemSeg));
							if (authorizedResources == null) 
								authorizedResources = new HashMap();
							authorizedResources.put(resourceCtx.getOID(),resourceCtx);													
						}
					}				
				}
				if (resourceCtx != null) R01FLog.to("r01f.auth").info("Nuevo recurso: " + resourceCtx.getOID());
			}
		} catch(ParserConfigurationException pcEx) {
			// A failure while reading any one resource discards all resources gathered so far; the
			// null return makes the filter deny access.
			R01FLog.to("r01f.auth").severe("Error en la configuracion del parser xml: " + pcEx.getMessage());
			pcEx.printStackTrace(System.out);
			return null;						
		} catch(SAXException saxEx) {
			R01FLog.to("r01f.auth").severe("Error al parsear el documento xml de informacion de xlnets: " + saxEx.getMessage());
			saxEx.printStackTrace(System.out);		
			return null;
		} catch(Exception ioEx) {
			ioEx.printStackTrace(System.out);
			R01FLog.to("r01f.auth").severe("Error de IO al intentar acceder al fichero con la informacion xlnets: " + ioEx.getMessage());
			return null;		
		}		
		// authorizedResources is still null when no function or object resource was found, which
		// the filter also treats as access denied.
		targetCtx = new R01FTargetCtx(targetCfg,authorizedResources);
		return targetCtx;
	}
	/**
	 * Maps each authorization of the item by its OID, attaching the profile that authCtx returns
	 * for the authorization's profile name; returns null when the item has no authorizations.
	 */
	private Map _obtainItemAuths(R01FAuthCtx authCtx, R01FXLNetsItemSeguridad itemSeg) {		
		Map outAuths = null;
		R01FXLNetsAutorizacion[] auths = itemSeg.getAutorizaciones();
		R01FResourceAuthorization currAuth = null;
		if (auths != null && auths.length > 0) {
			outAuths = new HashMap(auths.length);
			for(int i=0;i<auths.length;i++) {	
				currAuth = new R01FResourceAuthorization(auths[i].getCN(),auths[i].getDescripcion().es,auths[i].getDescripcion().eu,auths[i].getAcciones(),authCtx.getProfile(auths[i].getPerfil()));	
				outAuths.put(currAuth.getOID(),currAuth);
			}
		}	
		return outAuths;
	}
	/**
	 * A new factory and builder are created on every call, so parsing keeps no state shared
	 * between calls.
	 */
	private Document _loadXMLFile(String fileName) throws ParserConfigurationException, IOException, SAXException {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
		// No resolver entidades externas
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();  
		// The file name is resolved through ResourcesLoader; IO and parse errors propagate to the
		// callers, which turn them into null.
		return builder.parse(ResourcesLoader.getResourceFileAsFile(fileName));
	} 
}
