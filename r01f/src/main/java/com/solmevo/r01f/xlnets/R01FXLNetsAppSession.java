package com.solmevo.r01f.xlnets;

import org.w3c.dom.Element;

/**
 * Sesion de aplicacion de XLNets: el elemento de subtipo n38sesion de un documento n38.
 * Sin sesion (no hay elemento o no tiene el parametro uidsesion) getUIDSession devuelve null.
 */
public class R01FXLNetsAppSession {
	protected final Element _sesion;

	public R01FXLNetsAppSession(final Element root) {
		_sesion = R01FXLNetsElems.first(root,"n38sesion");
	}
	protected String param(final String id) {
		return R01FXLNetsElems.value(_sesion,id);
	}
	public String getUIDSession() {
		return param("uidsesion");
	}
	public String getDNI() {
		return param("dni");
	}
	public String getHomePage() {
		return param("homepage");
	}
	public String getIdioma() {
		return param("idioma");
	}
	public String getIp() {
		return param("ip");
	}
	public String getLogin() {
		return param("login");
	}
	public String getPersona() {
		return param("persona");
	}
	public String getPuesto() {
		return param("puesto");
	}
	public String getLoginApp() {
		return param("loginapp");
	}
	public String getOrganizacion() {
		return param("organizacion");
	}
	/** OIDs de los perfiles de la sesion (un valor por perfil), o null */
	public String[] getPerfiles() {
		return R01FXLNetsElems.values(_sesion,"perfiles");
	}
	@Override
	public String toString() {
		return "uidsesion=" + getUIDSession() + " login=" + getLogin() + " persona=" + getPersona();
	}
}
