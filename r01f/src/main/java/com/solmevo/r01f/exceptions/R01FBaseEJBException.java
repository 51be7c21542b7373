package com.solmevo.r01f.exceptions;

import jakarta.ejb.EJBException;

/**
 * <b>Description:</b><p> Base exception for EJB exceptions
 */
public abstract class R01FBaseEJBException
	      extends EJBException {
	////////////////////////////////////////////////////////////////////////////////////////////
	//	ATTRIBUTES
	////////////////////////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = -6192003766227427860L;
////////////////////////////////////////////////////////////////////////////////////////////
	// Error number attribute
	////////////////////////////////////////////////////////////////////////////////////////////
	private long _exNumber = -1;	
	////////////////////////////////////////////////////////////////////////////////////////////
	//	CONSTRUCTORS
	////////////////////////////////////////////////////////////////////////////////////////////
	public R01FBaseEJBException() {
		super();
	}
	
	public R01FBaseEJBException(Exception cause) {
		super(cause);
	}

	public R01FBaseEJBException(long exNumber,Exception cause) {
		super(cause);
		_exNumber = exNumber;
	}
	
	public R01FBaseEJBException(String message) {
		super(message);
	}
	public R01FBaseEJBException(long exNumber,String message) {
		super(message);
		_exNumber = exNumber;
	}
	public R01FBaseEJBException(String message, Exception cause) {
		super(message,cause);
	}

	public R01FBaseEJBException(long exNumber,String message, Exception cause) {
		super(message,cause);
		_exNumber = exNumber;
	}

	/**
	 * <b>Description:</b> Obtiene el número de excepción
	 * @return El número de excepción; -1, si no se ha establecido
	 */
	public long getErrorNumber() {
		return _exNumber;
	}
	
	/**
	 * <b>Description:</b> Establece el número de excepción
	 * @param newErrorNumber El nuevo número de excepción
	 */
	public void setErrorNumber(long newErrorNumber) {
		_exNumber = newErrorNumber;
	}

	/**
	 * <b>Description:</b> Obtiene el mensaje simple
	 */
	@Override
	public String getMessage() {
		return ExceptionFormatter.getShortMsg(this,
											  super.getMessage());
	}
	/**
	 * <b>Description:</b> Obtiene el mensaje detallado
	 * @return mensaje detallado
	 */
	public String getDetailedMessage() {
		return ExceptionFormatter.getLongMsg(this,
											 super.getMessage());		
	}

	/**
	 * <b>Description:</b> Obtiene el mensaje sin formatear
	 * @return mensaje sin formatear
	 */
	public String getRawMessage() {
		return super.getMessage();
	}

	/**
	 * <b>Description:</b> Obtiene la excepción formateada como xml 
	 * @return excepción formateada como xml
	 */
	public String toXML() {	
		return ExceptionFormatter.getXML(this);
	}


	/**
	 * <b>Description:</b> Obtiene la excepción en formato html
	 * @return excepción en formato html
	 */
	public String toHtml() {	
		return ExceptionFormatter.getHTML(this);
	}


	@Override
	public String toString() {
		return getMessage();
	}
}
