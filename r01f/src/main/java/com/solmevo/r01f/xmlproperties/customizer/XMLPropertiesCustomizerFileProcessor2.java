/*
 * Generates customized property files from template directory trees. main reads command-line
 * parameters and decides what to process: either one template dir, target dir and vars file given
 * outright, or every env/appCode pair, with paths derived from a workspace and some pairs skipped
 * by exclusion patterns. For each run, _customizeProperties checks the paths and parses the vars
 * XML into Properties. It then walks the template tree with CustomizerDirWalkerEventListener,
 * which copies the directory structure under the target, substituting '$'-prefixed variables in
 * directory and file names, and writes each template's customized text. The listener pushes its
 * current target path when it enters a directory and pops it on exit, so those callbacks must
 * arrive in nested, balanced order.
 */
package com.solmevo.r01f.xmlproperties.customizer;

import com.solmevo.r01f.file.DirectoryWalker;
import com.solmevo.r01f.file.DirectoryWalkerEventListener;
import com.solmevo.r01f.file.FileUtils;
import com.solmevo.r01f.util.MainParamsParser;
import com.solmevo.r01f.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLPropertiesCustomizerFileProcessor2 {
	
	private static final Logger log = LoggerFactory.getLogger(XMLPropertiesCustomizerFileProcessor2.class);

	/**
	 * Receives the walker's callbacks for one run; its state is valid only for a single walk of
	 * one template tree.
	 */
	private class CustomizerDirWalkerEventListener 
	     implements DirectoryWalkerEventListener {
	   
		private String _targetDirPath = null;
		private XMLPropertiesCustomizer _propsCustomizer = null;
		private Properties _vars = null;
		
		/**
		 * Kept in raw form, with variables unresolved, and resolved at each use; the resolved form
		 * is never stored back.
		 */
		private String _currTargetDirPath = null;
		/**
		 * Holds the parent's raw target path for each directory currently entered.
		 */
		private Stack /*<String(targetDirPath)>*/ _prevTargetDirPaths = null;
		
		/**
		 * Leaves every field null; only the three-argument constructor sets up the stack and paths
		 * that the callbacks use.
		 */
		public CustomizerDirWalkerEventListener() {
			//DO NOTHING
		}
		public CustomizerDirWalkerEventListener(final XMLPropertiesCustomizer customizer,
												final Properties vars,
												final String targetDirPath) {
			_propsCustomizer = customizer;
			_vars = vars;
			_targetDirPath = targetDirPath;
			
			// The walk starts from the target root.
			_currTargetDirPath = _targetDirPath;
			_prevTargetDirPaths = new Stack();
		}
		
		private final static String REPOSITORY_PATH_CVS = "CVS";
		private final static String REPOSITORY_PATH_SVN = ".svn";
		@Override
		public void enteringDirectory(final File theDirectory) {
			// Matches the text anywhere after position 0 of the absolute path, so any path
			// containing "CVS" or ".svn", including inside a longer name, is skipped.
			// exitingDirectory uses the same test, so skipped directories never push or pop and
			// the stack stays balanced.
			if (theDirectory.getAbsolutePath().indexOf(REPOSITORY_PATH_CVS) > 0 ||
				theDirectory.getAbsolutePath().indexOf(REPOSITORY_PATH_SVN) > 0) return;
			
			//(push)
			_prevTargetDirPaths.push(_currTargetDirPath);
			
			// 	Actualizar el target path (incluye el target path en su forma más desnuda, sin replacing)
			_currTargetDirPath = _currTargetDirPath + File.separator + theDirectory.getName();
			
			// Crear el target dir (si no existe...)
			String newDirPath = StringUtils.replaceVariableValues(_currTargetDirPath,  // mantiene el patron ${...} si no son resueltos
																  '$',				   // prefijo
																  _vars); 			   // variables
			File newDir = new File(newDirPath);
			// mkdir creates only the last level and its result is ignored; the parent exists
			// because it was created on its own entry or is the checked target root.
			if (!newDir.exists()) newDir.mkdir() ;
		} 
		
		@Override
		public void exitingDirectory(final File theDirectory) {
			if (theDirectory.getAbsolutePath().indexOf(REPOSITORY_PATH_CVS) > 0 ||
				theDirectory.getAbsolutePath().indexOf(REPOSITORY_PATH_SVN) > 0) return;
			
			//(pop)
			_currTargetDirPath = (String)_prevTargetDirPaths.pop();
		}
		
		@Override
		public void file(File theFile) {
			try {
				// Saltarselo si es un directorio de control de version
				if (theFile.getAbsolutePath().indexOf(REPOSITORY_PATH_CVS) > 0 ||
					theFile.getAbsolutePath().indexOf(REPOSITORY_PATH_SVN) > 0) return;
				
				// Progress goes to standard output, not to the log.
				System.out.print("- fichero: " + theFile.getAbsolutePath() + "\n");
				
				//Procesar el fichero a traves del PropertiesCustomizer
				String currFileCustomized = _propsCustomizer.customize(new FileReader(theFile),
									                      			   _vars);                                      
				log.debug(" [OK]");
				
				// Guardar el fichero
				String filePath = _currTargetDirPath + File.separator + theFile.getName();
				filePath = StringUtils.replaceVariableValues(filePath,  // mantiene el patron ${...} si no son resueltos
													         '$',				    // prefijo
													         _vars); 			  // variables		
				// getBytes uses the platform default charset.
				FileUtils.saveFile(new File(filePath),new ByteArrayInputStream(currFileCustomized.getBytes()));                                                                             
				
			}
			catch(FileNotFoundException fnfEx) {
				log.debug("[error]");
				fnfEx.printStackTrace(System.out);
			} catch (IOException ioEx) {
				log.debug("[error]");
				ioEx.printStackTrace(System.out);
			}
		}
	}


	public static void main(String[] args) {

			try {
				/**parametros de entrada:
				 * -appCode
				 * -env
				 * -templatesDir
				 * -targetDir
				 * -varsFile
				 * -keepNotMatchingIfs
				 */
				long t1 = System.currentTimeMillis();
				
				// 1.- Parsear los parametros de entrada
				MainParamsParser mainParamsParser = new MainParamsParser();
				
				// Defines every accepted parameter before parseParams; getParam later returns null
				// for any that were not given.
				mainParamsParser.addParamDef("-appCode",
						 					 "Codigo de aplicacion",
						  					 MainParamsParser.PARAM_TYPE_GENERAL,
						  					 true);	
				mainParamsParser.addParamDef("-env",
											 "Entorno (loc/sb_des/des/sb_pru/pru/pro)",
										  	 MainParamsParser.PARAM_TYPE_GENERAL,
										  	 true);	
				mainParamsParser.addParamDef("-exceptionRegExp",
											 "Expresion regular que indica que appCodes no se aplican segun el env ",
										  	 MainParamsParser.PARAM_TYPE_GENERAL,
										  	 true);
				
				mainParamsParser.addParamDef("-varsFile",
						 					 "Fichero XML con los valores de las variables",
						  					 MainParamsParser.PARAM_TYPE_ALFANUMERIC,
						  					 false);	
				
				mainParamsParser.addParamDef("-templatesDir",
						 					 "Directorio donde se encuentran los ficheros 'plantilla'",
						  					 MainParamsParser.PARAM_TYPE_ALFANUMERIC,
						  					 false);
				
				mainParamsParser.addParamDef("-targetDir",
											 "Directorio donde dejar los ficheros customizados",
										  	 MainParamsParser.PARAM_TYPE_ALFANUMERIC,
										  	 false);
				
				mainParamsParser.addParamDef("-keepNotMatchingIfs",
											 "Devolver las condiciones if que no se cumplan",
										  	 MainParamsParser.PARAM_TYPE_BOOLEAN,
										  	 false);	
				
				mainParamsParser.addParamDef("-workspaceDir",
											 "Directorio del WorkSpace",
										  	 MainParamsParser.PARAM_TYPE_ALFANUMERIC,
										  	 false);
				mainParamsParser.parseParams(args);
				
				//2.- Validar los parametros y propiedades de configuracion
				if (mainParamsParser.areValid() == true) {
					// Tomar los parametros
					String appCode = mainParamsParser.getParam("-appCode");
					
					String env = mainParamsParser.getParam("-env");
					
					String exceptionRegExp = mainParamsParser.getParam("-exceptionRegExp");
					
					String templatesDirPath = mainParamsParser.getParam("-templatesDir");
					String targetDirPath = mainParamsParser.getParam("-targetDir");
					String varsFilePath = mainParamsParser.getParam("-varsFile");
					
					String workspaceDirPath = mainParamsParser.getParam("-workspaceDir");
					
					Map exceptionMap = new HashMap();
					
					// Format is "envPattern:app;app,envPattern:app". Example
					// "pro:abc12;xyz3,des:abc12" gives {pro=[abc12,xyz3], des=[abc12]}. An entry
					// without ':' throws ArrayIndexOutOfBounds, which the outer catch reports,
					// ending the run. A repeated key replaces the earlier list.
					if(exceptionRegExp!= null && exceptionRegExp.length() > 0){

						String[] exceptionRegExps = exceptionRegExp.split(",");

						for(int i=0; i<exceptionRegExps.length; i++){
							String[] parKeyValue = exceptionRegExps[i].split(":");
							String key = parKeyValue[0] ;
							List appsToExclude = new ArrayList(Arrays.asList(parKeyValue[1].split(";")));						
							
							exceptionMap.put(key, appsToExclude);
						}
						
					}
					
					// True only for the text "true", in any case; absent or any other value gives
					// false.
					boolean keepNotMatchingIfs = mainParamsParser.getParam("-keepNotMatchingIfs") != null ? 
															mainParamsParser.getParam("-keepNotMatchingIfs").equalsIgnoreCase("true") : 
															false;
					
					//3.- Procesar los datos recibidos
					if (appCode != null && env != null && templatesDirPath== null && targetDirPath == null &&  varsFilePath == null){
						/*--------------------------------------------------------------------
							  								MODO 1: appCode
							  --------------------------------------------------------------------*/
						String[] envSplitted = env.split(",");
						
						// Both params may hold comma-separated lists; every env is combined with
						// every appCode.
						for(int j=0; j<envSplitted.length; j++){
							
							String[] appCodeSplitted = appCode.split(",");
							
							for(int i=0; i<appCodeSplitted.length; i++){
								// Splits at each boundary between a digit and a non-digit:
								// "abc12def" gives ["abc","12","def"], so appCodeRoot is "abc12".
								// A code with no such boundary has only one element, and index 1
								// throws.
								String[] appCodeRootAux = appCodeSplitted[i].split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
								String appCodeRoot = appCodeRootAux[0] + appCodeRootAux[1];
								
								
								// A given workspace is used as is. Otherwise the fixed default is
								// assigned, and because the variable is reused, it stays in place
								// for all later iterations.
								if(workspaceDirPath != null && !"".equals(workspaceDirPath)){
									// DESDE EL PROPIO WORKSPACE
									templatesDirPath = workspaceDirPath;
								}else{
									// DESDE FUERA DEL WORKSPACE 
									workspaceDirPath = "d:/tools/workspaces/p12workspaceWL8/";
								}
								// Overwrites the value set just above. The workspace is
								// concatenated without a separator, so it must end with "/":
								// "/ws/" and "abc12" give "/ws/abc12Config/template".
								templatesDirPath = workspaceDirPath + appCodeSplitted[i]+"Config/template";								
								
								String[] envSplittedAux = envSplitted[j].split("/");
								String targetDirPathAux = "";
								
								// Builds the env subpath, skipping "r01" segments. "des/r01" gives
								// "des/serapp/" because "serapp" is added after a first segment
								// that doesn't start with "loc". "loc" gives "loc/" and stops.
								// "pru/x" gives "pru/serapp/x/".
								for(int x = 0; x < envSplittedAux.length; x++){
									
									if(!envSplittedAux[x].equalsIgnoreCase("r01")){
										targetDirPathAux += envSplittedAux[x]+"/";
										if(envSplittedAux[x].indexOf("loc") == 0){
											break;
										}else{
											if(x == 0){
												targetDirPathAux += "serapp" + "/";
											}
										}										
									}
								}
								// The appCode is appended unless "loc" occurs anywhere in the env
								// string, a looser test than the starts-with check in the loop.
								// Example: "/ws/", "abc12", "des/r01" gives
								// "/ws/abc12Config/des/serapp/abc12".
								targetDirPath = workspaceDirPath + appCodeSplitted[i]+"Config/" + targetDirPathAux + (envSplitted[j].indexOf("loc") != -1 ? "" : appCodeSplitted[i]) ; 
								
								
								String[] domainAndEnv = envSplitted[j].split("/"); 
								
								// A single-segment env names the file directly: "des" gives
								// "/ws//r01mLibs/_ejie_environment_properties/abc12/abc12.properties.vars.des.xml".
								if(domainAndEnv.length == 1){
									varsFilePath = workspaceDirPath + "/"+ "r01mLibs/_ejie_environment_properties/" + appCodeRoot + "/" + appCodeRoot + ".properties.vars."+ envSplitted[j]+".xml"; 
								}else{
									// With a second segment "r01", the folder is the first
									// segment: "des/r01" gives
									// ".../abc12/des/abc12.properties.vars.des.xml". Otherwise the
									// folder is the whole env string, slash included. The file
									// suffix is always the first segment.
									varsFilePath = workspaceDirPath + "/"+ "r01mLibs/_ejie_environment_properties/" +  appCodeRoot +"/" + (domainAndEnv[1].equalsIgnoreCase("r01") ? domainAndEnv[0] : envSplitted[j]) + "/" + appCodeRoot + ".properties.vars."+domainAndEnv[0]+".xml"; 
								}
								log.debug("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
								log.debug("Parametros de llamada:");
								log.debug("...-appCode=" + appCodeSplitted[i]);
								log.debug("...-env=" + envSplitted[j]);
								log.debug("...-templatesDir=" + templatesDirPath);
								log.debug("...-workspaceDir=" + workspaceDirPath);
								log.debug("...-targetDir=" + targetDirPath);
								log.debug("...-varsFile=" + varsFilePath);				
								log.debug("\r\n\r\n..............................................................");				
								
								boolean customize = true;
								
								// Each key is wrapped in ".*", so it matches when the key's regex
								// appears anywhere in the env. The appCode must then equal a
								// listed entry exactly, case included. The first hit skips the
								// pair.
								Iterator excludePatterns = exceptionMap.keySet().iterator();
								while(excludePatterns.hasNext()){
									String pattern = (String)excludePatterns.next();
									Pattern p = Pattern.compile(".*"+pattern+".*");
									Matcher m = p.matcher(envSplitted[j]);
									if(m.matches() && ((List)exceptionMap.get(pattern)).contains(appCodeSplitted[i])){
										customize = false;
										break;
									}
								}
								
								// A validation exception thrown here reaches the outer catch and
								// stops all remaining env/appCode pairs.
								if(customize){
									// 2.- Customizar los ficheros de propiedades del appCode
									_customizeProperties(keepNotMatchingIfs,appCodeSplitted[i],templatesDirPath,targetDirPath,varsFilePath);
								}
								
								
							}
						}						
						
						
					} else if (templatesDirPath!= null && targetDirPath != null && varsFilePath != null){
					/*--------------------------------------------------------------------
								  MODO 2: dirs & files
						  --------------------------------------------------------------------*/	
						_customizeProperties(keepNotMatchingIfs,appCode,templatesDirPath,targetDirPath,varsFilePath);
						
					} else {
						log.debug("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
						log.debug("Error en los parametros de llamada. Hay dos formas de utilización:");
						log.debug("...-appCode=[codigoAplicacion]");
						log.debug("...-env=[Entorno (loc/softbase_desarrollo/desarrollo_/softbase_pruebas/pruebas_/produccion_)" );
						log.debug("...-templatesDir=[directorio con las plantillas] -targetDir=[directorio destino] -varsFile=[fichero de varialbes]" );

						log.debug("\r\n\r\n..............................................................");				
						// Exits with status 0 and skips the elapsed-time log.
						System.exit(0);
					}
				} else {
					// Reached when parseParams found the arguments invalid.
					log.debug("ERROR AL INVOCAR AL PROGRAMA.\r\n" +
							 "Faltan parametros:");
					log.debug(mainParamsParser.getParamsUsageMessage());
				}
				
				long t2 = System.currentTimeMillis();
				// Seconds use integer division: 2500 ms logs "2sg - 2500msg".
				log.debug("\r\n\r\nTime Elapsed: " + (t2 - t1) / 1000 + "sg - " + (t2 - t1) +"msg");
			}
			catch(Exception ex) {
				// Any exception ends the whole run after printing its stack trace.
				ex.printStackTrace();
			}
		}
		
		/**
		 * Fails fast before any output is written: the templates and target directories must
		 * already exist, since the target root is never created, and the vars path must be an
		 * existing non-directory.
		 */
		private static void _customizeProperties(final boolean keepNotMatchingIfs,String appCode, String templatesDirPath, String targetDirPath, String varsFilePath)
		throws Exception {
			// Validaciones
			File templatesDirFile = new File(templatesDirPath);
			if (!templatesDirFile.exists()) throw new Exception("No existe el directorio " + templatesDirPath + " con las plantillas de los ficheros de propiedades!");
			if (!templatesDirFile.isDirectory()) throw new Exception(templatesDirPath + " NO es un DIRECTORIO!");
	
			File targetDirFile = new File(targetDirPath);
			if (!targetDirFile.exists()) throw new Exception("No existe el directorio destino " + targetDirFile + " donde se van a dejar las propiedades parametrizadas");
			if (!targetDirFile.isDirectory()) throw new Exception(targetDirFile + " NO es un DIRECTORIO!");
	
			File varsFile = new File(varsFilePath);
			if (!varsFile.exists()) throw new Exception("No existe el fichero XML con las variables " + varsFilePath);
			if (varsFile.isDirectory()) throw new Exception(varsFile + " NO es un fichero!!!");
	
			
			// 1.- Procesar el fichero de valores de variables
			log.debug("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
			log.debug("Parametrizando los ficheros de propiedades del directorio " + templatesDirPath + "...");
			log.debug("...se utilizan las variables del fichero " + varsFilePath);
			log.debug("...los ficheros parametrizados resultantes se dejaran en el directorio " + targetDirPath);
			log.debug("\r\n\r\n..............................................................");
			
			// Procesar el fichero de variables
			XMLPropertiesCustomizer customizer = new XMLPropertiesCustomizer(appCode,keepNotMatchingIfs);
			// The vars are parsed once and shared by every file of this walk.
			Properties vars = customizer.parseVarsXMLFile(new FileInputStream(varsFilePath));
			
			// log de las variables parseadas
			log.debug("Valores de las variables:\r\n" +
						 customizer.composeVarsDebugInfo(vars));
			log.debug("\r\n\r\n..............................................................");
			// 2.- Customizar los ficheros de propiedades
			log.debug("Customizando los ficheros de propiedades:");
			
			// create a listener
			XMLPropertiesCustomizerFileProcessor2 proc = new XMLPropertiesCustomizerFileProcessor2();
			// The listener is an inner (non-static) class, so it needs an enclosing instance,
			// hence proc.
			CustomizerDirWalkerEventListener eventListener = proc.new CustomizerDirWalkerEventListener(customizer,vars,targetDirPath);
			
			// walk the directories
			DirectoryWalker dirWalk = new DirectoryWalker(templatesDirPath,
												  eventListener);			
			// Each next() step drives the listener callbacks; the returned value is unused.
			while(dirWalk.hasNext()) {
				dirWalk.next();
			}
		}
	}
