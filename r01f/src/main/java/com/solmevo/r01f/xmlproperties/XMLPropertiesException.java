package com.solmevo.r01f.xmlproperties;

import com.solmevo.r01f.exceptions.R01FBaseException;

/**
 * Error al cargar o consultar un fichero de propiedades XML.
 */
public class XMLPropertiesException 
	 extends R01FBaseException {

	private static final long serialVersionUID = -3412970865532157724L;

	public XMLPropertiesException(final String msg) {
		super(msg);
	}
}
