/*
 * Returns the full printStackTrace text of a throwable, causes included, as a string, or an empty
 * string for null.
 */
package com.solmevo.r01f.exceptions;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ExceptionUtils {
	public static String serializeExceptionStackTrace(final Throwable th) {
    	if (th == null) return "";
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	PrintStream ps = new PrintStream(bos); 
    	th.printStackTrace(ps);
    	return bos.toString();
	}
}
