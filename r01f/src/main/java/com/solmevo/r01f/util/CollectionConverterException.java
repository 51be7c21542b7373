/*
 * Exception type that carries a message, with or without a causing exception, and passes both
 * unchanged to the matching R01FBaseException constructor.
 */
package com.solmevo.r01f.util;

import com.solmevo.r01f.exceptions.R01FBaseException;

/**
 * Error al convertir una colección en otra (CollectionUtils).
 */
public class CollectionConverterException 
	 extends R01FBaseException {

	private static final long serialVersionUID = -2981553174380621455L;

	public CollectionConverterException(final String msg) {
		super(msg);
	}
	public CollectionConverterException(final String msg,final Exception ex) {
		super(msg,ex);
	}
}
