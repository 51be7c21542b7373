/*
 * Exception for GUID dispenser errors; both constructors hand the message, and the cause when one
 * is given, unchanged to R01FBaseException.
 */
package com.solmevo.r01f.guids;

import com.solmevo.r01f.exceptions.R01FBaseException;

/**
 * Error al crear un dispensador de GUIDs.
 */
public class GUIDDispenserException 
	 extends R01FBaseException {

	private static final long serialVersionUID = -2816430917263447351L;

	public GUIDDispenserException(final String msg) {
		super(msg);
	}
	public GUIDDispenserException(final String msg,final Exception ex) {
		super(msg,ex);
	}
}
