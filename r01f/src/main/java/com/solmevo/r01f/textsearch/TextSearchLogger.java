/*
 * Receives search events and writes one line for each successful match, ignoring the file and
 * directory events. Lines go to the given SimpleLogger, or to the debug log when none was set.
 */
package com.solmevo.r01f.textsearch;

import com.solmevo.r01f.log.SimpleLogger;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cjae de logger de eventos de búsqueda de textos
 */
public class TextSearchLogger
	 implements TextSearchEventListener {
	
	private static final Logger log = LoggerFactory.getLogger(TextSearchLogger.class);
	private SimpleLogger _logger = null;
	/**
	 * Only the first character of the separator is kept, for example '/' on Unix.
	 */
	private static char _fileSeparator = System.getProperty("file.separator").charAt(0);
	   
	/**
	 * Constructor
	 */
	public TextSearchLogger() {
	}
	/**
	 * Constructor con un logger
	 * @param logger logger
	 */
	public TextSearchLogger(final SimpleLogger logger) {
		_logger = logger;
	}
	/**
	 * @see com.solmevo.r01f.textsearch.TextSearchEventListener#searchSuccess(java.util.Map, java.lang.String)
	 */
	public void searchSuccess(final Map context, final String url) {
		String msg = "";
		// The context must hold a non-null String under "currentFile", because replace is called
		// on it next.
		final String fileName = (String)context.get("currentFile");
		// For "/data/a.html" this gives "|data|a.html", so the line is
		// "|data|a.html|/data/a.html|" followed by the url.
		final String filePath = fileName.replace(_fileSeparator,'|');
		 msg = ((filePath==null) ? "null" : filePath)+ "|"  +
			   ((fileName==null) ? "null" : fileName) + "|" +
			   url;
		
		// The no-argument constructor leaves _logger null, which sends every message to the debug
		// log.
		if (_logger != null) 
			_logger.writeln(msg);
		else
			log.debug(msg);
	}

	public void beforeFileProcesed(final Map context, final String fileName) {
		// don't Care
	}
	public void fileProcesed(final Map context, final String fileName) {
		// don't Care
	}
	public void enteringDirectory(final Map context, final String dirName) {
		// don't care
	}
	public void exitingDirectory(final Map context, final String dirName) {
		// don't care
	}
}
