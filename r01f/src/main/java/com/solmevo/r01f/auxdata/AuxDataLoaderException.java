package com.solmevo.r01f.auxdata;

import com.solmevo.r01f.exceptions.R01FBaseException;

/**
 * Error al cargar datos auxiliares (AuxDataManager y los AuxDataLoader).
 */
public class AuxDataLoaderException 
	 extends R01FBaseException {

	private static final long serialVersionUID = 3812664018817316042L;

	public AuxDataLoaderException(final String msg) {
		super(msg);
	}
	public AuxDataLoaderException(final String msg,final Exception ex) {
		super(msg,ex);
	}
}
