/*
 * Checked counterpart of BaseRunTimeException. It stores an optional error number, -1 unless a
 * constructor or setErrorNumber sets it, and routes its text forms through ExceptionFormatter.
 * Because ExceptionFormatter recognises this class, the stored number and raw message appear in
 * every form, e.g. "#7#: com.x.Foo.bar(42): boom" from getMessage.
 */
package com.solmevo.r01f.exceptions;

public abstract class R01FBaseException 
	 extends Exception {
	
	private static final long serialVersionUID = -6633706887948492746L;
	
	private long _exNumber = -1;

	public R01FBaseException() {
		super();
	}
	public R01FBaseException(final Exception ex) {
		super(ex);
	}
	public R01FBaseException(final long exNumber,final Exception ex) {
		super(ex);
		_exNumber = exNumber;
	}
	
	public R01FBaseException(final String msg) {
		super(msg);
	}
	public R01FBaseException(final long exNumber,final String msg) {
		super(msg);
		_exNumber = exNumber;
	}
	
	public R01FBaseException(final String msg,
								final Exception ex) {
		super(msg,ex);
	}
	
	public R01FBaseException(final long exNumber,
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
		return ExceptionFormatter.getShortMsg(this,super.getMessage());
	}
	public String getDetailedMessage() {
		return ExceptionFormatter.getLongMsg(this,super.getMessage());
	}
	/**
	 * Skips the formatting override; ExceptionFormatter reads this instead of getMessage, which
	 * would call back into the formatter.
	 */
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
