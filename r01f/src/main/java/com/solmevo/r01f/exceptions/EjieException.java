package com.solmevo.r01f.exceptions;

/**
 * The base class for Application Exceptions.<br>
 * <br>
 * This class extends R01FBaseException class that extends java.lang.Exception (Checked Exception).
 * <br>
 * The exceptions extending this class needs a explicit handling at compilation time (at least, a throws declaration at the caller code).
 */
@SuppressWarnings("serial")
public abstract class EjieException 
	 extends R01FBaseException {

/////////////////////////////////////////////////////////////////////////////////////////
//	CONSTRUCTORS
/////////////////////////////////////////////////////////////////////////////////////////
	public EjieException() {
		// Checked exception: constructors without exNumber leave the error number at -1.
		super();
	}

	public EjieException(final Exception ex) {
		super(ex);
	}

	/**
	 * As an R01FBaseException, the number given here appears in formatted messages as "#n#".
	 */
	public EjieException(final long exNumber,final Exception ex) {	
		super(exNumber,ex);
	}

	public EjieException(final String msg) {
		super(msg);
	}

	public EjieException(final long exNumber,final String msg) {
		super(exNumber,msg);
	}

	public EjieException(final String msg,final Exception ex) {
		super(msg,ex);
	}

	public EjieException(final long exNumber,final String msg,
						 final Exception ex) {
		super(exNumber,msg,ex);
	}

}
