package com.solmevo.r01f.xlnets;

import com.solmevo.r01f.util.StringBilingue;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lectura de los documentos XML del servicio XLNets, todos de la forma:
 * <pre>
 * &lt;n38&gt;&lt;elementos tipo="[llamada]"&gt;
 *    &lt;elemento subtipo="[tipo]"&gt;
 *       &lt;parametro id="[nombre]"&gt;&lt;valor&gt;...&lt;/valor&gt;...&lt;/parametro&gt;
 *       &lt;elemento subtipo="..."&gt;...&lt;/elemento&gt;   (elementos anidados)
 * </pre>
 * Un texto bilingue es un parametro con dos valores: &lt;valor lang="es"&gt; y &lt;valor lang="eu"&gt;.
 */
final class R01FXLNetsElems {
	private R01FXLNetsElems() {
	}
	/** Primer elemento de subtipo dado por debajo de root (a cualquier profundidad), o null */
	static Element first(final Element root,final String subtipo) {
		if (root == null) return null;
		NodeList nodes = root.getElementsByTagName("elemento");
		for (int i=0;i<nodes.getLength();i++) {
			Element e = (Element)nodes.item(i);
			if (subtipo.equals(e.getAttribute("subtipo"))) return e;
		}
		return null;
	}
	/** Hijos directos de parent con nombre tag cuyo atributo attr vale value */
	static List<Element> children(final Element parent,final String tag,final String attr,final String value) {
		List<Element> out = new ArrayList<Element>();
		if (parent == null) return out;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(tag)
			 && (attr == null || value.equals(((Element)n).getAttribute(attr)))) out.add((Element)n);
		}
		return out;
	}
	/** Los valores del parametro id del elemento; null si no tiene el parametro */
	static String[] values(final Element elemento,final String id) {
		List<Element> params = children(elemento,"parametro","id",id);
		if (params.isEmpty()) return null;
		List<Element> valores = children(params.get(0),"valor",null,null);
		String[] out = new String[valores.size()];
		for (int i=0;i<out.length;i++) out[i] = valores.get(i).getTextContent().trim();
		return out;
	}
	/** El primer valor del parametro id del elemento, o null */
	static String value(final Element elemento,final String id) {
		String[] vals = values(elemento,id);
		return vals != null && vals.length > 0 ? vals[0] : null;
	}
	/** Los valores lang="es" y lang="eu" del parametro id del elemento */
	static StringBilingue bilingue(final Element elemento,final String id) {
		StringBilingue out = new StringBilingue();
		List<Element> params = children(elemento,"parametro","id",id);
		if (params.isEmpty()) return out;
		for (Element valor : children(params.get(0),"valor",null,null)) {
			if ("es".equals(valor.getAttribute("lang"))) out.es = valor.getTextContent().trim();
			else if ("eu".equals(valor.getAttribute("lang"))) out.eu = valor.getTextContent().trim();
		}
		return out;
	}
}
