package com.solmevo.r01f.debug;

/**
 * Una precondición de DebugUtils no se ha cumplido.
 */
public class PreconditionException 
	 extends RuntimeException {

	private static final long serialVersionUID = 6390167233812774908L;

	public PreconditionException(final String msg) {
		super(msg);
	}
}
