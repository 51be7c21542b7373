package com.solmevo.r01f.ejb;

import com.solmevo.r01f.exceptions.R01FBaseException;

/**
 * Error al localizar el interfaz home de un EJB o al reconstruir un EJB desde su handle.
 */
public class ServiceLocatorException
	 extends R01FBaseException {

	private static final long serialVersionUID = 6911420917312288174L;

	public ServiceLocatorException(final String msg) {
		super(msg);
	}
	public ServiceLocatorException(final String msg,final Exception ex) {
		super(msg,ex);
	}
	public ServiceLocatorException(final Exception ex) {
		super(ex);
	}
}
