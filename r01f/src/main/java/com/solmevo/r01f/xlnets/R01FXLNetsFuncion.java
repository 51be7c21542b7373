package com.solmevo.r01f.xlnets;

import org.w3c.dom.Element;

/**
 * Respuesta sobre una funcion: el elemento de subtipo n38itemseguridad del documento.
 */
public class R01FXLNetsFuncion {
	private final R01FXLNetsItemSeguridad _item;

	public R01FXLNetsFuncion(final Element root) {
		Element item = R01FXLNetsElems.first(root,"n38itemseguridad");
		_item = item != null ? new R01FXLNetsItemSeguridad(item) : null;
	}
	/** null si el documento no trae el item */
	public R01FXLNetsItemSeguridad getItemSeguridad() {
		return _item;
	}
}
