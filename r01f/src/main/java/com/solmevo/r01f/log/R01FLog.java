package com.solmevo.r01f.log;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xmlproperties.XMLExternalProperties;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase centralizada para el manejo de la depuración en R01F.
 */
public final class R01FLog
     extends Logger {
/////////////////////////////////////////////////////////////////////////////////////////
//  FIELDS
/////////////////////////////////////////////////////////////////////////////////////////
	private static Map _appsLogLevels = new Hashtable();
	private static Map _fileHandlers = new Hashtable();	// one FileHandler per file name, shared by the loggers of that file

/////////////////////////////////////////////////////////////////////////////////////////
//  CONSTRUCTOR
/////////////////////////////////////////////////////////////////////////////////////////
	static 
	{
		// Get the default application log level
		AppLogDef _R01Flog = (AppLogDef)_appsLogLevels.get ("r01ft");
		// Runs at class load, so the "r01ft" definition is read and cached before any logger is
		// built, and the global logger takes its level.
		if (_R01Flog == null) {
				_R01Flog = new AppLogDef ("r01ft");
				_appsLogLevels.put ("r01ft", _R01Flog);
		}
		Logger.global.setLevel (_R01Flog.level);
	}
/**
 * Constructor.
 * @param name
 * @param resourceBundleName
 */
public R01FLog (final String name, final String resourceBundleName)
{
	super (name, resourceBundleName);
}
/////////////////////////////////////////////////////////////////////////////////////////
//  METODOS
/////////////////////////////////////////////////////////////////////////////////////////
/**
 * Refresca la información de loggers.
 */
public static synchronized void reset ()
{
	LogManager manager = LogManager.getLogManager();
	manager.reset();

	// A fresh map drops every cached AppLogDef, so the next lookup reads the log configuration
	// again; LogManager.reset also closes and removes existing handlers.
	_appsLogLevels = new Hashtable();
	_fileHandlers = new Hashtable();
}
/**
 * Obtiene el logger que se va a utilizar para loguear con la aplicación y
 * componente indicado.
 * @param name Cadena compuesta por appCode[.componentCode]
 */
public static Logger getLogger (final String name)
{
	return _obtainLogger (name);
}
/**
 * Obtiene el logger que se va a utilizar para loguear con la aplicación y
 * componente indicado.
 * @param name Cadena compuesta por appCode[.componentCode]
 */
public static Logger to (final String name)
{
	return getLogger (name);
}
/**
 * Obtiene el nivel de log indicado para la aplicación indicada.
 * @param name Cadena compuesta por appCode[.componentCode]
 */
public static Level getLogLevel (final String name)
{
	// Only the first two dot-separated parts are used, so "aaa.bbb.ccc" gives app "aaa" and
	// component "bbb".
	String[] appCodeAndComp = _extractAppCodeAndComponentName (name);
	return getLogLevel (appCodeAndComp[0],appCodeAndComp[1]);
}
/**
 * Obtiene el nivel de log indicado para la aplicación indicada.
 * @param appCode código de la aplicación
 * @param component componente de la aplicación
 */
public static Level getLogLevel (final String appCode,final String component)
{
	// Looking up an application creates and caches its definition if it is missing, so this never
	// returns a level for an unknown code without loading it first.
	AppLogDef appLogDef = getApplicationLogDef (appCode);
	CompLogDef compLogDef = getComponentLogDef (appCode, component);
	return getLogLevel (appLogDef,compLogDef);
}
/**
 * Obtiene el Log mas prioritario de entre los dos parametros.
 * @param appLogDef Log de una aplicacion
 * @param compLogDef Log de un componente
 */
public static Level getLogLevel (final AppLogDef appLogDef,final CompLogDef compLogDef)
{
	Level effectiveLogLevel = null;
	// A component that is not declared falls back to the application level.
	if (compLogDef != null) {
		effectiveLogLevel = _obtainPreferencedLevel (appLogDef,compLogDef);
	}
	else {
		effectiveLogLevel = appLogDef.level;
	}
	return effectiveLogLevel;
}
/**
 * Obtiene la configuración de Log que le corresponde a una aplicación
 * @param appCode
 */
public static AppLogDef getApplicationLogDef (final String appCode)
{
	AppLogDef appLogDef = (AppLogDef)_appsLogLevels.get (appCode);
	if (appLogDef == null) {
		// Built once per code and then reused, so later changes to the configuration are ignored
		// until reset() runs.
		appLogDef = new AppLogDef (appCode);

		_appsLogLevels.put (appCode,appLogDef);
	}
	return appLogDef;
}
/**
 * Obtiene la configuración de Log de un componente.
 * @param appCode
 * @param component
 */
public static CompLogDef getComponentLogDef (final String appCode,final String component)
{
	AppLogDef appLogDef = getApplicationLogDef (appCode);
	// A name with no component also reaches this warning, not only a component that is missing
	// from the configuration.
	if (component == null || appLogDef.componentLogLevels == null) {
		Logger.global.warning ("No se ha definido el componente " + component + " en la seccion de log del fichero de properties de la aplicacion " + appCode);
		return null;
	}

	return (CompLogDef)appLogDef.componentLogLevels.get (component);
}
/**
 * Obtiene un objeto Logger que nos permite depurar.
 * Se obtiene los niveles de configuración y se fabrica el logger como corresponda
 * con dicha configuración
 * @param name Cadena compuesta por appCode[.componentCode]
 */
private static Logger _obtainLogger (final String name)
{
	// A null name skips parsing and configuration and returns the global logger.
	if (name == null) return Logger.global;

    String[] appCodeAndComp = _extractAppCodeAndComponentName (name);

	AppLogDef appLogDef = getApplicationLogDef (appCodeAndComp[0]);

	CompLogDef compLogDef = getComponentLogDef (appCodeAndComp[0],appCodeAndComp[1]);
	// The logger gets the full name only when the component is declared; otherwise all of the
	// application's components share the logger named by the app code.
	String loggerName = appCodeAndComp[1] != null && compLogDef != null ? name : appCodeAndComp[0];

	// (log level: con ignoreGlobal tiene mayor prioridad)
	Level effectiveLogLevel = getLogLevel (appLogDef,compLogDef);

	// buscar el logger
	LogManager manager = LogManager.getLogManager();
	Logger logger = manager.getLogger (loggerName);
	// Level, handler and formatter are set when the logger is first created, and again once
	// reset() has taken its handlers. Other calls return the existing logger unchanged.
	if (logger == null || (logger.getHandlers().length == 0 && !logger.getUseParentHandlers())) {
		logger = Logger.getLogger (loggerName);
		logger.setLevel (effectiveLogLevel);

        // (selección de handler y formatter)
        if (appLogDef.handler == null || appLogDef.handler.equalsIgnoreCase("CONSOLE"))
        {
        	// Handler de consola propio, sin usar los handlers del padre
        	logger.setUseParentHandlers(false);
        	// Parent handlers are turned off so records are not printed twice, once here and once
        	// by the root console handler.
        	ConsoleHandler consoleHndlr = new ConsoleHandler();
        	logger.addHandler(consoleHndlr);
        }
        else if (appLogDef.handler.equalsIgnoreCase("FILE"))
        {
        	String logFileName = (String)appLogDef.handlerProperties.get("fileName");
        	try
			{
        		if (logFileName != null){
        			FileHandler fileHndlr = (FileHandler)_fileHandlers.get(logFileName);
        			if (fileHndlr == null) {
        				fileHndlr = new FileHandler(logFileName,true);
        				_fileHandlers.put(logFileName,fileHndlr);
        			}
        			// The file's loggers share this handler, so records are not passed on to the parent's
        			// handlers as well: each record is written once.
        			logger.setUseParentHandlers(false);
        		 	logger.addHandler(fileHndlr);
        		}
			}
			catch (IOException ioEx)
			{
				// If opening the file fails, the logger has no handler of its own and still writes
				// through its parents.
				Logger.global.warning("Error al abrir el FileHandler de log: '" + logFileName + "'");
			}
        }
        else if (appLogDef.handler.equalsIgnoreCase("SOCKET"))
        {
        	// handler SOCKET no implementado
        }
        // With no handler of its own, such as SOCKET, the formatter is set on the nearest ancestor
        // that has handlers.
        _setLogFormatter(logger, appLogDef.formatter);
	}
	return logger;
}
/**
 * Obtiene el Log mas prioritario de entre los dos parametros.
 * @param appLogDef configuración de log de la aplicación
 * @param compLogDef configuración de log del componente
 * @return Level mas prioritario
 */
private static Level _obtainPreferencedLevel (final AppLogDef appLogDef,final CompLogDef compLogDef)
 {
	// Caso IgnoreGlobal.
 	if (compLogDef.ignoreGlobal)
 	{
		return compLogDef.level;
	}
	// Prevalece el nivel mas restrictivo (sin nivel de aplicacion, el del componente).
	else if (appLogDef.level != null && appLogDef.level.intValue () > compLogDef.level.intValue ())
	{
		return appLogDef.level;
	}
	else
	{
		return compLogDef.level;
	}
 }
/**
 * Establece el formateador del log como corresponda
 * @param logger
 * @param formatterClassName
 */
private static void _setLogFormatter(final Logger logger,final String formatterClassName)
{
	if (formatterClassName == null) return;
	if (logger == null) return;

	Handler[] handlers = logger.getHandlers();
	if (handlers != null && handlers.length > 0)
	{
		try
		{
			// Each handler gets its own new formatter instance, and the class must have a
			// constructor that reflection can call.
			for (int i=0; i < handlers.length; i++) { handlers[i].setFormatter((Formatter)ReflectionUtils.getObjectInstance(formatterClassName)); }
		}
		catch (ReflectionException refEx) {
			// The name "r01f.test" resolves to app "r01ft" with component "test", so this error
			// goes through that application's logger.
			R01FLog.to ("r01f.test").info ("\r\n\r\nERROR AL CARGAR LA CLASE DE FORMATEO '" + formatterClassName + "'\r\n\r\n\r\n");
		}
	}
	else
	{
		_setLogFormatter(logger.getParent(),formatterClassName);
	}
}
/**
 * Extrae del nombre del logger el appCode y el codigo del componente
 * @param name el nombre del logger
 * @return un array compuesto por appCode e nombre del componente
 */
private static String[] _extractAppCodeAndComponentName (final String name)
{
	// The name must hold at least one non-dot character, or nextToken throws
	// NoSuchElementException.
	StringTokenizer st = new StringTokenizer (name,".");
	String appCode = st.nextToken ();

	// Any code containing "r01" gets "t" appended, so "r01f.test" becomes {"r01ft","test"}. That
	// is why the static block uses "r01ft".
	if (appCode != null && (appCode.indexOf ("r01") > -1)) appCode +=  "t";

	String component = st.hasMoreTokens () ? st.nextToken () : null;
	return new String[] {appCode, component};
}
/////////////////////////////////////////////////////////////////////////////////////////
//  CLASES
/////////////////////////////////////////////////////////////////////////////////////////
static class CompLogDef
{
	public String name = null;
	public boolean ignoreGlobal = false;
	public Level level = Level.ALL;
}
private static class AppLogDef
{
	public String appCode, handler, formatter;
	public Map handlerProperties;
	public Level level;
	public Map componentLogLevels;


	public AppLogDef () {}
	
	public AppLogDef (String newAppCode)
	{
		appCode = newAppCode;
		// With no log node, the level defaults to ALL and the handler to CONSOLE.
		if (!load()) level = Level.ALL;
        if(handler==null) handler= "CONSOLE";
        if (handler.equalsIgnoreCase("FILE"))
        {
        	// This new map replaces any handler properties read by load(), so fileName comes only
        	// from the lookup below.
        	handlerProperties = new HashMap();
        	String fileName = XMLProperties.get (newAppCode,"log/handler/property");
        	if (fileName != null  && !fileName.equalsIgnoreCase("")) {
        		Calendar calendar = new GregorianCalendar();
				SimpleDateFormat sdfFormat = new SimpleDateFormat("yyyyMMdd");
				// Only the date is kept (yyyyMMdd, eight digits). It is fixed when this definition
				// is built, so it stays the same until reset().
				String strDirToday = sdfFormat.format(calendar.getTime()).toString();
				fileName = StringUtils.replaceString(fileName, "[dateCode]", strDirToday);
				// The app code must be at least three characters long. For example, "r01ft" gives
				// "r01".
				fileName = StringUtils.replaceString(fileName, "[appCode]", newAppCode.substring(0, 3));
				fileName = StringUtils.replaceString(fileName, "[entityCode]", newAppCode);
				File f = new File(fileName);
				// The directories are created so the handler can open the file.
				f.getAbsoluteFile().getParentFile().mkdirs();
	        	handlerProperties.put("fileName",fileName);
        	}
        	else{
	        	handlerProperties.put("fileName", "%tR01H%u.log");
        	}
        }
	}
	public boolean load ()
	{
		Node appLogDefNode = null;
		// A storage attribute sends the lookup to an external properties file instead of the
		// application's own one.
		String storage = XMLProperties.get (appCode,"log[@storage]/@storage");
		if (storage != null) {
			XMLExternalProperties props = new XMLExternalProperties(storage);
			appLogDefNode = props.getPropertyNode (appCode,"/log");
		}
		else {
			appLogDefNode = XMLProperties.getPropertyNode (appCode,"/log");
		}
		// Returns false only when there is no log node; a node with no children still counts as
		// loaded.
		if (appLogDefNode == null) return false;

		NamedNodeMap attrs = appLogDefNode.getAttributes ();
		if (attrs != null && attrs.getNamedItem ("level") != null) {
			level = _parseLevel (attrs.getNamedItem ("level").getNodeValue ().trim ());
		}
		NodeList nl = appLogDefNode.getChildNodes ();
		if (nl != null)
		{
			Node currNode = null;
			for (int i=0; i < nl.getLength (); i++)
			{
				currNode = nl.item (i);
				if (currNode.getNodeName ().equals ("handler"))
				{
					attrs = currNode.getAttributes ();
					if (attrs != null && attrs.getNamedItem ("id") != null) {
						// If several handler elements appear, the last one wins.
						handler = attrs.getNamedItem ("id").getNodeValue ();
						NodeList pl = currNode.getChildNodes ();
						if (pl != null)
						{
							Node currPropNode = null;
							for (int j=0; j < pl.getLength (); j++)
							{
								currPropNode = pl.item (j);
								if (currPropNode.getNodeName ().equals ("property"))
								{
									attrs = currPropNode.getAttributes ();
									if (attrs != null && attrs.getNamedItem ("id") != null)
									{
										if (handlerProperties == null) { handlerProperties = new HashMap(); }
										handlerProperties.put (attrs.getNamedItem ("id").getNodeValue (),currPropNode.getNodeValue ());
									}
								}
							}
						}
					}
				}
				else if (currNode.getNodeName ().equals ("formatter"))
				{
					if (currNode.getFirstChild () != null) { formatter = currNode.getFirstChild ().getNodeValue (); }
				}
				else if (currNode.getNodeName ().equals ("component"))
				{
					String currComponentName = null, currComponentLogLevel = null, currComponentIgnoreGlobal = null;
					attrs = currNode.getAttributes ();
					if (attrs != null)
					{
						if (attrs.getNamedItem ("name") != null) currComponentName = attrs.getNamedItem ("name").getNodeValue ().trim ();
	                    if (attrs.getNamedItem ("level") != null) currComponentLogLevel = attrs.getNamedItem ("level").getNodeValue ().trim ();
	                    if (attrs.getNamedItem ("ignoreGlobal") != null) currComponentIgnoreGlobal = attrs.getNamedItem ("ignoreGlobal").getNodeValue ().trim ();

	                    if (currComponentName != null && currComponentName.length () > 0)
	                    {
							if (componentLogLevels == null) { componentLogLevels = new HashMap(); }

							CompLogDef componentLogDef = new CompLogDef ();
							componentLogDef.name = currComponentName;
							componentLogDef.level = _parseLevel (currComponentLogLevel);
							// Only the exact string "true" turns ignoreGlobal on.
							componentLogDef.ignoreGlobal = (currComponentIgnoreGlobal != null && "true".equals (currComponentIgnoreGlobal)) ? true : false;
							// A repeated component name replaces the earlier definition.
							componentLogLevels.put (componentLogDef.name,componentLogDef);
	                    }
					}
				}
			}
		}
		return true;
	}
    private Level _parseLevel (final String theLevel)
    {
		// Accepts names such as "FINE" or numbers such as "500". An empty or unparseable value
		// gives ALL, which logs everything.
		if (StringUtils.isEmptyString (theLevel)) return Level.ALL;
		try {
			return Level.parse (theLevel);
		}
		catch (Exception ex) { return Level.ALL; }
    }
}
}
// end of class
