/*
 * Command-line driver for pattern-based text replacement. It first requires a pattern regex and a
 * map file, starts a file logger, loads and logs the translation table, and builds a table-based
 * char replacer. It then re-parses the same arguments, first expecting `-srcFile` and `-destFile`
 * for one file. If those do not validate, it swaps them for `-dir` and an optional
 * `-fileFilterExpr` for a directory tree. The logger is stopped in a `finally`, and invalid
 * arguments log the usage text built by `_composeHelpMsg`.
 */
package com.solmevo.r01f.replacer;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.log.SimpleFileLogger;
import com.solmevo.r01f.log.SimpleLogger;
import com.solmevo.r01f.util.MainParamsParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TestReplacer {

	public static void main(String[] args) {
		try {
			//**************************************
			//*Configuracion en base a los argumentos
			//**************************************
			//1.- Se leen los parametros y se comienza con el log de eventos 
			MainParamsParser params = new MainParamsParser();
			// `-patternRegExp` and `-mapFile` are required; `-logFile` is declared optional.
			params.addParamDef("-patternRegExp","Expresion regular para buscar el texto donde hacer la sustitucion",
							   MainParamsParser.PARAM_TYPE_GENERAL,true);
			params.addParamDef("-mapFile","Fichero de mapeo para la traduccion",
							   MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
			params.addParamDef("-logFile","Fichero de log",
							   MainParamsParser.PARAM_TYPE_ALFANUMERIC,false);
			params.parseParams(args);
			if (params.areValid()) {
				SimpleLogger logger = new SimpleFileLogger(params.getParam("-logFile"));
				// The logger is started before the inner try, so the `finally` only stops a logger
				// that started.
				logger.start();
				try {
				ReplaceEventListener eventListener = new ReplaceEventLogger(logger);
				
				//2.- Se cargan las traducciones de entrada
				Map translationTable = ReplacerTranslationTableLoader.loadTranslationTable(params.getParam("-mapFile"));
				// The table is written out before its null check, so a missing table logs just the
				// header and footer lines before the exception below.
				if (logger != null) logger.writeln("-->Fichero de mapeo:");
				if (translationTable != null) {
					Map.Entry me = null;
					Iterator it = translationTable.entrySet().iterator();
					while (it.hasNext()) {
						me = (Map.Entry)it.next();
						logger.writeln("\t" + (String)me.getKey()+" -> " + (String)me.getValue());
					}
				}
				if (logger != null)	logger.writeln("<-- FIN Fichero mapeo\r\n\r\n");
				
				//Si no se encuentra o hay error en el fichero no se sigue!!!
				if (translationTable == null) throw new Exception("Error en la tabla de traduccion de palabras!!!");
				
				//3.- Se configura el contexto
				Map context = new HashMap();
				
				//4.- Se crea el reemplazador patrón-texto sustitución basado en 
				//    una tabla de mapeo REGEXP-String sustitucion
				PatternMatchTableBasedCharReplacer charReplacer = null;
				charReplacer = new PatternMatchTableBasedCharReplacer(params.getParam("-patternRegExp"),
																	  translationTable,
																	  eventListener);
				
				//***************************************
				//*Ejecucion
				//***************************************
				//Dos posibles casos:
				//A.- Sustitucion sobre un unico fichero
				params.addParamDef("-srcFile","Fichero de origen",
								   MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
				params.addParamDef("-destFile","Fichero destino",
								   MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);

				params.parseParams(args);
				if (params.areValid()) {
					/// CASO 1: Se especifica el fichero origen y el destino
					R01FLog.to("r01f.test").info("CASO 1: Un único fichero....");
					R01FLog.to("r01f.test").info(params.toString());
					
					// The single-file replacer is built with "<" and ">" as its delimiters and
					// shares the event listener with the char replacer.
					FileReplacer fileReplacer = new FilteredFileReplacer("<", ">",eventListener);
					fileReplacer.doReplace(context,
										   params.getParam("-srcFile"),params.getParam("-destFile"),
										   charReplacer);
				}
				else {
					//B.- Sustitucion sobre un directorio
					params.removeParamDef("-srcFile");
					params.removeParamDef("-destFile");
					
					params.addParamDef("-dir","Directorio",
									   MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
					params.addParamDef("-fileFilterExpr","Expresion que han de verificar los nombres de los ficheros",
									   MainParamsParser.PARAM_TYPE_GENERAL,false);
					
					params.parseParams(args);
					if (params.areValid()) {
						/// CASO 2: Se especifica un directorio
						R01FLog.to("r01f.test").info("CASO 2: Un directorio....");
						R01FLog.to("r01f.test").info(params.toString());
						
						DirectoryReplacer dirReplacer = new DirectoryReplacer(eventListener);
						// The directory replacer is handed a fresh `FilteredFileReplacer` with the
						// same "<" and ">" delimiters to use on each file.
						dirReplacer.doReplace(context,
											  params.getParam("-dir"),params.getParam("-fileFilterExpr"),
											  charReplacer,
											  new FilteredFileReplacer("<", ">",eventListener));
					}
					else {
						// Logged when neither the single-file nor the directory parameter set
						// validates.
						R01FLog.to("r01f.test").info("ERROR EN LOS PARAMETROS DE ENTRADA!!!!");
						R01FLog.to("r01f.test").info(_composeHelpMsg());					
					}
				}
				} finally {
				//Se para el logger
				logger.stop();
				}
				// Reached only when the base parameters were valid and no exception escaped the
				// inner block.
				R01FLog.to("r01f.test").info("FIN!!!!!");
			}
			else {
				R01FLog.to("r01f.test").info("ERROR EN LOS PARAMETROS DE ENTRADA!!!!");
				R01FLog.to("r01f.test").info(_composeHelpMsg());	
			}
		}
		catch (Exception ex) {
			ex.printStackTrace(System.out);
			R01FLog.to("r01f.test").info("Exception!!!" + ex.toString());
		}
	
	}
	
	/**
	 * Compone el mensaje de ayuda
	 * @return mensaje de ayuda con el uso de los parametros
	 */
	private static String _composeHelpMsg() {
		// Builds its own parser with the same base definitions as `main`, so the usage text does
		// not depend on any parse state.
		StringBuffer sb = new StringBuffer("");
		
		MainParamsParser params = new MainParamsParser();
		params.addParamDef("-patternRegExp","Expresion regular para buscar el texto donde hacer la sustitucion",
						   MainParamsParser.PARAM_TYPE_GENERAL,true);
		params.addParamDef("-mapFile","Fichero de mapeo para la traduccion",
						   MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
		params.addParamDef("-logFile","Fichero de log",
						   MainParamsParser.PARAM_TYPE_ALFANUMERIC,false);
		sb.append("Utilizacion:\r\n");
		sb.append("-----------------------------------------------------\r\n");
		sb.append("Para remplazar texto en un unico fichero: \r\n");
		params.addParamDef("-srcFile","Fichero de origen",
						   MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
		params.addParamDef("-destFile","Fichero destino",
						   MainParamsParser.PARAM_TYPE_ALFANUMERIC,false);
		
		sb.append(params.getParamsUsageMessage());

		sb.append("\r\n\r\n");
		
		sb.append("Para remplazar texto en varios ficheros en una estructura de directorios:\r\n");
		// The single-file definitions are removed before the directory ones are added, so the
		// second usage block lists only the base and directory parameters.
		params.removeParamDef("-srcFile");
		params.removeParamDef("-destFile");
		params.addParamDef("-dir","Directorio",
						   MainParamsParser.PARAM_TYPE_ALFANUMERIC,true);
		params.addParamDef("-fileFilterExpr","Expresion que han de verificar los nombres de los ficheros",
						   MainParamsParser.PARAM_TYPE_GENERAL,false);
		sb.append(params.getParamsUsageMessage());
		
		return sb.toString();
	}
}
