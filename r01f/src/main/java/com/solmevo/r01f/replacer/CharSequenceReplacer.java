package com.solmevo.r01f.replacer;

import java.util.Map;

/**
 * Remplazo sobre un texto (por ejemplo un tag de un fichero).
 */
public interface CharSequenceReplacer {
	/**
	 * @return el texto remplazado o el original si no hay nada que remplazar
	 */
	public CharSequence doReplace(Map context,CharSequence text);
}
