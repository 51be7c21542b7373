package com.solmevo.r01f.xlnets;

import org.w3c.dom.Element;

/**
 * Sesion de usuario de XLNets: la de aplicacion mas el grupo y la unidad organizativa.
 */
public class R01FXLNetsSession
     extends R01FXLNetsAppSession {

	public R01FXLNetsSession(final Element root) {
		super(root);
	}
	public String getGrupo() {
		return param("grupo");
	}
	public String getUnidad() {
		return param("unidad");
	}
}
