package com.solmevo.r01f.debug;

/**
 * Una comprobación de DebugUtils no se ha cumplido.
 */
public class CheckException 
	 extends RuntimeException {

	private static final long serialVersionUID = -1822613457190932562L;

	public CheckException(final String msg) {
		super(msg);
	}
}
