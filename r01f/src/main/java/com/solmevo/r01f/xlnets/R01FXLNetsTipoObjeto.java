package com.solmevo.r01f.xlnets;

import org.w3c.dom.Element;

/**
 * Respuesta sobre un tipo de objeto: el item de subtipo n38itemseguridad del documento, y sus
 * instancias, los elementos hijos del item de subtipo n38instancia.
 */
public class R01FXLNetsTipoObjeto
     extends R01FXLNetsFuncion {

	private final R01FXLNetsItemSeguridad[] _instances;

	public R01FXLNetsTipoObjeto(final Element root) {
		super(root);
		_instances = getItemSeguridad() != null ? getItemSeguridad().getItems("n38instancia") : null;
	}
	/** null si no hay instancias */
	public R01FXLNetsItemSeguridad[] getInstances() {
		return _instances;
	}
}
