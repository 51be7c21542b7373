/*
 * Answers the authorization provider's two questions against the XLNets service through N38API,
 * which is built from the inherited request field this.req. getContext turns the current XLNets
 * session into an R01FAuthCtx holding user attributes, an organization chain and profiles keyed by
 * name. authorize walks every configured resource of an R01FTargetCfg and builds an R01FTargetCtx
 * from R01FResourceCtx entries. When the context's override flag is false it queries XLNets per
 * resource; otherwise it copies the configured data. Both methods log failures and return null
 * rather than throwing.
 */
package com.solmevo.r01f.servlet.filter.authorization;

import com.solmevo.r01f.xlnets.R01FXLNetsAutorizacion;
import com.solmevo.r01f.xlnets.R01FXLNetsFuncion;
import com.solmevo.r01f.xlnets.R01FXLNetsItemSeguridad;
import com.solmevo.r01f.xlnets.R01FXLNetsSession;
import com.solmevo.r01f.xlnets.R01FXLNetsTipoObjeto;

import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.beans.ConstructorProperties;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import n38c.exe.N38API;

import org.apache.xpath.CachedXPathAPI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 *  Context Provider de autorizaciones.
 *
 */
public class R01FXLNetsAuthProvider
extends R01FBaseAuthProvider {
	
	private static final Logger log = LoggerFactory.getLogger(R01FXLNetsAuthProvider.class);
	
	//=====================================================================================================================
	// ATTRIBUTES
	//===================================================================================================================== 
	CachedXPathAPI _XPathAPI=new CachedXPathAPI();
	 
    /**
     * Selects the text of the first valor of the displayname parameter on the n38persona element
     * in the n38ItemObtenerPersonas result.
     */
    private static final String DISPLAYNAME = "/n38/elementos[@tipo='n38ItemObtenerPersonas']/elemento[@subtipo='n38persona']/parametro[@id='displayname']/valor[1]/text()";
        
	//=====================================================================================================================
	// IMPLEMENTATION
	//===================================================================================================================== 
	/**
	 * Devuelve el contexto de autenticación.
	 * 
	 * 
	 * @param authCfg características de la autenticación a leer.
	 * @return contexto de autenticación
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public R01FAuthCtx getContext(R01FAuthCfg authCfg) {
		// Any exception here, including a request that is not an HttpServletRequest, is logged and
		// turned into a null context.
		try{	
                        Map profiles = null;
                        N38API miN38API = new N38API((HttpServletRequest) this.req);
                        Document docItemSesion = miN38API.n38ItemSesion();
                        R01FXLNetsSession session = new R01FXLNetsSession(docItemSesion.getDocumentElement());
                        log.debug("R01FXLNetsAuthProvider getContext(R01FAuthCtx) -->> docItemSesion:"+docItemSesion+" R01FXLNetsSession:"+session+" Path:"+ ((HttpServletRequest) this.req).getContextPath()+"\n Cookie-->>" +((HttpServletRequest) this.req).getHeader("Cookie"));
                        // A session with no UID has no authenticated user, so no context is built.
                        if (session.getUIDSession()==null) return null;               
			Map userAttrs = new HashMap();
			userAttrs.put("DNI",session.getDNI());
			userAttrs.put("HomePage",session.getHomePage());
			userAttrs.put("idioma",session.getIdioma());
			userAttrs.put("IP",session.getIp());
			userAttrs.put("login",session.getLogin());
			userAttrs.put("persona",session.getPersona());
			userAttrs.put("puesto",session.getPuesto());
                        userAttrs.put("loginApp",session.getLoginApp());
                        // The person is looked up by "uid=" plus the session's persona value, and
                        // that document supplies displayName.
                        Document item = miN38API.n38ItemObtenerPersonas("uid="+session.getPersona());
                        if(item != null){
                            Node elem = _XPathAPI.selectSingleNode(item, DISPLAYNAME);
                            // When either the person document or the XPath node is missing,
                            // displayName is set to "unknown" so the key is always present.
                            if(elem!=null)userAttrs.put("displayName",elem.getNodeValue());else userAttrs.put("displayName","unknown");
                        } else userAttrs.put("displayName","unknown");
			// Builds a three-level chain from organization to group to unit with fixed labels;
			// each node gets the previous one as its parent, and the user context receives the top
			// node, entidad.
			R01FOrgNodeCtx entidad = new R01FOrgNodeCtx(session.getOrganizacion(),"EJIE","EJIE",null);
			R01FOrgNodeCtx dpto = new R01FOrgNodeCtx(session.getGrupo(),"Proyectos","Proyectos",entidad);
			R01FOrgNodeCtx uo = new R01FOrgNodeCtx(session.getUnidad(),"DOMA","DOMA",dpto);
			R01FUserCtx user = new R01FUserCtx(session.getUIDSession(),session.getPersona(),userAttrs,entidad);
			Map authAttrs = new HashMap();
			authAttrs.put("provider","fileProvider");
			String[] sessionProfiles = session.getPerfiles();
			// profiles stays null when the session has no profiles. Each profile name serves as
			// its key and all three constructor values, so a duplicate name collapses into one
			// entry.
			if (sessionProfiles != null && sessionProfiles.length > 0){
				profiles = new HashMap();
				for(int i=0;i < sessionProfiles.length;i++){
					profiles.put(sessionProfiles[i],new R01FProfileCtx(sessionProfiles[i],sessionProfiles[i],sessionProfiles[i]));
				}	
			}
			return new R01FAuthCtx(false,user,authAttrs,new Date(),profiles);
                        
		}catch (Exception ex) {
                    log.error("Error desconocido!!: "+ex.getMessage());
                    ex.printStackTrace();
                    return null;
		}
	}
	
	@Override
	public void redirectToLogin(ServletResponse res, String returnURL) {
            try{
                ((HttpServletResponse) res).sendRedirect(returnURL);
            }catch(IOException ioEx){
                ioEx.printStackTrace();
                log.warn("No se ha podido redirigir a la pagina de login");
            }
	}
	/**
	 * Autoriza el acceso al objeto objective de entre los configurados
	 * en targetCfg
	 * 
	 * @param authCtx característiscas de autorización a evaluar
	 * @param targetCfg	 
	 * @return contexto de acceso al objetivo
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public R01FTargetCtx authorize(R01FAuthCtx authCtx,R01FTargetCfg targetCfg) {
		// Precondition: a target with at least one resource. Otherwise null is returned and no
		// XLNets call is made.
		if (targetCfg == null || targetCfg.resources == null || targetCfg.resources.size() == 0){
                    log.error(" ************************ El objet R01FTargetCfg es Nulo o no tiene recursos. *********************************");
		    return null;
		}
		R01FTargetCfg.ResourceCfg currResCfg = null;
		R01FTargetCtx targetCtx = null;
		Map authorizedResources = null;
		R01FResourceCtx resourceCtx = null;
                // A missing auth context also yields null, because targetCtx is still null at this
                // point.
                if (authCtx ==null){
                    log.error(" ************************ El objet R01FAuthCtx es Nulo. *********************************");
                    return targetCtx;
                }                
		try {
			// Results go into authorizedResources keyed by resource OID, so a later entry with the
			// same OID replaces an earlier one. The map is created lazily and stays null if no
			// resource produces an entry.
			for (Iterator it = targetCfg.resources.values().iterator();it.hasNext();){
				currResCfg = (R01FTargetCfg.ResourceCfg) it.next();
				// With override false, every resource is resolved against XLNets together with its
				// authorizations. With override true, the configured OID, name and type are copied
				// and no authorizations are attached.
				if (authCtx.override == false){
					N38API miN38API = new N38API((HttpServletRequest) this.req);
					Document doc = null;
					// Only the types "function" and "object" produce entries; any other type adds
					// nothing. A null type throws NullPointerException, which the catch below
					// turns into a null result.
					if (currResCfg.getType().equals("function")){
						doc = miN38API.n38ItemObtenerAutorizacion(currResCfg.getOID());
						R01FXLNetsFuncion func = new R01FXLNetsFuncion(doc.getDocumentElement());
						R01FXLNetsItemSeguridad itemSeg = func.getItemSeguridad();
						resourceCtx = new R01FResourceCtx(itemSeg.getUID(),
											   itemSeg.getDescripcion().es,itemSeg.getDescripcion().eu,
                                                                                           itemSeg.getTipo(),itemSeg.getSubTipo(),
                                                                                           _obtainItemAuths(authCtx,itemSeg));
                                                if (authorizedResources == null){
                                                    authorizedResources = new HashMap();
                                                }
                                                authorizedResources.put(resourceCtx.getOID(),resourceCtx);							   
					}else if (currResCfg.getType().equals("object")){
						// An object resource is fetched with n38ItemSeguridad, which gives the
						// object type plus its instances.
						doc = miN38API.n38ItemSeguridad(currResCfg.getOID());
						R01FXLNetsTipoObjeto tipoObj = new R01FXLNetsTipoObjeto(doc.getDocumentElement());
						R01FXLNetsItemSeguridad itemSeg =  tipoObj.getItemSeguridad();
						resourceCtx = new R01FResourceCtx(itemSeg.getUID(),
											   itemSeg.getDescripcion().es,itemSeg.getDescripcion().eu,
                                                                                           itemSeg.getTipo(),itemSeg.getSubTipo(),
                                                                                           _obtainItemAuths(authCtx,itemSeg));
                                                if (authorizedResources == null){
                                                    authorizedResources = new HashMap();
                                                }		
						authorizedResources.put(resourceCtx.getOID(),resourceCtx);
						// Each instance is added as its own entry, with the parent object type's
						// UID as the second argument. For example, a type with two instances adds
						// three entries in total.
						if (tipoObj.getInstances() != null && tipoObj.getInstances().length >0){
							for (int i=0;i < tipoObj.getInstances().length;i++){
								itemSeg = tipoObj.getInstances()[i];
								resourceCtx = new R01FResourceCtx(itemSeg.getUID(),tipoObj.getItemSeguridad().getUID(),
												   itemSeg.getDescripcion().es,itemSeg.getDescripcion().eu,
                                                                                                   itemSeg.getTipo(),itemSeg.getSubTipo(),
                                                                                                   _obtainItemAuths(authCtx,itemSeg));
                                                                if (authorizedResources == null){
                                                                    authorizedResources = new HashMap();
                                                                }        
                                                                authorizedResources.put(resourceCtx.getOID(),resourceCtx);
							} 
						}
					}
				}else{
                                    // The configured name must be non-null here, since getEs and
                                    // getEu are called on it; a null name ends in the catch and a
                                    // null result.
                                    if (currResCfg.getType().equals("function")){
                                        resourceCtx = new R01FResourceCtx(currResCfg.oid,
                                                                                                                                   currResCfg.name.getEs(),currResCfg.name.getEu(),
                                                                                                                                   currResCfg.type,null,null);
                                        if (authorizedResources == null){
                                                authorizedResources = new HashMap();
                                        }                                        
                                        authorizedResources.put(resourceCtx.getOID(),resourceCtx);
                                    }else if (currResCfg.getType().equals("object")){
                                        resourceCtx = new R01FResourceCtx(currResCfg.oid,
                                                                                                                                   currResCfg.name.getEs(),currResCfg.name.getEu(),
                                                                                                                                   currResCfg.type,null,null);
                                        if (authorizedResources == null){
                                                authorizedResources = new HashMap();
                                        }                                         
                                        authorizedResources.put(resourceCtx.getOID(),resourceCtx);
                                    }
				}
				// resourceCtx keeps its previous value when a resource's type matches neither
				// branch, so this line can log the earlier resource again.
				if (resourceCtx != null) log.debug("Nuevo recurso: "+resourceCtx.getOID());
			}
		}catch(Exception saxEx){
                    log.error("Error al parsear el documento xml de informacion de xlnets: "+saxEx.getMessage());
                    saxEx.printStackTrace();
                    return null;
		}
		// authorizedResources can be null here when no resource had a matching type.
		targetCtx = new R01FTargetCtx(targetCfg,authorizedResources);
		return targetCtx;
	}
	/**
	 * Turns each XLNets authorization on an item into an R01FResourceAuthorization keyed by its
	 * getOID(). The profile is resolved through authCtx.getProfile with the authorization's
	 * perfil. The method returns null instead of an empty map when the item has no authorizations.
	 */
	private Map _obtainItemAuths(R01FAuthCtx authCtx,R01FXLNetsItemSeguridad itemSeg){
	  Map outAuths = null;
	  R01FXLNetsAutorizacion auths[] = itemSeg.getAutorizaciones();
	  R01FResourceAuthorization currAuth = null;
	  if (auths != null && auths.length > 0){
	  	outAuths = new HashMap(auths.length);
		for (int i=0;i < auths.length;i++){
			currAuth = new R01FResourceAuthorization(auths[i].getCN(),auths[i].getDescripcion().es,auths[i].getDescripcion().eu,auths[i].getAcciones(),
					 authCtx.getProfile(auths[i].getPerfil()));
			outAuths.put(currAuth.getOID(),currAuth);
		}
	  }
	  return outAuths;
	}		
	/**
	 * Parses an XML file from disk with external general and parameter entities turned off.
	 * Parser, I/O and SAX errors propagate to the caller.
	 */
	private Document _loadXMLFile(String fileName) 
	throws javax.xml.parsers.ParserConfigurationException,java.io.IOException,org.xml.sax.SAXException {
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    // No resolver entidades externas
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    DocumentBuilder builder = factory.newDocumentBuilder();
	    return builder.parse(new File(fileName));
	}

	/**
	 * Keeps the CachedXPathAPI created by the field initializer.
	 */
	public R01FXLNetsAuthProvider() {}

	/**
	 * Tells bean tooling that the single constructor argument maps to the "_XPathAPI" property.
	 */
	@ConstructorProperties("_XPathAPI")
	public R01FXLNetsAuthProvider(CachedXPathAPI _XPathAPI) {
		this._XPathAPI = _XPathAPI;
	}
}
