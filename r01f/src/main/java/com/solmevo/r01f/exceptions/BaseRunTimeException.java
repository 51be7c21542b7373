/*
 * Unchecked exception that carries an optional numeric error code, -1 unless a constructor or
 * setErrorNumber sets it, and hands its text forms to ExceptionFormatter. getMessage and toString
 * give the one-line form and getDetailedMessage the stack listing. toXML and toHtml give markup
 * that walks the cause chain. getRawMessage returns the plain message that the other forms start
 * from.
 */
package com.solmevo.r01f.exceptions;

public abstract class BaseRunTimeException 
	 extends RuntimeException {
	
	private static final long serialVersionUID = -1989613203800369425L;
	
	private long _exNumber = -1;

	public BaseRunTimeException() {
		super();
	}
	public BaseRunTimeException(final Exception ex) {
		super(ex);
	}
	public BaseRunTimeException(final long exNumber,final Exception ex) {
		super(ex);
		_exNumber = exNumber;
	}
	
	public BaseRunTimeException(final String msg) {
		super(msg);
	}
	public BaseRunTimeException(final long exNumber,final String msg) {
		super(msg);
		_exNumber = exNumber;
	}
	
	public BaseRunTimeException(final String msg,
								final Exception ex) {
		super(msg,ex);
	}
	
	public BaseRunTimeException(final long exNumber,
								final String msg,final Exception ex) {
		super(msg,ex);
		_exNumber = exNumber;
	}
	public long getErrorNumber() {
		return this._exNumber;
	}
	public void setErrorNumber(final long newErrorNumber) {
		this._exNumber = newErrorNumber;
	}
	public String getMessage() {
		// Passes the plain message in, so the formatter prefixes it with a #number# marker and the
		// top stack frame instead of calling getMessage again.
		return ExceptionFormatter.getShortMsg(this,super.getMessage());
	}
	public String getDetailedMessage() {
		return ExceptionFormatter.getLongMsg(this,super.getMessage());
	}
	public String getRawMessage() {
		return super.getMessage();
	}
	public String toXML() {
		return ExceptionFormatter.getXML(this);
	}
	
	public String toHtml() {
		return ExceptionFormatter.getHTML(this);
	}
	@Override
	public String toString() {
		return getMessage();
	}
}
