/*
 * Turns each log record into text: SEVERE and WARNING records get a banner with the source class
 * and method above the message, while any other level yields only the message and a CRLF.
 */
package com.solmevo.r01f.log;

import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class VoidLogFormatter
     extends Formatter
{
	/* (non-Javadoc)
     * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
     */
    public String format (final LogRecord record)
    {
    	// Levels match by integer value, so INFO (800) falls through to the plain branch, while
    	// WARNING (900) and SEVERE (1000) are framed.
    	if (record.getLevel().intValue() == Level.SEVERE.intValue())
    	{
    		StringBuffer sb = new StringBuffer();
    		sb.append("\r\n\r\n\r\n[SEVERE]===================\r\n(");
    		sb.append(record.getSourceClassName());
    		sb.append('.');
    		sb.append(record.getSourceMethodName());
    		sb.append(")\r\n");
    		// getMessage gives the raw text, with any parameters left unformatted.
    		sb.append(record.getMessage());
    		sb.append("\r\n=========================\r\n\r\n\r\n");
    		return sb.toString();
    	}
    	else if (record.getLevel().intValue() == Level.WARNING.intValue())
    	{
    		StringBuffer sb = new StringBuffer();
    		sb.append("\r\n\r\n\r\n[WARNING]===================\r\n(");
    		sb.append(record.getSourceClassName());
    		sb.append('.');
    		sb.append(record.getSourceMethodName());
    		sb.append(")\r\n");
    		sb.append(record.getMessage());
    		sb.append("\r\n============================\r\n\r\n\r\n");
            return sb.toString();
    	}
    	else return record.getMessage() + "\r\n";
    }
}
// end of class
