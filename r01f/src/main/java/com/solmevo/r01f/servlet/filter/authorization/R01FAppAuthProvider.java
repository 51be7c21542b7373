/*
 * Acts as an authorization provider that builds a user's auth context from an application session
 * and then resolves which configured resources a target grants. getContext reads appCode from the
 * "appProvider" provider's init params and opens a session through N38APISesion. It then copies
 * the session's fields into a user context, an attribute map and a profile map. authorize depends
 * on the "appCode" attribute that getContext stores. For each resource of the target, it either
 * queries N38API for the item's security data or, when the context's override flag is set, takes
 * the resource straight from configuration. _obtainItemAuths links each item's authorizations to
 * the context's profiles. redirectToLogin does nothing.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.file.ResourcesLoader;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xlnets.R01FXLNetsAppSession;
import com.solmevo.r01f.xlnets.R01FXLNetsAutorizacion;
import com.solmevo.r01f.xlnets.R01FXLNetsFuncion;
import com.solmevo.r01f.xlnets.R01FXLNetsItemSeguridad;
import com.solmevo.r01f.xlnets.R01FXLNetsTipoObjeto;

import jakarta.servlet.ServletResponse;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import n38a.exe.N38APISesion;

import n38c.exe.N38API;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class R01FAppAuthProvider
  extends R01FBaseAuthProvider {
/////////////////////////////////////////////////////////////////////////////////////////
//  ATTRIBUTES
///////////////////////////////////////////////////////////////////////////////////////// 
	/**
	 * El logger
	 */
	private static final Logger log = LoggerFactory.getLogger(R01FAppAuthProvider.class);
	
/////////////////////////////////////////////////////////////////////////////////////////
//  IMPLMEMENTATION
///////////////////////////////////////////////////////////////////////////////////////// 
	@Override
	public R01FAuthCtx getContext(final R01FAuthCfg authCfg) {
		try {
			// If authCfg has no "appProvider" provider, getProvider yields null, so the resulting
			// exception lands in the catch below, and the method returns null.
			String appCode = authCfg.getProvider("appProvider").getInitParams().getProperty("appCode");
			if (StringUtils.isEmptyString(appCode)) return null;
			
			Document appSesion = new N38APISesion().n38APISesionCrearApp(appCode);
			R01FXLNetsAppSession session = new R01FXLNetsAppSession(appSesion.getDocumentElement());
			// A session with no UID gives no context at all, rather than an anonymous user.
			if (session.getUIDSession()==null) return null;
			
			// 1.- Creamos la información del usuario
			Map<String,String> userAttrs = new HashMap<String,String>();
			userAttrs.put("DNI",session.getDNI());
			userAttrs.put("HomePage",session.getHomePage());
			userAttrs.put("idioma",session.getIdioma());
			userAttrs.put("IP",session.getIp());
			userAttrs.put("login",session.getLogin());
			userAttrs.put("persona",session.getPersona());
			userAttrs.put("puesto",session.getPuesto());
			userAttrs.put("loginApp",session.getLoginApp());
			
			// The organization node is built from the session's organization, with the fixed
			// string "ORGNODE" in both of the next two arguments.
			R01FOrgNodeCtx entidad = new R01FOrgNodeCtx(session.getOrganizacion(),"ORGNODE","ORGNODE",null);
			R01FUserCtx user = new R01FUserCtx(session.getUIDSession(),session.getPersona(),userAttrs,entidad);
			
			// 2.- Crear el contexto de autorizacion
			Map<String,String> authAttrs = new HashMap<String,String>();
			authAttrs.put("appCode", appCode);
			authAttrs.put("provider","appProvider");
			
			// profiles stays null when the session reports no profiles. Each profile name is the
			// map key and also fills all three constructor arguments, so a session with profiles
			// {"A","B"} gives two entries, A and B.
			Map<String,R01FProfileCtx> profiles = null;
			String[] sessionProfiles = session.getPerfiles();
			if (sessionProfiles != null && sessionProfiles.length > 0) {
				profiles = new HashMap<String,R01FProfileCtx>();
				for (int i=0;i<sessionProfiles.length;i++) 
					profiles.put(sessionProfiles[i],new R01FProfileCtx(sessionProfiles[i],sessionProfiles[i],sessionProfiles[i]));
			}
			
			return new R01FAuthCtx(false,user,authAttrs,new Date(),profiles);
		} catch (Exception ex) {
			// Only the message is logged, and the caller gets null. A configuration error and a
			// session failure therefore look the same to callers.
			log.error("Error desconocido!!: {}",ex.getMessage());
			
			return null;
		}
	}
	@Override
	public void redirectToLogin(final ServletResponse res, 
			 					final String returnURL) {
		// do nothing
	}
	@Override
	public R01FTargetCtx authorize(final R01FAuthCtx authCtx,
								   final R01FTargetCfg targetCfg) {
		// A null result means nothing was evaluated. It differs from a target context whose
		// resource map is null.
		if (targetCfg == null || targetCfg.resources == null || targetCfg.resources.isEmpty() || authCtx == null) return null;
		
		// This attribute is the one getContext puts into authAttrs. A context built elsewhere
		// without it is never authorized.
		String appCode = authCtx.getAttribute("appCode");
		if (StringUtils.isEmptyString(appCode)) return null;
		
		R01FTargetCfg.ResourceCfg currResCfg = null;
		Map<String,R01FResourceCtx> authorizedResources = null;
		R01FResourceCtx resourceCtx = null;
		try {
			Iterator it = targetCfg.resources.values().iterator();
			while (it.hasNext()) {
				currResCfg = (R01FTargetCfg.ResourceCfg)it.next();
				// Without override, a new N38APISesion and N38API are created for every resource
				// in the loop. So a target with three resources opens three app sessions.
				if (!authCtx.override) {
					N38APISesion miAPISesion = new N38APISesion();
					N38API miN38API = new N38API(miAPISesion.n38APISesionCrearApp(appCode));
					Document doc = null;

					// Resources whose type is neither "function" nor "object" add nothing.
					// resourceCtx still holds the previous resource, so the debug line at the end
					// of the loop logs that earlier OID again.
					if (currResCfg.getType().equals("function")) {
						doc = miN38API.n38ItemObtenerAutorizacion(currResCfg.getOID());
						R01FXLNetsFuncion func = new R01FXLNetsFuncion(doc.getDocumentElement());
						R01FXLNetsItemSeguridad itemSeg = func.getItemSeguridad();
						resourceCtx = new R01FResourceCtx(itemSeg.getUID(),
														  itemSeg.getDescripcion().es,itemSeg.getDescripcion().eu,
														  itemSeg.getTipo(),itemSeg.getSubTipo(),
														  this._obtainItemAuths(authCtx,itemSeg));
						if (authorizedResources == null) authorizedResources = new HashMap<String,R01FResourceCtx>();
						// The map is keyed by OID, so a later resource with the same OID replaces
						// an earlier one.
						authorizedResources.put(resourceCtx.getOID(),resourceCtx);
					}
					else if (currResCfg.getType().equals("object")) {
						// An object type brings its own item plus its instances. Every instance is
						// stored as a separate resource that carries the type's UID as its parent.
						doc = miN38API.n38ItemSeguridad(currResCfg.getOID());
						R01FXLNetsTipoObjeto tipoObj = new R01FXLNetsTipoObjeto(doc.getDocumentElement());
						R01FXLNetsItemSeguridad itemSeg = tipoObj.getItemSeguridad();
						resourceCtx = new R01FResourceCtx(itemSeg.getUID(),
														  itemSeg.getDescripcion().es,itemSeg.getDescripcion().eu,
														  itemSeg.getTipo(),itemSeg.getSubTipo(),
														  this._obtainItemAuths(authCtx,itemSeg));
						if (authorizedResources == null) authorizedResources = new HashMap<String,R01FResourceCtx>();
						authorizedResources.put(resourceCtx.getOID(),resourceCtx);
						if (tipoObj.getInstances() != null && tipoObj.getInstances().length > 0) {
							for (int i=0;i<tipoObj.getInstances().length;i++) {
								itemSeg = tipoObj.getInstances()[i];
								resourceCtx = new R01FResourceCtx(itemSeg.getUID(),
																  tipoObj.getItemSeguridad().getUID(),
																  itemSeg.getDescripcion().es,itemSeg.getDescripcion().eu,
																  itemSeg.getTipo(),itemSeg.getSubTipo(),
																  this._obtainItemAuths(authCtx,itemSeg));
								if (authorizedResources == null) authorizedResources = new HashMap<String,R01FResourceCtx>();
								authorizedResources.put(resourceCtx.getOID(),resourceCtx);
							}
						}
					}
				}
				else {
					// Se autorizan todos los recursos
					if (currResCfg.getType().equals("function")) {
						 resourceCtx = new R01FResourceCtx(currResCfg.oid,
								  						   currResCfg.name.getEs(),currResCfg.name.getEu(),
								  						   currResCfg.type,
								  						   null,
								  						   null);
						if (authorizedResources == null) authorizedResources = new HashMap<String,R01FResourceCtx>();
						authorizedResources.put(resourceCtx.getOID(),resourceCtx);
					}
					else if (currResCfg.getType().equals("object")) {
						resourceCtx = new R01FResourceCtx(currResCfg.oid,
								  						   currResCfg.name.getEs(),currResCfg.name.getEu(),
								  						   currResCfg.type,
								  						   null,
								  						   null);
						if (authorizedResources == null) authorizedResources = new HashMap<String,R01FResourceCtx>();
						authorizedResources.put(resourceCtx.getOID(),resourceCtx);
					}
				}
                
				if (resourceCtx != null) log.debug("Nuevo recurso: {}",resourceCtx.getOID());
			}
		} 
		catch (Exception saxEx) {
            log.error("Error al parsear el documento xml de informacion de xlnets: {}",saxEx.getMessage());
            saxEx.printStackTrace();
            return null;
		}
		
		if (authorizedResources == null)
			log.debug("authorize: NINGUN RECURSO AUTORIZADO");
		else	
			log.debug("authorize: total recursos autorizados: {}",authorizedResources.size());
		
		// authorizedResources is still null here when no resource matched either type.
		return new R01FTargetCtx(targetCfg,authorizedResources);
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  PRIVATE METHODS
///////////////////////////////////////////////////////////////////////////////////////// 
    private Map<String,R01FResourceAuthorization> _obtainItemAuths(final R01FAuthCtx authCtx,
							    								   final R01FXLNetsItemSeguridad itemSeg) {
    	// This stays null when the item has no authorizations, so the resource gets a null map
    	// rather than an empty one.
    	Map<String,R01FResourceAuthorization> outAuths = null;
    	
    	R01FXLNetsAutorizacion[] auths = itemSeg.getAutorizaciones();
    	R01FResourceAuthorization currAuth = null;
    	if (auths != null && auths.length > 0) {
    		outAuths = new HashMap<String,R01FResourceAuthorization>(auths.length);
    		for (int i=0;i<auths.length;i++) {
    			// The authorization's profile is resolved against the profiles getContext placed
    			// in authCtx. That ties the security data to the session's profile names.
    			currAuth = new R01FResourceAuthorization(auths[i].getCN(),
									                     auths[i].getDescripcion().es,auths[i].getDescripcion().eu,
									                     auths[i].getAcciones(),
									                     authCtx.getProfile(auths[i].getPerfil()));
	  		    outAuths.put(currAuth.getOID(),currAuth);
    		}
	  		return outAuths;
    	} else {
    		return outAuths;
    	}
    }
    private Document _loadXMLFile(final String fileName) 
    		throws ParserConfigurationException, IOException, SAXException {
	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	// Sin resolucion de entidades externas
	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	// Together with the two entity features above, this stops the parser from loading any external
	// DTD.
	factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	DocumentBuilder builder = factory.newDocumentBuilder();
	// The file is opened through ResourcesLoader, so fileName is resolved as a resource rather
	// than a plain file path.
	return builder.parse(ResourcesLoader.getResourceFileAsStream(fileName));
    }
}
