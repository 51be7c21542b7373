package com.solmevo.r01f.taglibs.util;

/**
 * Utilidades de los taglibs
 */
public class TagLibsUtils {
	/**
	 * Prepara un texto para ir dentro de un atributo HTML entre comillas dobles: las comillas
	 * dobles se escriben como <tt>&amp;quot;</tt> (el navegador las devuelve como comillas al leer
	 * el atributo) y las simples se dejan como estan.
	 * @param str el texto
	 * @return el texto preparado, o null si es null
	 */
	public static String fixQuotations(final String str) {
		if (str == null) return null;
		return str.replace("\"","&quot;");
	}
}
