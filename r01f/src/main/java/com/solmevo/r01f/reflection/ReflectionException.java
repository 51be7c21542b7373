package com.solmevo.r01f.reflection;

import com.solmevo.r01f.exceptions.R01FBaseException;

/**
 * Error al crear objetos, invocar métodos o acceder a miembros por reflexión.
 */
public class ReflectionException 
	 extends R01FBaseException {

	private static final long serialVersionUID = 4119851937474735532L;

	public ReflectionException(final String msg) {
		super(msg);
	}
	public ReflectionException(final String msg,final Exception ex) {
		super(msg,ex);
	}
}
