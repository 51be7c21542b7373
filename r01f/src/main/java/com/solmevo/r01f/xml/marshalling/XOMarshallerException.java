package com.solmevo.r01f.xml.marshalling;

import com.solmevo.r01f.exceptions.R01FBaseException;

/**
 * Error al pasar objetos a XML o XML a objetos (XOMarshaller, XOManager).
 */
public class XOMarshallerException 
	 extends R01FBaseException {

	private static final long serialVersionUID = 7310283306521774921L;

	public XOMarshallerException(final String msg) {
		super(msg);
	}
}
