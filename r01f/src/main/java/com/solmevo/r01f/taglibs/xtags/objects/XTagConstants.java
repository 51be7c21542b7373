package com.solmevo.r01f.taglibs.xtags.objects;

/**
 * Constantes de los xtags: caracteres que se escapan al escribir texto en el HTML
 * (atributos <tt>value="..."</tt> y cuerpos de textarea). Las dos tablas van en paralelo:
 * cada caracter de htmlToEscapeChars se sustituye por el String de la misma posicion en htmlEscapedChars
 * (ver StringUtils.filterChars).
 */
public class XTagConstants {
	public static final char[] htmlToEscapeChars = {'&','<','>','"','\''};
	public static final String[] htmlEscapedChars = {"&amp;","&lt;","&gt;","&quot;","&#39;"};
}
