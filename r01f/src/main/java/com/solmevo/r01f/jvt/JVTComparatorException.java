package com.solmevo.r01f.jvt;

import com.solmevo.r01f.exceptions.R01FBaseException;

/**
 * Error al comparar dos estados de un arbol de objetos (JVTComparator).
 */
public class JVTComparatorException 
	 extends R01FBaseException {

	private static final long serialVersionUID = -5547839218093411021L;

	public JVTComparatorException(final String msg) {
		super(msg);
	}
	public JVTComparatorException(final String msg,final Exception ex) {
		super(msg,ex);
	}
}
