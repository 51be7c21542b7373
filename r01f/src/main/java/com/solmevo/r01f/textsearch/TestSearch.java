/*
 * Searches files for text matching a regular expression, either in one file or across a directory
 * tree, passing a TextSearchLogger as the event listener. The arguments come straight from the
 * command line and are read by a single MainParamsParser in stages. First the pattern and optional
 * log file are checked. The parser then tries the single-file case with a required -srcFile and,
 * if that fails, the directory case with -dir and an optional -fileFilterExpr. Both cases share
 * one context map and one PatternMatchSearch, and the file logger is stopped in a finally block.
 */
package com.solmevo.r01f.textsearch;

import com.solmevo.r01f.log.SimpleFileLogger;
import com.solmevo.r01f.log.SimpleLogger;
import com.solmevo.r01f.util.MainParamsParser;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase para buscar patrones en una estructura de directorios
 */
public class TestSearch {

	private static final Logger log = LoggerFactory.getLogger(TestSearch.class);

	
	/**
	 * main!!!!
	 * @param args
	 */
	public static void main (String[] args) {
		try {		
	
			// Procesar los parametros: un unico fichero o un directorio
			MainParamsParser params  = new MainParamsParser();
				
			params.addParamDef("-patternRegExp","Expresion regular para buscar links",MainParamsParser.PARAM_TYPE_GENERAL,true);
			params.addParamDef("-logFile","Fichero de log",MainParamsParser.PARAM_TYPE_ALFANUMERIC,false);
			params.parseParams(args);
			// If this first parse is invalid, no logger is opened; only the usage text is logged
			// before returning.
			if (params.areValid()) {
				// el logger
				SimpleLogger logger = new SimpleFileLogger(params.getParam("-logFile"));
				logger.start();
				// The finally block at the end of this try stops the logger even when the search
				// throws.
				try {
				// Listener de eventos de búsqueda 
				final TextSearchEventListener eventListener = new TextSearchLogger(logger); 
				
				// Crear un contexto
				final Map context = new HashMap();
				
				PatternMatchSearch textSearch = null;
				// This single instance serves whichever case is chosen below, so the pattern is
				// read only once.
				textSearch = new PatternMatchSearch(params.getParam("-patternRegExp"),eventListener);

				params.addParamDef("-srcFile","Fichero de origen",MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
				// The parse runs again with -srcFile now required; a valid result selects the
				// single-file case, and otherwise the directory case is tried.
				params.parseParams(args);
				if (params.areValid()) {
					// 1) UN UNICO FICHERO!!!!
					log.debug("CASO 1: Un único fichero....");
					log.debug(params.toString());

					// The directory case builds its FilteredFileTextSearch with the same "<" and
					// ">" arguments, so both cases filter files the same way.
					final FileTextSearch fileTextSearch = new FilteredFileTextSearch("<",">",eventListener);
					fileTextSearch.doSearch(context,params.getParam("-srcFile"),textSearch);
				} else {
					// 2) UN DIRECTORIO!!!
					params.removeParamDef("-srcFile");
					// -srcFile was removed just before this, so the next parse no longer requires
					// it.
					params.addParamDef("-dir","Directorio",MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
					params.addParamDef("-fileFilterExpr","Expresion que han de verificar los nombres de los ficheros",MainParamsParser.PARAM_TYPE_GENERAL ,false);
					params.parseParams(args);
					if (params.areValid()) {
						log.debug("CASO 2: Un directorio....");
						log.debug(params.toString());
						final DirectoryTextSearch dirReplacer = new DirectoryTextSearch(eventListener);
						// A null -fileFilterExpr makes DirectoryTextSearch walk without a filter;
						// otherwise the expression must match the whole absolute path of each
						// file.
						dirReplacer.doReplace(context,params.getParam("-dir"),
											params.getParam("-fileFilterExpr"),
									        textSearch,new FilteredFileTextSearch("<",">",eventListener));
					} else {
						// 3) ERROR
						log.debug("ERROR EN LOS PARAMETROS DE ENTRADA!!!!");	
						log.debug(_composeHelpMsg());
					}
					
				}
				} finally {
				logger.stop();
				}
			} else {
				// the error...!!!
				log.debug("ERROR EN LOS PARAMETROS DE ENTRADA!!!!");	
				log.debug(_composeHelpMsg());
				return;
			}
				
			log.debug("FIN!!!!!");
				
			
		} catch (Exception ex) {
			// Exceptions are printed and logged, not rethrown, so main still returns normally.
			ex.printStackTrace(System.out);
			log.debug("Exception!!!" + ex.toString());
		}
	}
	
	/**
	 * Metodo qie crea una cadena que muestra la informacion del uso de la clase.
	 * @return
	 */
	private static String _composeHelpMsg() {
		StringBuffer sb = new StringBuffer("");
		// A separate parser is used so that the help text lists both cases, one after the other,
		// without touching the parser in main.
		final MainParamsParser params  = new MainParamsParser();
		
		params.addParamDef("-patternRegExp","Expresion regular para buscar el texto del enlace",MainParamsParser.PARAM_TYPE_GENERAL,true);
		params.addParamDef("-logFile","Fichero de log",MainParamsParser.PARAM_TYPE_ALFANUMERIC,false);
		sb.append("Utilizacion:\r\n");
		sb.append("-----------------------------------------------------\r\n");
		sb.append("Para remplazar texto en un unico fichero: \r\n");
		params.addParamDef("-srcFile","Fichero de origen",MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
		sb.append(params.getParamsUsageMessage());
		sb.append("\r\n\r\n");
		sb.append("Para remplazar texto en varios ficheros en una estructura de directorios:\r\n");
		params.removeParamDef("-srcFile");
		params.addParamDef("-dir","Directorio",MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
		params.addParamDef("-fileFilterExpr","Expresion que han de verificar los nombres de los ficheros",MainParamsParser.PARAM_TYPE_GENERAL ,false);		
		sb.append(params.getParamsUsageMessage());
		return sb.toString();
	}
	
	
}
