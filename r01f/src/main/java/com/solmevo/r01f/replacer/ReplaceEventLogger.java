/*
 * Turns each replacement-progress event (entering or leaving a directory, starting or ending a
 * file, a single text replacement, a free-form event) into a one-line message. Each message goes
 * to the SimpleLogger given at construction or, when there is none, to this class's debug log. The
 * only state is that optional logger, and every callback ignores the context map it receives.
 * beforeCharReplace produces no output.
 */
package com.solmevo.r01f.replacer;

import com.solmevo.r01f.log.SimpleLogger;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Eventos lanzados durante el proceso de remplazo del texto en los ficheros.
 */
public class ReplaceEventLogger 
  implements ReplaceEventListener  {
	// Logger
	private static final Logger log = LoggerFactory.getLogger(ReplaceEventLogger.class);
/////////////////////////////////////////////////////////////////////////////////////////
//  ATTRIBUTES
/////////////////////////////////////////////////////////////////////////////////////////
	private SimpleLogger _logger = null;
	
/////////////////////////////////////////////////////////////////////////////////////////
//  CONSTRUCTOR
/////////////////////////////////////////////////////////////////////////////////////////
	public ReplaceEventLogger() {
	}

	/**
	 * A non-null logger takes every message in place of the slf4j debug log; passing null behaves
	 * like the no-argument constructor.
	 */
	public ReplaceEventLogger(final SimpleLogger logger) {
		_logger = logger;
	}

/////////////////////////////////////////////////////////////////////////////////////////
//  INTERFACE IMPLEMENTATION
/////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void beforeCharReplace(Map context,final String originalText) {
	}
	@Override
	public void charReplaced(Map context,final String originalText,final String replacedText) {
		// If either side of the pair is missing, the pair is skipped entirely, so the text "null"
		// never appears in a From/To line.
		if ((originalText == null) || (replacedText == null)) return;
		String msg = "\tFrom: " + originalText + " - To: " + replacedText;
		if (_logger != null) _logger.writeln(msg);
		else log.debug(msg);
	}
	@Override
	public void directoryEntering(Map context,final String dirName) {
		String msg = ">>>>>>> Entering directory: " + dirName;
		if (_logger != null) _logger.writeln(msg);
		else log.debug(msg);
	}
	@Override
	public void directoryExiting(Map context,final String dirName) {
		String msg = "<<<<<<< Exiting directory:" + dirName;
		if (_logger != null) _logger.writeln(msg);
		else log.debug(msg);
	}
	@Override
	public void beforeFileReplace(Map context,final String fileName) {
		// The leading tab and colons set file lines apart from the directory banners, e.g.
		// "\t:::::File: a.xml" between ">>>>>>>" and "<<<<<<<" lines.
		String msg = "\t:::::File: " + fileName;
		if (_logger != null) _logger.writeln(msg);
		else log.debug(msg);
	}
	@Override
	public void fileReplaced(Map context,final String fileName) {
		String msg = "\t:::::END File: " + fileName;
		if (_logger != null) _logger.writeln(msg);
		else log.debug(msg);
	}

	@Override
	public void generalEvent(Map context,final String eventText) {
		// Unlike the directory and file callbacks, which log "null" for a null name, a null event
		// text produces no output at all.
		if (eventText == null) return;
		if (_logger != null) _logger.writeln(eventText);
		else log.debug(eventText);
	}
}
