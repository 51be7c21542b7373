/*
 * Serves language-specific text literals from XML files through a single static
 * XMLPropertiesManager, built with the root name "localeText" when the class is first used. The
 * static initializer picks the file pattern in this order: a system property, then a default built
 * from a directory read via XMLProperties and the manager's loader type. Instances fix an entity
 * code and a language, and append the language as the last XPath step before calling the static
 * lookups. customize replaces the numbered placeholders [?0], [?1], ... with caller values. A
 * missing literal yields an empty string.
 */
package com.solmevo.r01f.xmlproperties;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instance methods take only an XPath and add "/" + language. The static methods take the entity
 * code explicitly and expect the language step to be in the path already.
 */
public final class XMLLiterals {

    ///////////////////////////////////////////////////////////////////////////////
//	STATIC & INITIALIZER CODE
    ///////////////////////////////////////////////////////////////////////////////
    // LOG
    private static final Logger log = LoggerFactory.getLogger(XMLLiterals.class);
    ///////////////////////////////////////////////////////////////////////////////
//  Literals & Messages constants
    ///////////////////////////////////////////////////////////////////////////////
    private static final String _LITERALS_PATTERN_SYSPROP_NAME = "EJIE_LITS_PATTERN";
    /**
     * Created once in the static initializer and shared by every instance, so reload affects all
     * of them.
     */
    private static XMLPropertiesManager _xManager;
    ///////////////////////////////////////////////////////////////////////////////
//  ATTRIBUTES
    ///////////////////////////////////////////////////////////////////////////////
    private static String _defaultXMLLiteralsDirectory;

    static {
        // When this system property is set, it overrides every default computed below.
        String litsPathPattern = System.getProperty(XMLLiterals._LITERALS_PATTERN_SYSPROP_NAME);
        // Inicializar la constante estática con el directorio donde se encuentran los ficheros XML de configuración.
        // En caso de que no exista se utilizará el valor /html/datos/


        if (XMLLiterals._defaultXMLLiteralsDirectory == null) {
            String litDirectory = null;
            // Calling XMLProperties here makes that class and its static initializer run before
            // the literals pattern is built.
            if ((litDirectory = XMLProperties.get("r01ft",
                    "defaultXMLLiteralsDirectory/path")) == null) {
                XMLLiterals._defaultXMLLiteralsDirectory = "/html/datos/";
            } else {
                XMLLiterals._defaultXMLLiteralsDirectory = litDirectory;
            }
        }


        // With classPathLoader, the pattern is the directory plus "[entityCode].text.xml", for
        // example "/html/datos/[entityCode].text.xml" with the default directory. With fileLoader
        // or no loader, the directory is nested under an application root that depends on the
        // operating system.
        if (litsPathPattern == null
        ) {
            String warningMsgSep = "*************************************************************************************************";
            String propsLoader = XMLPropertiesManager.getPropertiesLoader();

            if (propsLoader != null && !propsLoader.equalsIgnoreCase("fileLoader")) {
                if (propsLoader.equalsIgnoreCase("classPathLoader")) {
                    litsPathPattern = XMLLiterals._defaultXMLLiteralsDirectory + "[entityCode].text.xml";
                    String warningMsg = "\r\nLa carga de propiedades se hace en base a classPathLoader\r\n";
                    warningMsg += "\r\nNO se ha establecido el patrón con el fichero de propiedades!!!!\r\n";
                    warningMsg += "se toma la configuracion por defecto: " + litsPathPattern + "\r\n";
                    log.warn(warningMsgSep + warningMsg + warningMsgSep);
                }
            } else {
                // On a non-Windows system with the default directory, this gives
                // "/aplic/[entityCode]/html/datos/[entityCode].text.xml".
                litsPathPattern = System.getProperty("os.name").startsWith("Windows") ? "d:/eAdmin/aplic/[entityCode]" + XMLLiterals._defaultXMLLiteralsDirectory + "[entityCode].text.xml" : "/aplic/[entityCode]" + XMLLiterals._defaultXMLLiteralsDirectory + "[entityCode].text.xml";
                String warningMsg = "\r\nLa carga de propiedades se hace en base a FileLoader\r\n";
                warningMsg += "NO se ha establecido el patrón con el fichero de propiedades!!!!\r\n";
                warningMsg += "se toma la configuracion dependiente del sistema operativo: " + litsPathPattern + "\r\n";
                log.warn(warningMsgSep + warningMsg + warningMsgSep);
            }
        }

        String warningMsgSep = "*************************************************************************************************";
        String usageMsg = "\r\n"
                + "\tSe puede establecer el patrón para los ficheros de propiedades de dos formas:\r\n"
                + "\t\t- System.setProperty(" + XMLLiterals._LITERALS_PATTERN_SYSPROP_NAME + ",pattern utilizando [entityCode] como variable del código de aplicacion)\r\n"
                + "\t\t- Establecer la propiedad " + XMLLiterals._LITERALS_PATTERN_SYSPROP_NAME + " en el arranque de la jvm con el parametro: -D" + XMLLiterals._LITERALS_PATTERN_SYSPROP_NAME + "=pattern utilizando [entityCode] como variable del código de aplicacion";
        ;
        // The chosen pattern is logged at warn level every time the class loads, including when it
        // came from the system property.
        log.warn("\r\n\r\n" + warningMsgSep + "\r\nPATRON DE CARGA DE PROPIEDADES :" + litsPathPattern + "\r\n" + usageMsg + "\r\n" + warningMsgSep + "\r\n\r\n\r\n");
        // Uses the root name "localeText" instead of the "properties" used by XMLProperties and
        // XMLExternalProperties.
        _xManager = new XMLPropertiesManager(litsPathPattern,
                "localeText");

    }
    ///////////////////////////////////////////////////////////////////////////////
//  CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////////
    private String _entityCode;
    /**
     * Fixed per instance by the public constructor. The language code becomes the final XPath step
     * in get, getList and customize.
     */
    private String _lang;

    /**
     * Constructor privado
     */
    private XMLLiterals() {
    }

    /**
     * Constructor
     *
     * @param entityCode Código de aplicación
     * @param lang       Identificador de idioma
     */
    public XMLLiterals(String entityCode,
                       String lang) {
        _entityCode = entityCode;
        _lang = lang;
    }

    /**
     * Obtiene un literal
     *
     * @param propXPath XPath al literal
     * @return {@code String}
     */
    public String get(String propXPath) {
        // One trailing slash is dropped before the language step is added. With lang "es", both
        // "mensajes/relleneForm/" and "mensajes/relleneForm" become "mensajes/relleneForm/es". The
        // call resolves to the static get, so a missing literal gives "".
        if (propXPath.endsWith("/")) propXPath = propXPath.substring(0,
                propXPath.length() - 1);
        return get(_entityCode,
                propXPath + "/" + _lang);
    }

    public static List getList(String entityCode,
                               String propXPath) {
        // Unlike get, this returns the manager's result directly, so a missing list is not
        // replaced by an empty one.
        return _xManager.getPropertyList(entityCode,
                propXPath);
    }

    public List getList(String propXPath) {
        if (propXPath.endsWith("/")) propXPath = propXPath.substring(0,
                propXPath.length() - 1);
        return getList(_entityCode,
                propXPath + "/" + _lang);
    }
    ///////////////////////////////////////////////////////////////////////////////
//  ACCESS METHODS
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Texto con parámetros
     *
     * @param propXPath XPath del literal
     * @param variables Array de parámetros
     * @return {@code String}
     */
    public String customize(String propXPath,
                            String variables[]) {
        if (propXPath.endsWith("/")) propXPath = propXPath.substring(0,
                propXPath.length() - 1);
        // Delegates to the static customize, whose own trailing-slash check has no effect here
        // because the path now ends with the language.
        return customize(_entityCode,
                propXPath + "/" + _lang,
                variables);
    }

    public static String get(String entityCode,
                             String propXPath) {
        String strLit = _xManager.getProperty(entityCode,
                propXPath);
        // A missing literal comes back as an empty string, never as null.
        if (strLit == null) return "";
        return strLit;
    }

    public static String customize(String entityCode,
                                   String propXPath,
                                   String variables[]) {
        if (propXPath.endsWith("/")) propXPath = propXPath.substring(0,
                propXPath.length() - 1);
        String strLit = _xManager.getProperty(entityCode,
                propXPath);
        // Returns before the variables array is read, so for a missing literal the array is not
        // examined.
        if (strLit == null) return "";

        int prevPos = 0, pos = -1;
        String varName = null;
        StringBuffer sb = new StringBuffer();
        // Placeholders are searched in array order, each starting after the previous match. So
        // only the first occurrence of each is replaced, and a placeholder written before an
        // earlier one stays as text. Example: "Found [?0] of [?1]" with {"3","10"}. [?0] is found
        // at 6, "Found 3" is appended and prevPos becomes 10. [?1] is found at 14, " of 10" is
        // appended and prevPos becomes 18. The empty tail is appended, giving "Found 3 of 10".
        for (int i = 0; i < variables.length; i++) {
            varName = "[?" + Integer.toString(i) + "]";
            // When a placeholder is absent, prevPos stays put, so the next variable is searched
            // from the same point.
            if ((pos = strLit.indexOf(varName,
                    prevPos)) >= 0) {
                sb.append(strLit.substring(prevPos,
                        pos) + variables[i]);
                prevPos = pos + varName.length();
            }
        }
        // Appends the text after the last replaced placeholder, or the whole literal if nothing
        // matched.
        sb.append(strLit.substring(prevPos));
        return sb.toString();
    }
    ///////////////////////////////////////////////////////////////////////////////
//  UTILS METHODS
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Fuerza la recarga de las propiedades desde la fuente origen
     */
    public static void reload() {
        // One call reloads literals for every instance, since they all share the manager.
        _xManager.reload();
    }

    /**
     * Devuelve un {@code String} con información sobre el contenido leido en el xml de cada una de las entidades registradas
     */
    public static String getDebugInfo() {
        return _xManager.getDebugInfo();
    }

    /**
     * Manual check for entity s03a in Spanish. It reads a plain literal and one with a single
     * parameter, then stops the JVM with System.exit.
     */
    public static void main(String argv[]) {
        try {
            XMLLiterals lits = new XMLLiterals("s03a",
                    "es");
            log.debug(lits.get("mensajes/relleneForm"));
            log.debug(lits.customize("busqueda/cabecera/resultadosConParametros",
                    new String[]{"1"}));
        } catch (Throwable t) {
            log.debug(t.toString());
            t.printStackTrace(System.out);
        }
        System.exit(0);
    }
}
