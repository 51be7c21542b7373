package com.solmevo.r01f.servlet.upload;

/**
 * Error al procesar un part recibido por el UploadServlet
 */
public class PartDigesterException
	 extends Exception {

	private static final long serialVersionUID = 2418807011391750161L;

	public PartDigesterException(String msg) {
		super(msg);
	}
}
