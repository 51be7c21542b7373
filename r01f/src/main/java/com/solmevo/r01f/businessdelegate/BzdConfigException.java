package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.exceptions.R01FBaseException;

/**
 * Error en la configuracion de un business delegate (Bzd).
 */
public class BzdConfigException
	 extends R01FBaseException {

	private static final long serialVersionUID = -5135224367690446286L;

	public BzdConfigException(final String msg) {
		super(msg);
	}
}
