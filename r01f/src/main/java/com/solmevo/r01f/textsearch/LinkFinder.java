package com.solmevo.r01f.textsearch;

import com.solmevo.r01f.log.SimpleFileLogger;
import com.solmevo.r01f.log.SimpleLogger;
import com.solmevo.r01f.util.MainParamsParser;
import com.solmevo.r01f.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase para buscar patrones en una estructura de directorios
 */
public class LinkFinder {

	private static final Logger log = LoggerFactory.getLogger(LinkFinder.class);

	
	/**
	 * main!!!!
	 * @param args
	 */
	public static void main (String[] args) {
		// The command line only names the parameter file. The real arguments are read from that
		// file and parsed in a second stage.
		try {		
			// [1] Primero cargar el parametro de nombre de fichero con los parametros
			MainParamsParser fileParam = new MainParamsParser();
			fileParam.addParamDef("-paramFile","Fichero que contiene los parametros de entrada",MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
			fileParam.parseParams(args);
			String[] inputParams = null;
			if (fileParam.areValid()) {
				log.debug("Cargando los parametros de entrada...");
				// loadArgs returns null, not an empty array, when every line is a comment.
				inputParams = loadArgs(fileParam.getParam("-paramFile"));
				if (inputParams == null) {
					log.debug("Error en los parametros de entrada!!!!");
					log.debug(_composeHelpMsg());
					return;
				}
				log.debug(">>>> Lanzando la aplicación con los parametros:");
				for (int i=0;i<inputParams.length;i++) log.debug("\t" + inputParams[i]);
			} else {
				log.debug("Error en los parametros de entrada!!!!");
				return;
			}
			
			// [2] Segundo procesar los parametros cargados: un unico fichero o un directorio
			MainParamsParser params  = new MainParamsParser();
				
			// The first parse only needs the pattern, which must be valid before any mode is
			// chosen.
			params.addParamDef("-patternRegExp","Expresion regular para buscar links",MainParamsParser.PARAM_TYPE_GENERAL,true);
			params.addParamDef("-logFile","Fichero de log",MainParamsParser.PARAM_TYPE_ALFANUMERIC,false);
			params.parseParams(inputParams);
			if (params.areValid()) {
				// el logger
				SimpleLogger logger = new SimpleFileLogger(params.getParam("-logFile"));
				logger.start();
				try {
				// Listener de eventos de búsqueda 
				final TextSearchEventListener eventListener = new TextSearchLogger(logger); 
				
				// Crear un contexto
				final Map context = new HashMap();
				
				PatternMatchSearch textSearch = null;
				textSearch = new PatternMatchSearch(params.getParam("-patternRegExp"),eventListener);

				// The mode is chosen by parsing again with -srcFile now required. If both -srcFile
				// and -dir are given, -srcFile wins and the single-file mode runs.
				params.addParamDef("-srcFile","Fichero de origen",MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
				params.parseParams(inputParams);
				if (params.areValid()) {
					// 1) UN UNICO FICHERO!!!!
					log.debug("CASO 1: Un único fichero....");
					log.debug(params.toString());

					// Both modes build the file search with the same "<" and ">" delimiters, so
					// their results are produced the same way.
					final FileTextSearch fileTextSearch = new FilteredFileTextSearch("<",">",eventListener);
					fileTextSearch.doSearch(context,params.getParam("-srcFile"),textSearch);
				} else {
					// 2) UN DIRECTORIO!!!
					params.removeParamDef("-srcFile");
					// -srcFile is removed first, so the next parse can succeed without it and
					// needs -dir instead.
					params.addParamDef("-dir","Directorio",MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
					params.addParamDef("-fileFilterExpr","Expresion que han de verificar los nombres de los ficheros",MainParamsParser.PARAM_TYPE_GENERAL ,false);
					params.parseParams(inputParams);
					if (params.areValid()) {
						log.debug("CASO 2: Un directorio....");
						log.debug(params.toString());
						final DirectoryTextSearch dirReplacer = new DirectoryTextSearch(eventListener);
						// A null filter expression makes doReplace visit every file under the
						// directory.
						dirReplacer.doReplace(context,params.getParam("-dir"),params.getParam("-fileFilterExpr"),
											  textSearch,new FilteredFileTextSearch("<",">",eventListener));
					} else {
						// 3) ERROR
						log.debug("ERROR EN LOS PARAMETROS DE ENTRADA!!!!");	
						log.debug(_composeHelpMsg());
					}
					
				}
				// Reached after both modes and after the help branch, so the log file is stopped
				// in each of those outcomes.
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
			// Any failure ends the run with a stack trace on standard output and is not rethrown.
			ex.printStackTrace(System.out);
			log.debug("Exception!!!" + ex.toString());
		}
	}
	
	/**
	 * Metodo qie crea una cadena que muestra la informacion del uso de la clase.
	 * @return
	 */
	private static String _composeHelpMsg() {
		// Builds the same parameter definitions that main uses, so the usage text only stays
		// accurate if both are changed together.
		StringBuffer sb = new StringBuffer("");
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
		params.addParamDef("-fileFilterExpr","Expresion que han de verificar los nombres de los ficheros",MainParamsParser.PARAM_TYPE_GENERAL,false );		
		sb.append(params.getParamsUsageMessage());
		return sb.toString();
	}
	
	/**
	 * Devuelve los argumentos contenidos en el fichero de parametros, ignorando las lineas que empiezan por '#'.
	 * @param argsFileName El nombre del fichero
	 * @return Los argumentos leidos del fichero, o null si no hay ninguno.
	 * @throws Exception En caso de error en la carga del fichero de argumentos
	 */
	public static String[] loadArgs(final String argsFileName) throws Exception {
		// A null or empty name is rejected before any file is opened.
		if (argsFileName == null || StringUtils.isEmptyString(argsFileName)) throw new Exception("No se ha pasado la ruta al fichero de parametros de lanzamientos");
		BufferedReader br = null;
		try {
			log.debug("Cargando parametros desde " + argsFileName);
			br = new BufferedReader(new FileReader(argsFileName));
			List argsList = new ArrayList();
			String currLine = null;
			do {
				currLine = br.readLine();
				// Only lines whose first non-blank character is '#' are skipped. Blank lines and
				// surrounding spaces are kept, and each remaining line becomes one argument as
				// written. For example, "-dir" and "c:/tmp" on two lines give two arguments.
				if (currLine != null && !currLine.trim().startsWith("#"))
					argsList.add(currLine);
			} while (currLine != null);
			
			// Los parametros se mantienen en el mismo orden que en el fichero
			// Pasar los parametros a un array de elementos para la lista
			if (argsList.size() > 0) {
				String[] outArgs = new String[argsList.size()];
				int i=0;
				for (Iterator it = argsList.iterator();it.hasNext();) {
					outArgs[i] = (String)it.next();
					i++;
				}
				return outArgs;
			} else {
				// Callers get null, not an empty array, when nothing but comments was read.
				return null;
			}
		} catch (FileNotFoundException fnfEx) {
			// Only a missing file is rewrapped with its path; other I/O errors propagate
			// unchanged.
			throw new Exception("No se encuentra el fichero de parametros de lanzamiento en '" + argsFileName + "': " + fnfEx.toString());
		} finally {
			if (br != null) br.close();
		}
	}
	
}
