package com.solmevo.r01f.io.filters;

import java.io.IOException;

/**
 * Recibe de DirectiveFilterReader cada directiva encontrada (con sus delimitadores) y devuelve
 * el texto que la sustituye; null o vacío la elimina.
 */
public interface DirectiveListener {
	public char[] processDirective(String directiveText,long index) throws IOException;
}
