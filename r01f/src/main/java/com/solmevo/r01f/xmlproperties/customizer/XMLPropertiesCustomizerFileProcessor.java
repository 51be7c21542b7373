package com.solmevo.r01f.xmlproperties.customizer;

import com.solmevo.r01f.file.DirectoryWalker;
import com.solmevo.r01f.file.DirectoryWalkerEventListener;
import com.solmevo.r01f.file.FileUtils;
import com.solmevo.r01f.util.MainParamsParser;
import com.solmevo.r01f.util.StringUtils;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parametriza ficheros de propiedades XML de acuerdo a una serie de valores de variables contenidas
 * en un fichero XML
 */
public class XMLPropertiesCustomizerFileProcessor {
    
/////////////////////////////////////////////////////////////////////////////////////////
//  LOGGER
/////////////////////////////////////////////////////////////////////////////////////////
    private static final Logger log = LoggerFactory.getLogger(XMLPropertiesCustomizerFileProcessor.class);
/////////////////////////////////////////////////////////////////////////////////////////
// DIRECTORY WALKER LISTENER
/////////////////////////////////////////////////////////////////////////////////////////
    private class CustomizerDirWalkerEventListener 
    	  implements DirectoryWalkerEventListener {
    	
    	private String _targetDirPath = null;
    	private XMLPropertiesCustomizer _propsCustomizer = null;
    	private Properties _vars = null;
    	
    	/**
    	 * Holds the target path with '$' variables still unreplaced; replacement happens only when
    	 * the path is used.
    	 */
    	private String _currTargetDirPath = null;
    	/**
    	 * Holds the parent's target path for each entered directory, restored on exit.
    	 */
    	private Stack _prevTargetDirPaths = null;
    	
    	private static final String REPOSITORY_PATH_CVS = "CVS";
    	private static final String REPOSITORY_PATH_SVN = ".svn";
    	
    	/**
    	 * Leaves every field null. Only the three-argument constructor prepares the stack and
    	 * paths the callbacks rely on.
    	 */
    	public CustomizerDirWalkerEventListener() {
    			// nothing
    	}
    	public CustomizerDirWalkerEventListener(final XMLPropertiesCustomizer customizer,
    											final Properties vars,
    											final String targetDirPath) {
    		_propsCustomizer = customizer;
    		_vars = vars;
    		_targetDirPath = targetDirPath;
    		
    		_currTargetDirPath =  _targetDirPath;
    		_prevTargetDirPaths = new Stack();
    	}

		@Override
		public void enteringDirectory(File theDirectory) {
			// Matching is by substring anywhere in the absolute path. Any directory whose path
			// contains "CVS" or ".svn", at any depth, is skipped without a push.
			if (theDirectory.getAbsolutePath().indexOf(CustomizerDirWalkerEventListener.REPOSITORY_PATH_CVS) <= 0 
				&& theDirectory.getAbsolutePath().indexOf(CustomizerDirWalkerEventListener.REPOSITORY_PATH_SVN) <= 0) {
				// Almacen el path previo
				_prevTargetDirPaths.push(_currTargetDirPath);
				
				// Calcular el nuevo path
				_currTargetDirPath = _currTargetDirPath + File.separator + theDirectory.getName();
				
				// Reemplaza las variables por su valor en el path
				String newDirPath = StringUtils.replaceVariableValues(_currTargetDirPath,'$',_vars);
				
				// si el nuevo path no existe crea el directorio
				File newDir = new File(newDirPath);
				// mkdir creates a single level, so the parent must already exist. The target root
				// is checked by _customizeProperties and each parent is created on entering it.
				if(!newDir.exists()){
					newDir.mkdir();
				}
			} else {
				return;
			}
		}
		@Override
		public void exitingDirectory(File theDirectory) {
			// Uses the same test as enteringDirectory so every push there has exactly one pop
			// here; if the two conditions drift apart, the stack and the current target path fall
			// out of step.
			if (theDirectory.getAbsolutePath().indexOf(CustomizerDirWalkerEventListener.REPOSITORY_PATH_CVS) <= 0 
					&& theDirectory.getAbsolutePath().indexOf(CustomizerDirWalkerEventListener.REPOSITORY_PATH_SVN) <= 0) {
				_currTargetDirPath = (String)_prevTargetDirPaths.pop();
			} else {
				return;
			}
		}

		@Override
		public void file(File theFile) {
			try {
				// No hacer el replace de los ficheros en los directorios Manejadores de Concurrencia de CVS => saltar este fichero
				if (theFile.getAbsolutePath().indexOf(CustomizerDirWalkerEventListener.REPOSITORY_PATH_CVS) > 0 
						|| theFile.getAbsolutePath().indexOf(CustomizerDirWalkerEventListener.REPOSITORY_PATH_SVN) > 0) return;
	    		
				log.debug("- fichero: " + theFile.getAbsolutePath() + "\n");
				
				// Customizar las propiedades del fichero de propiedades actual
				String currFileCustomized = _propsCustomizer.customize(new FileReader(theFile),_vars);
				log.debug(" [OK]");
				
				// Dejar las propiedades customizadas en el directorio destino
				String filePath = _currTargetDirPath + File.separator + theFile.getName();
				// The "wl11_" test runs before '$' variables are replaced. The text must therefore
				// appear literally in the target root or a template directory name, not come from
				// a variable value.
				if ( theFile.getName().equalsIgnoreCase("r01m.logback.properties.xml") && filePath.indexOf("wl11_") == -1 ) {					
					return ;
				}
				
				filePath = StringUtils.replaceVariableValues(filePath,'$',_vars);
				// getBytes uses the platform default charset.
				FileUtils.saveFile(new File(filePath),
								   new ByteArrayInputStream(currFileCustomized.getBytes()));
				
			} catch (FileNotFoundException fnfEx) {
				log.debug("[error]");
				fnfEx.printStackTrace(System.out);
			} catch (IOException ioEx) {
				log.debug("[error]");
				ioEx.printStackTrace(System.out);
			}
		}
    }
/////////////////////////////////////////////////////////////////////////////////////////
// MAIN
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Entry point
	 * @param args
	 */
    public static void main(String[] args) {
		// Templates
    	/* ******************************************
    	   -appCode=rXX
		   -env=[Entorno (loc/desarrollo/pre_desarrollo/pre_produccion/produccion)
		   -exceptionRegExp
		   Define las aplicaciones que no se tendran en cuenta de acuerdo al entorno de despliegue
		   Se especifica mediante una lista de parejas (exceptionKey:exceptionValues) separadas por comas (de forma que en 
		   ningun momento se utilice la "," dentro de las exceptionKey y/o exceptionValues)		 
		   	  - exceptionKey: cadena utilizada a modo de expresion regular para buscar en el nombre de un entorno (ej. en vizs_pru encuentra "vizs" con lo que deja de lado las aplicaciones que forman parte de exceptionValues)
		   	  - exceptionValues: lista de codigos de aplicacion separados por ";"
		   
		   Por ejemplo: -exceptionRegExp=vizs_:r01s;r01c,vice_pru:r01h
		   						--> customiza los entornos vizs_loc, vizs_dis, vizs_des, vizs_jdi, vizs_sb_des,... 
		   						   para todas las aplicaciones salvo para r01s y r01c
		    					--> customiza los entornos vice_loc, vice_dis, vice_des, vice_jdi, vice_sb_des,...
		    					       para todas las aplicaciones salvo para r01h
        ****************************************** */
		// Unicamente con los directorios:
		// 	   -templatesDir=[directorio con las plantillas] -targetDir=[directorio destino] -varsFile=[fichero de varialbes]
		// Con codigo de aplicacion y entorno (sin -templatesDir, -targetDir ni -varsFile, que se calculan):
	    //     -appCode=rXX
		//		   -env=[Entorno (loc/desarrollo/pre_desarrollo/pre_produccion/produccion)	
        // 			(****IMPORTANTE**** las plantillas solo deben incluir los ficheros de propiedades)
		//	   el fichero de variables es "[codigoApp].properties.vars.[entorno].xml"
		//		   -workingRootDir=[directorio raiz de trabajo; si no se indica se utiliza uno por defecto]
		//    -varsRootDir=[directorio raiz de ficheros de variables; si no se indica se utiliza uno por defecto]
		
    	try {
    		long t1 = System.currentTimeMillis();
    		
	    	// Define y parse los parametros de entrada al Main
			MainParamsParser mainParamsParser = new MainParamsParser();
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
			mainParamsParser.addParamDef("-workingRootDir",
										 "Directorio raiz de trabajo, debe acabar con el separador de paths.",
										 MainParamsParser.PARAM_TYPE_ALFANUMERIC,
										 false);
			mainParamsParser.addParamDef("-varsRootDir",
										 "Directorio raiz de ficheros de variables, debe acabar con el separador de paths.",
										 MainParamsParser.PARAM_TYPE_ALFANUMERIC,
										 false);
			mainParamsParser.parseParams(args);
			
			if (mainParamsParser.areValid()) {
				// Si los parametros pasados al Main son válidos => obtener los parametros de trabajo
				String appCode = mainParamsParser.getParam("-appCode");
				String env = mainParamsParser.getParam("-env");
				String exceptionRegExp = mainParamsParser.getParam("-exceptionRegExp");
				String templatesDirPath = mainParamsParser.getParam("-templatesDir");
				String targetDirPath = mainParamsParser.getParam("-targetDir");
				String varsFilePath = mainParamsParser.getParam("-varsFile");				
				String workingRootDirPath = mainParamsParser.getParam("-workingRootDir");
				String varsRootDirPath = mainParamsParser.getParam("-varsRootDir");
				
				// Parsear la expRegular
				Map<String, List<String>> exceptionMap = Maps.newHashMap();
				// A null or empty value leaves the map empty, so nothing is excluded.
				if(exceptionRegExp != null && exceptionRegExp.length() > 0){
					String [] exceptionRegExps = exceptionRegExp.split(",");
					for(int i=0; i<exceptionRegExps.length;i++){
						// An entry without ':' makes parKeyValue[1] throw. That ends the whole run
						// in the outer catch. A repeated key keeps only its last list.
						String [] parKeyValue = exceptionRegExps[i].split(":");
						String key = parKeyValue[0];
						List<String> appsToExclude = new ArrayList<String>(Arrays.asList(parKeyValue[1].split(";")));
						exceptionMap.put(key, appsToExclude);
					}
				}
				
				// ¿dejar los if que no se cumplen?
				boolean keepNotMatchingIfs = (mainParamsParser.getParam("-keepNotMatchingIfs")!= null) 
										  && mainParamsParser.getParam("-keepNotMatchingIfs").equalsIgnoreCase("true");

				// Code mode needs all three paths absent and explicit mode needs all three
				// present. Any mix falls through to the usage message.
				if (appCode != null && env != null 
					&& templatesDirPath == null && targetDirPath == null && varsFilePath == null) {
					// Usando el codigo de aplicacion y el directorio de instalacion, buscar un directorio con plantillas y aplicar la migracion
					String[] envSplitted = env.split(",");
					// Every env is combined with every app code.
					for(int j=0; j<envSplitted.length; j++){
						String[] appCodeSplitted = appCode.split(",");
						for(int i=0; i<appCodeSplitted.length; i++){
							// Template path
							String appCodeRoot = "r01";
							// A 4-character code drops one character and a 5-character code drops
							// two ("r01s" and "r01sa" both give "r01"). Any other length keeps
							// "r01".
							if( appCodeSplitted[i].length() == 4 ){
								appCodeRoot = appCodeSplitted[i].substring(0,appCodeSplitted[i].length()-1);
							}else if ( appCodeSplitted[i].length() == 5 ){
								appCodeRoot = appCodeSplitted[i].substring(0,appCodeSplitted[i].length()-2);
							}
							// The working root is concatenated directly, so it must end with a
							// path separator.
							if(!StringUtils.isEmptyString(workingRootDirPath)){
								templatesDirPath = workingRootDirPath + appCodeSplitted[i] + "/" +
											  appCodeSplitted[i] + "Config/template";
							} else {
								templatesDirPath = "d:/tools_workspaces/eclipse/r01_wl11/" + 
											  appCodeSplitted[i] + "/" + appCodeSplitted[i] + "Config/template"; //SOLO SON LOS FICHEROS DE LAS PROPIEDADES
							}
							
							
							// Target path (configuration uses serapp in path)
							String [] envSplittedAux = envSplitted[j].split("/");
							String targetDirPathAux = "";
							// Builds the target subpath from the env segments. Segments equal to
							// "r01" are dropped, and a segment starting with "loc" ends the walk.
							// Only the first segment gets "serapp/" after it: "des" gives
							// "des/serapp/", while "loc" gives "loc/".
							for(int x=0; x<envSplittedAux.length;x++){
								if(!envSplittedAux[x].equalsIgnoreCase("r01")){
									targetDirPathAux = targetDirPathAux + envSplittedAux[x] + "/";
									if(envSplittedAux[x].indexOf("loc") == 0){
										break;
									}else if(x == 0){
										targetDirPathAux = targetDirPathAux + "serapp/";
									}
								}
							}
							if(!StringUtils.isEmptyString(workingRootDirPath)){
								targetDirPath = workingRootDirPath + appCodeSplitted[i] + "/";
							} else {
								targetDirPath = "d:/tools_workspaces/eclipse/r01_wl11/" + appCodeSplitted[i] + "/";
							}
							// With env "des" and app r01s, the result is root +
							// "r01s/r01sConfig/des/serapp/r01s". With env "des/backend" it is root
							// + "r01s/r01sConfig/des/backend/": "serapp/" is removed and no app
							// code is added.
							targetDirPath = targetDirPath + appCodeSplitted[i] + "Config/" 
												+ (targetDirPathAux.indexOf("backend") > 0 ? targetDirPathAux.replaceAll("serapp/", "") : targetDirPathAux) 
												+ (targetDirPathAux.indexOf("backend") > 0 ? "" : appCodeSplitted[i]);
							
							
							// Vars path (file name are as 'domain'.'environment')
							String[] domainAndEnv = envSplitted[j].split("/");
							if(!StringUtils.isEmptyString(varsRootDirPath)){
								varsFilePath = varsRootDirPath;
							} else {
								varsFilePath = "d:/tools_workspaces/eclipse/comun/Migracion_a_WL11/";
							}
							// The directory is the env itself, slashes included, while the file
							// name uses only its first segment. For app r01s and env "des/backend"
							// this gives
							// "_ejie_environment_properties/r01/des/backend/r01.properties.vars.des.xml".
							varsFilePath = varsFilePath + "_ejie_environment_properties/" + appCodeRoot + "/" 
										   + (domainAndEnv.length == 1 ? domainAndEnv[0] : envSplitted[j]) + "/"
									  		  + appCodeRoot + ".properties.vars." + domainAndEnv[0]  + ".xml";
							
							
							log.debug("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
							log.debug("Parametros de llamada:");
							log.debug("...-appCode=" + appCodeSplitted[i]);
							log.debug("...-env=" + envSplitted[j]);
							log.debug("...-templatesDir=" + templatesDirPath);
							log.debug("...-targetDir=" + targetDirPath);
							log.debug("...-varsFile=" + varsFilePath);
							log.debug("\r\n\r\n..............................................................");
							
							
							// ¿customizar?
							boolean customize = true;
							Iterator<String> excludePatterns = exceptionMap.keySet().iterator();
							while(excludePatterns.hasNext()){
								String pattern = excludePatterns.next();
								// The key is wrapped as ".*key.*" and used as a regular
								// expression. It excludes when it occurs anywhere in the env, and
								// regex metacharacters in the key take effect.
								Pattern p = Pattern.compile(".*"+pattern+".*");
								Matcher m = p.matcher(envSplitted[j]);
								if(m.matches() && exceptionMap.get(pattern).contains(appCodeSplitted[i])){
									customize = false;
									break;
								}
							}
							
							// ¡customizar!
							if(customize){
								_customizeProperties(keepNotMatchingIfs,
													 appCodeSplitted[i],templatesDirPath,targetDirPath,varsFilePath);
							}
						}
					}
				} else if ( (templatesDirPath != null && targetDirPath != null && varsFilePath != null)  ) {
					// Unicamente con los directorios
					_customizeProperties(keepNotMatchingIfs,
										 appCode,templatesDirPath,targetDirPath,varsFilePath);
				} else {
					log.debug("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
					log.debug("Error en los parametros de llamada. Hay dos formas de utilización:");
					log.debug("...-appCode=[codigoAplicacion]");
					log.debug("...-env=[Entorno (loc/softbase_desarrollo/desarrollo_/softbase_pruebas/pruebas_/produccion_)");
					log.debug("...-templatesDir=[directorio con las plantillas] -targetDir=[directorio destino] -varsFile=[fichero de varialbes]");
					log.debug("\r\n\r\n..............................................................");
					// Exits with status 0 and skips the elapsed time report.
					System.exit(0);
				}
			} else {
				// Invalid parameters only log the usage; the program then reports the elapsed time
				// and ends normally.
				log.debug("ERROR AL INVOCAR AL PROGRAMA.\r\nFaltan parametros:");
				log.debug(mainParamsParser.getParamsUsageMessage());
			}
		
			long t2 = System.currentTimeMillis();
			// Integer division truncates, so 1999 ms prints as 0sg.
			log.debug("\r\n\r\nElapsed Time: " + ((t2-t1)/1000) + "sg");
			System.out.println("\r\n\r\nElapsed Time: " + ((t2-t1)/1000) + "sg");
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    }
    private static void _customizeProperties(final boolean keepNotMatchingIfs,
    										 final String appCode,final String templatesDirPath,
    										 final String targetDirPath,final String varsFilePath) throws Exception {
    		File templatesDirFile = new File(templatesDirPath);
			if (!templatesDirFile.exists()) throw new Exception("No existe el directorio " + templatesDirPath + " con las plantillas de los ficheros de propiedades!");
			if (!templatesDirFile.isDirectory()) throw new Exception(templatesDirPath + " NO es un DIRECTORIO!");
			
			File targetDirFile = new File(targetDirPath);
			// The target root is not created here and must exist beforehand. Only subdirectories
			// are created during the walk.
			if (!targetDirFile.exists()) throw new Exception("No existe el directorio destino " + targetDirFile + " donde se van a dejar las propiedades parametrizadas");
			if (!targetDirFile.isDirectory()) throw new Exception(targetDirFile + " NO es un DIRECTORIO!");
			
			File varsFile = new File(varsFilePath);
			if (!varsFile.exists()) throw new Exception("No existe el fichero XML con las variables " + varsFilePath);
			if (varsFile.isDirectory()) throw new Exception(varsFile + " NO es un fichero!!!");
			
			log.debug("\r\n\r\n\r\n::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::");
			log.debug("Parametrizando los ficheros de propiedades del directorio "  + templatesDirPath + "...");
			log.debug("...se utilizan las variables del fichero " + varsFilePath);
			log.debug("...los ficheros parametrizados resultantes se dejaran en el directorio " + targetDirPath);
			log.debug("\r\n\r\n..............................................................");
			// Parsear el fichero de valores de las variables
			XMLPropertiesCustomizer customizer = new XMLPropertiesCustomizer(appCode,keepNotMatchingIfs);
			// Variables are parsed once and shared by every file in the walk.
			Properties vars = customizer.parseVarsXMLFile(new FileInputStream(varsFilePath));
			
			// Debug
			log.debug("Valores de las variables:\r\n" + customizer.composeVarsDebugInfo(vars));
			
			
			log.debug("\r\n\r\n..............................................................");
			log.debug("Customizando los ficheros de propiedades:");
			// Recorrer todos los ficheros del directorio y aplicar la customizacion
			XMLPropertiesCustomizerFileProcessor proc = new XMLPropertiesCustomizerFileProcessor();
			// The listener is an inner class, so it needs an enclosing instance.
			CustomizerDirWalkerEventListener eventListener = proc.new CustomizerDirWalkerEventListener(customizer,
																									   vars,targetDirPath);
			DirectoryWalker dirWalk = new DirectoryWalker(templatesDirPath,					// Directorio raiz
														  eventListener);
			// Each next() step fires the listener callbacks that create directories and write
			// files.
			while (dirWalk.hasNext()) {	// recorrer TODOS los directorios y ficheros de manera recursiva
				dirWalk.next();
			}
    }
}
