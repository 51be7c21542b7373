/*
 * Turns each java.util.logging record into a text entry that begins with its timestamp; SEVERE and
 * WARNING records get a framed block naming source class and method, other levels just the
 * message, all lines ending in \r\n.
 */
package com.solmevo.r01f.log;

import com.solmevo.r01f.util.DateUtils;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/* -------------------------------------------------------------------------------
 * Formatter for log messages.
 * -------------------------------------------------------------------------------
 */
public class DateTimeLogFormatter
	 extends Formatter {

	public String format(final LogRecord record) {
		StringBuffer sb = new StringBuffer();
		sb.append( DateUtils.getDateFormated(new Date(record.getMillis()),
											 "dd/MM/yyyy [HH:mm:ss]") );
		sb.append(" ");
		// Levels are compared by numeric value, so a custom Level sharing the value of SEVERE or
		// WARNING gets the same block.
		if(record.getLevel().intValue()==Level.SEVERE.intValue()) {
			sb.append("\r\n\r\n\r\n")
			  .append("[SEVERE]===================\r\n")
			  .append("(")
			  .append(record.getSourceClassName())
			  .append(".")
			  .append(record.getSourceMethodName())
			  .append(")\r\n");
			// getMessage gives the raw text, so {0}-style parameters are not substituted; a null
			// source name prints as null.
			sb.append(record.getMessage());
			sb.append("\r\n")
			  .append("=========================\r\n\r\n\r\n");
		} else if(record.getLevel().intValue()==Level.WARNING.intValue()) {
			sb.append("\r\n\r\n\r\n")
			  .append("[WARNING]===================\r\n")
			  .append("(")
			  .append(record.getSourceClassName())
			  .append(".")
			  .append(record.getSourceMethodName())
			  .append(")\r\n");
			sb.append(record.getMessage());
			sb.append("\r\n")
			  .append("============================\r\n\r\n\r\n");
		} else {
			sb.append(record.getMessage())
			  .append("\r\n");
		}
		return sb.toString(); 
	}	 
};
