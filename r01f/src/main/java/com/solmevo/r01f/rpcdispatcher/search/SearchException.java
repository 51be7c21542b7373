package com.solmevo.r01f.rpcdispatcher.search;

import com.solmevo.r01f.exceptions.R01FBaseException;

/**
 * Error al preparar o ejecutar una busqueda.
 */
public class SearchException
	 extends R01FBaseException {

	private static final long serialVersionUID = 2270913442380125871L;

	public SearchException(final String msg) {
		super(msg);
	}
}
