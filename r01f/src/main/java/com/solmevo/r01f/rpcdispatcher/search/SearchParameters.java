package com.solmevo.r01f.rpcdispatcher.search;

import java.util.LinkedHashMap;

/**
 * Parametros de una busqueda: nombre del parametro - SearchParameter, en el orden en que se añaden.
 */
public class SearchParameters
	 extends LinkedHashMap {

	private static final long serialVersionUID = -4415532307186963414L;
}
