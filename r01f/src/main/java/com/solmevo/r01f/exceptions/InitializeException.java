/*
 * Signals a failed component initialization; both constructors pass the message, and optionally
 * the cause, unchanged to R01FBaseException.
 */
package com.solmevo.r01f.exceptions;

/**
 * Error al inicializar un componente.
 */
public class InitializeException 
	 extends R01FBaseException {

	private static final long serialVersionUID = 2204367390862134671L;

	public InitializeException(final String msg) {
		super(msg);
	}
	public InitializeException(final String msg,final Exception ex) {
		super(msg,ex);
	}
}
