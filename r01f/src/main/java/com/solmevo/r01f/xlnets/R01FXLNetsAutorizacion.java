package com.solmevo.r01f.xlnets;

import com.solmevo.r01f.util.StringBilingue;

import org.w3c.dom.Element;

/**
 * Autorizacion de un item de seguridad: parametros cn, descripcion, acciones (un valor por accion) y perfil.
 */
public class R01FXLNetsAutorizacion {
	private final Element _auth;

	public R01FXLNetsAutorizacion(final Element auth) {
		_auth = auth;
	}
	public String getCN() {
		return R01FXLNetsElems.value(_auth,"cn");
	}
	public StringBilingue getDescripcion() {
		return R01FXLNetsElems.bilingue(_auth,"descripcion");
	}
	public String[] getAcciones() {
		return R01FXLNetsElems.values(_auth,"acciones");
	}
	/** OID del perfil al que se concede la autorizacion */
	public String getPerfil() {
		return R01FXLNetsElems.value(_auth,"perfil");
	}
}
