package com.solmevo.r01f.textsearch;

import java.util.Map;

/**
 * Búsqueda sobre un texto (por ejemplo un tag de un fichero).
 */
public interface TextSearch {
	/**
	 * @return el texto encontrado o null si no se encuentra nada
	 */
	public CharSequence doSearch(Map context,CharSequence text);
}
