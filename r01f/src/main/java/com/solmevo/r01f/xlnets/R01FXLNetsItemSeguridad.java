package com.solmevo.r01f.xlnets;

import com.solmevo.r01f.util.StringBilingue;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Item de seguridad (funcion, tipo de objeto o instancia): parametros uid, descripcion, tipo, subtipo;
 * sus autorizaciones son los elementos hijos de subtipo n38autorizacion.
 */
public class R01FXLNetsItemSeguridad {
	private final Element _item;

	public R01FXLNetsItemSeguridad(final Element item) {
		_item = item;
	}
	public String getUID() {
		return R01FXLNetsElems.value(_item,"uid");
	}
	public StringBilingue getDescripcion() {
		return R01FXLNetsElems.bilingue(_item,"descripcion");
	}
	public String getTipo() {
		return R01FXLNetsElems.value(_item,"tipo");
	}
	public String getSubTipo() {
		return R01FXLNetsElems.value(_item,"subtipo");
	}
	/** null si el item no tiene autorizaciones */
	public R01FXLNetsAutorizacion[] getAutorizaciones() {
		List<Element> auths = R01FXLNetsElems.children(_item,"elemento","subtipo","n38autorizacion");
		if (auths.isEmpty()) return null;
		R01FXLNetsAutorizacion[] out = new R01FXLNetsAutorizacion[auths.size()];
		for (int i=0;i<out.length;i++) out[i] = new R01FXLNetsAutorizacion(auths.get(i));
		return out;
	}
	/** Los elementos hijos de subtipo dado, como items */
	R01FXLNetsItemSeguridad[] getItems(final String subtipo) {
		List<Element> items = R01FXLNetsElems.children(_item,"elemento","subtipo",subtipo);
		if (items.isEmpty()) return null;
		R01FXLNetsItemSeguridad[] out = new R01FXLNetsItemSeguridad[items.size()];
		for (int i=0;i<out.length;i++) out[i] = new R01FXLNetsItemSeguridad(items.get(i));
		return out;
	}
}
