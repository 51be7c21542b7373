/*
 * Renders an exception as text in four forms: a one-line message, a multi-line report with the
 * whole stack, and XML and HTML listings that follow the cause chain. Each form first decides the
 * error number and message. Subclasses of R01FBaseException supply getErrorNumber and
 * getRawMessage; any other exception gets -1 and its own message. The base class is looked up by
 * name once and kept in a shared static field. The exception classes call back into these methods
 * from getMessage and their detail and markup methods.
 */
package com.solmevo.r01f.exceptions;

public final class ExceptionFormatter {
	/**
	 * Filled on first use by whichever formatting method runs first and reused afterwards; a
	 * failed lookup is rethrown as NoClassDefFoundError.
	 */
	static Class cachedBaseExceptionClass= null;
	
	public static String getShortMsg(final Exception ex) {
		return getShortMsg(ex,null);
	}
	/*
	 * Obtiene el mensaje de error de la primera línea del stack de errores
	 */
	public static String getShortMsg(final Exception ex,String inMsg) {
		StackTraceElement[]stackElements= ex.getStackTrace();
		long exNumber = -1;
		String msg = inMsg;
		Class exClass = ex.getClass();
		Class baseExceptionClass = cachedBaseExceptionClass;
		if (baseExceptionClass == null) {
			try {
				baseExceptionClass = Class.forName("com.solmevo.r01f.exceptions.R01FBaseException");			
			} catch (ClassNotFoundException cnfEx) {
				throw new NoClassDefFoundError(cnfEx.getMessage());
			}
			cachedBaseExceptionClass = baseExceptionClass;
		}
		if (baseExceptionClass.isAssignableFrom(exClass)) {
			exNumber = ((R01FBaseException)ex).getErrorNumber();
			if (msg == null) msg = ((R01FBaseException)ex).getRawMessage();
		} else {
			exNumber = -1;
			// Calling ex.getMessage() here would recurse for BaseRunTimeException, whose
			// getMessage calls back into this method with a possibly null message; an empty text
			// gives e.g. "#-1#: com.x.Foo.bar(42): ".
			if (msg == null) msg = "";
		} 
		StackTraceElement originator = null;
		if ( stackElements != null && stackElements.length > 0 ) {
			// The top frame names where the exception was filled in; getLineNumber can be negative
			// when the line is unknown or the method is native.
			originator = stackElements[0];
			if ( originator != null ) {
				return new StringBuffer("#").append(exNumber).append("#: ")
							.append(originator.getClassName()).append(".").append(originator.getMethodName()) 
							.append("(").append(originator.getLineNumber()).append("): ")
							.append(msg).toString();
			}
		}
		// esto se ve si por alguna extraña razón, no ha habido suerte con el stack
		return new StringBuffer("#").append(exNumber).append("#: ").append(msg).toString();
	}
	
	public static String getLongMsg(final Exception ex) {
		return getLongMsg(ex,null);
	}
	/*
	 * Obtiene toda la pila de errores
	 */
	public static String getLongMsg(final Exception ex,String inMsg) {
		StackTraceElement[]stackElements= ex.getStackTrace();
		long exNumber = -1;
		String msg = inMsg;
		Class exClass = ex.getClass();
		Class baseExceptionClass = cachedBaseExceptionClass;
		if (baseExceptionClass == null) {
			try {
				baseExceptionClass = Class.forName("com.solmevo.r01f.exceptions.R01FBaseException");
			} catch (ClassNotFoundException cnfEx) {
				throw new NoClassDefFoundError(cnfEx.getMessage());
			}
			cachedBaseExceptionClass = baseExceptionClass;
		}
		if (baseExceptionClass.isAssignableFrom(exClass)) {
			exNumber = ((R01FBaseException)ex).getErrorNumber();
			if (msg == null) msg = ((R01FBaseException)ex).getRawMessage();
		} else {
			exNumber = -1;
			if (msg == null) msg = ex.getMessage();
		} 
		
		if ( stackElements != null && stackElements.length > 0 ) {
			StringBuffer exSb = new StringBuffer("\r\n");
			exSb.append("EXCEPTION!!!!!!_______________________________________________________\r\n");
			exSb.append(new StringBuffer("ERROR    : #").append(exNumber).append("#: ").append(msg).append("\r\n").toString());
			exSb.append(new StringBuffer("FICHERO  : ").append(stackElements[0].getFileName()).append("\r\n").toString());
			exSb.append(new StringBuffer("CLASE    : ").append(stackElements[0].getClassName()).append("\r\n").toString());
			exSb.append(new StringBuffer("METODO   : ").append(stackElements[0].getMethodName()).append("\r\n").toString());
			exSb.append("PILA DE LLAMADAS _____________________________________________________ \r\n");
			for (int i=0; i < stackElements.length; i++) {
				exSb.append(new StringBuffer(stackElements[i].getClassName())
							.append(".").append(stackElements[i].getMethodName())
							.append("(").append(stackElements[i].getLineNumber()).append(")\r\n")
							.toString()
						);
			}
			exSb.append("______________________________________________________________________\r\n");
			return exSb.toString();
		}
		// esto se ve si por alguna extraña razón, no ha habido suerte con el stack
		return getShortMsg(ex);
	}
	public static String getXML(final Exception ex) {
		return getXML(ex,null);
	}
	
	/**
	 * Walks ex and then each cause that is an Exception; a null cause or one that is an Error ends
	 * the walk. Each link becomes an exception element holding an error element with the code and
	 * message, and one element per frame. A non-null inMsg is used as the message of every link,
	 * not only the first.
	 */
	public static String getXML(final Exception fex,String inMsg) {
		StringBuffer exSb = new StringBuffer("<exceptionStack>");
		Exception ex = fex;
		while (ex != null) {
			exSb.append("<exception>");
			StackTraceElement[]stackElements= ex.getStackTrace();
			long exNumber = -1;
			String msg = inMsg;
			Class exClass = ex.getClass();
			Class baseExceptionClass = cachedBaseExceptionClass;
			if (baseExceptionClass == null) {
				try {
					baseExceptionClass = Class.forName("com.solmevo.r01f.exceptions.R01FBaseException");
				} catch (ClassNotFoundException cnfEx) {
					throw new NoClassDefFoundError(cnfEx.getMessage());
				}
				cachedBaseExceptionClass = baseExceptionClass;
			}
			if (baseExceptionClass.isAssignableFrom(exClass)) {
				exNumber = ((R01FBaseException)ex).getErrorNumber();
				if (msg == null) msg = ((R01FBaseException)ex).getRawMessage();
			} else {
				exNumber = -1;
				if (msg == null) msg = ex.getMessage();
			} 
			
			// A link with no stack frames still yields an exception element, but an empty one,
			// with no error or stack inside.
			if ( stackElements != null && stackElements.length > 0 ) {
				exSb.append(new StringBuffer("\t<error code='").append(exNumber).append("'>").append(msg).append("</error>\r\n").toString());
				exSb.append("\t<stack>\r\n");
				for (int i=0; i < stackElements.length; i++) {
					exSb.append("\t\t<element>\r\n");
					exSb.append(new StringBuffer("\t\t\t<file>").append(stackElements[i].getFileName()).append("</file>\r\n").toString());
					exSb.append(new StringBuffer("\t\t\t<class>").append(stackElements[i].getClassName()).append("</class>\r\n").toString());
					exSb.append(new StringBuffer("\t\t\t<method>").append(stackElements[i].getMethodName()).append("</method>\r\n").toString());
					exSb.append(new StringBuffer("\t\t\t<line>").append(stackElements[i].getLineNumber()).append("</line>\r\n").toString());
					exSb.append("\t</element>\r\n");
				}
				exSb.append("\t</stack>\r\n");
			}
			exSb.append("</exception>");
			ex = ex.getCause() instanceof Exception ? (Exception)ex.getCause() : null;
		}
		exSb.append("</exceptionStack>");
		return exSb.toString();
	}
	
	public static String getHTML(final Exception ex) {
		return getHTML(ex,null);
	}
	/**
	 * Builds an HTML fragment: a header row, then for each link of the cause chain, walked as in
	 * getXML, a message heading and a table with file, class, method and line per frame. A
	 * non-null inMsg again labels every link.
	 */
	public static String getHTML(final Exception fex,String inMsg) {
		StringBuffer exSb = new StringBuffer("");
		exSb.append("<table width='100%'>\r\n");
		exSb.append("<tr><td><h1>EXCEPTION!!!!!!</h1></td></tr>\r\n");
		Exception ex = fex;
		while (ex != null) {
			StackTraceElement[]stackElements= ex.getStackTrace();
			long exNumber = -1;
			String msg = inMsg;
			Class exClass = ex.getClass();
			Class baseExceptionClass = cachedBaseExceptionClass;
			if (baseExceptionClass == null) {
				try {
					baseExceptionClass = Class.forName("com.solmevo.r01f.exceptions.R01FBaseException");
				} catch (ClassNotFoundException cnfEx) {
					throw new NoClassDefFoundError(cnfEx.getMessage());
				}
				cachedBaseExceptionClass = baseExceptionClass;
			}
			if (baseExceptionClass.isAssignableFrom(exClass)) {
				exNumber = ((R01FBaseException)ex).getErrorNumber();
				if (msg == null) msg = ((R01FBaseException)ex).getRawMessage();
			} else {
				exNumber = -1;
				if (msg == null) msg = ex.getMessage();
			} 
			
			// A link without frames adds nothing, not even its message.
			if ( stackElements != null && stackElements.length > 0 ) {
				exSb.append(new StringBuffer("<tr><td><h4>").append(msg).append("</h4></td></tr>\r\n").toString());
				exSb.append("<tr><td>\r\n");
				exSb.append("<table width='100%' style='border:1px solid'>\r\n");
				exSb.append("<tr>\r\n");
				exSb.append("<td valign='top'><h2>File</h2></td>\r\n");
				exSb.append("<td valign='top'><h2>Class</h2></td>\r\n");
				exSb.append("<td valign='top'><h2>Method</h2></td>\r\n");
				exSb.append("<td valign='top'><h2>Line</h2></td>\r\n");
				exSb.append("</tr>\r\n");
				for (int i=0; i < stackElements.length; i++) {
					exSb.append("<tr>\r\n");
					exSb.append(new StringBuffer("<td valign='top'>").append(stackElements[i].getFileName()).append("</td>\r\n").toString());
					exSb.append(new StringBuffer("<td valign='top'>").append(stackElements[i].getClassName()).append("</td>\r\n").toString());
					exSb.append(new StringBuffer("<td valign='top'>").append(stackElements[i].getMethodName()).append("</td>\r\n").toString());
					exSb.append(new StringBuffer("<td valign='top'>").append(stackElements[i].getLineNumber()).append("</td>\r\n").toString());
					exSb.append("</tr>\r\n");
				}
				exSb.append("\t\t</table>\r\n");
				exSb.append("</tr></td>\r\n");
				exSb.append("</table>\r\n");
			}
			ex = ex.getCause() instanceof Exception ? (Exception)ex.getCause() : null;
		}		
		return exSb.toString();
	}
}
