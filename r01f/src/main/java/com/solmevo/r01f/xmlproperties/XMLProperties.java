/*
 * Exposes static lookups by application code and XPath over a single XMLPropertiesManager, built
 * with the root name "properties" when the class is first used. The file pattern comes from a
 * system property or, failing that, from the manager's loader type, a root-directory system
 * property and the operating system. String, list, Properties and DOM-node getters return what the
 * manager gives. Typed getters convert the string and, for a missing value, return either a
 * sentinel or the caller's default. A default is used only when the value is missing, never when
 * it fails to parse.
 */
package com.solmevo.r01f.xmlproperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Clase que expone los métodos necesarios para acceder a la información de configuración de los ficheros de properties XML
 * <p>
 * Ofrece una fachada única de acceso y delega el acceso a la información propiamente dicha en XMLPropertiesManager.
 */
public class XMLProperties {
    ///////////////////////////////////////////////////////////////////////////////
//  STATIC & INITIALIZER CODE
    ///////////////////////////////////////////////////////////////////////////////
    // LOG
    private static final Logger log = LoggerFactory.getLogger(XMLProperties.class);
    ///////////////////////////////////////////////////////////////////////////////
//  Properties constants
    ///////////////////////////////////////////////////////////////////////////////
    private static final String _PROPERTIES_PATTERN_SYSPROP_NAME = "EJIE_PROPERTIES_PATTERN";
    /**
     * The root directory named here is read only when no pattern property is set and the loader is
     * fileLoader or unset.
     */
    private static final String _PROPERTIES_CONFIGROOT_SYSPROP_NAME = "EJIE_CONFIG_FILES_ROOT";
    ///////////////////////////////////////////////////////////////////////////////
//  ATTRIBUTES
    ///////////////////////////////////////////////////////////////////////////////
    private static XMLPropertiesManager _xManager;
    static {
        String warningMsgSep = "*************************************************************************************************";
        // Resolution order: the pattern system property first, then a default chosen by loader
        // type.
        String propsPathPattern = System.getProperty(XMLProperties._PROPERTIES_PATTERN_SYSPROP_NAME);
        if (propsPathPattern == null) {
            String propsLoader = XMLPropertiesManager.getPropertiesLoader();
            if (propsLoader != null && !propsLoader.equalsIgnoreCase("fileLoader")) {
                if (propsLoader.equalsIgnoreCase("classPathLoader")) {
                    // With classPathLoader, the default is a fixed pattern of one folder per
                    // entity code.
                    propsPathPattern = "/[entityCode]/[entityCode].properties.xml";
                    String warningMsg = "\r\nLa carga de propiedades se hace en base a classPathLoader\r\n";
                    warningMsg += "\r\nNO se ha establecido el patrón con el fichero de propiedades!!!!\r\n";
                    warningMsg += "se toma la configuracion por defecto: " + propsPathPattern + "\r\n";
                    log.warn(warningMsgSep + warningMsg + warningMsgSep);
                }
            } else {
                String configFileRoot = System.getProperty(XMLProperties._PROPERTIES_CONFIGROOT_SYSPROP_NAME);
                if (configFileRoot != null) {
                    // With or without a trailing slash on the root, the result is the same:
                    // "/etc/cfg" and "/etc/cfg/" both give
                    // "/etc/cfg/[entityCode]/[entityCode].properties.xml".
                    propsPathPattern = configFileRoot.endsWith("/") ? configFileRoot + "[entityCode]/[entityCode].properties.xml" : configFileRoot + "/[entityCode]/[entityCode].properties.xml";
                } else {
                    // With no root set, a fixed path is chosen by operating system. Outside
                    // Windows it is "/config/[entityCode]/[entityCode].properties.xml".
                    propsPathPattern = System.getProperty("os.name").startsWith("Windows") ? "D:/tools_workspaces/eclipse/r01_weblogic11/[entityCode]/[entityCode]Config/loc/[entityCode]/[entityCode].properties.xml" : "/config/[entityCode]/[entityCode].properties.xml";
                }
                String warningMsg = "\r\nLa carga de propiedades se hace en base a FileLoader\r\n";
                warningMsg += "NO se ha establecido el patrón con el fichero de propiedades!!!!\r\n";
                warningMsg += "se toma la configuracion dependiente del sistema operativo: " + propsPathPattern + "\r\n";
                log.warn(warningMsgSep + warningMsg + warningMsgSep);
            }
        }
        String usageMsg = "\r\n"
                + "\tSe puede establecer el patrón para los ficheros de propiedades de dos formas:\r\n"
                + "\t\t- System.setProperty(" + XMLProperties._PROPERTIES_PATTERN_SYSPROP_NAME + ",pattern utilizando [entityCode] como variable del código de aplicacion)\r\n"
                + "\t\t- Establecer la propiedad " + XMLProperties._PROPERTIES_PATTERN_SYSPROP_NAME + " en el arranque de la jvm con el parametro: -D" + XMLProperties._PROPERTIES_PATTERN_SYSPROP_NAME + "=pattern utilizando [entityCode] como variable del código de aplicacion";
        ;
        // The final pattern and the ways to set it are logged at warn level every time the class
        // loads.
        log.warn("\r\n\r\n" + warningMsgSep + "\r\nPATRON DE CARGA DE PROPIEDADES :" + propsPathPattern + "\r\n" + usageMsg + "\r\n" + warningMsgSep + "\r\n\r\n\r\n");
        // The only manager instance for this class. Every static method uses it, so reload changes
        // what all callers see.
        _xManager = new XMLPropertiesManager(propsPathPattern,
                "properties");
    }
    ///////////////////////////////////////////////////////////////////////////////
//  CONSTRUCTORS
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor por defecto
     */
    protected XMLProperties() {
    }

    ///////////////////////////////////////////////////////////////////////////////
//  ACCESS METHODS
    ///////////////////////////////////////////////////////////////////////////////
    public static boolean existProperty(String appCode,
                                        String propXPath) {
        // The only way to tell a missing value from a present one once a typed getter has replaced
        // absence with a sentinel or default.
        return _xManager.existProperty(appCode,
                propXPath);
    }

    public static String getProperty(String appCode,
                                     String propXPath) {
        return _xManager.getProperty(appCode,
                propXPath);
    }

    /**
     * The default replaces only a null result. An empty string found in the file is returned as it
     * is.
     */
    public static String getProperty(String appCode,
                                     String propXPath,
                                     String defaultValue) {
        String outValue = getProperty(appCode,
                propXPath);
        return outValue != null ? outValue : defaultValue;
    }

    /**
     * Alias of the two-argument getProperty.
     */
    public static String get(String appCode,
                             String propXPath) {
        return getProperty(appCode,
                propXPath);
    }

    public static String get(String appCode,
                             String propXPath,
                             String defValue) {
        String outValue = get(appCode,
                propXPath);
        return outValue != null ? outValue : defValue;
    }

    public static String customize(String appCode,
                                   String propXPath,
                                   String variables[]) {
        return _xManager.customize(appCode,
                propXPath,
                variables);
    }

    /**
     * Identical to customize: both forward the same three arguments to the manager.
     */
    public static String getCustomized(String appCode,
                                       String propXPath,
                                       String variables[]) {
        return _xManager.customize(appCode,
                propXPath,
                variables);
    }

    /**
     * Returns the DOM node itself, so callers can read attributes or children that the string
     * getters do not expose.
     */
    public static Node getPropertyNode(String appCode,
                                       String propXPath) {
        return _xManager.getPropertyNode(appCode,
                propXPath);
    }

    public static NodeIterator getPropertyNodeIterator(String appCode,
                                                       String propXPath) {
        return _xManager.getPropertyNodeIterator(appCode,
                propXPath);
    }

    public static List<String> getPropertyList(String appCode,
                                               String propXPath) {
        return _xManager.getPropertyList(appCode,
                propXPath);
    }

    public static List<String> getPropertyList(String appCode,
                                               String propXPath,
                                               List<String> defaultValue) {
        // The default list is returned when the manager gives null.
        List<String> outValue = _xManager.getPropertyList(appCode,
                propXPath);
        return outValue != null ? outValue : defaultValue;
    }

    public static List<String> getPropertyList(String appCode,
                                               String propXPath,
                                               String defaultValue[]) {
        List<String> defList = null;
        // A null or empty array becomes a null default, so an empty array does not turn a missing
        // list into an empty one. For example, {"a","b"} becomes [a, b], which is returned only
        // when the lookup gives null.
        if (defaultValue != null && defaultValue.length > 0) {
            defList = new ArrayList<String>(defaultValue.length);
            for (int i = 0; i < defaultValue.length; i++) {
                defList.add(defaultValue[i]);
            }
        }
        // Resolves to the List overload above, so the null check on the lookup result happens in
        // one place.
        List<String> outValue = getPropertyList(appCode,
                propXPath,
                defList);
        return outValue;
    }

    public static Properties getProperties(String appCode,
                                           String propXPath) {
        return _xManager.getProperties(appCode,
                propXPath);
    }

    public static String getString(String appCode,
                                   String propXPath) {
        return _xManager.getProperty(appCode,
                propXPath);
    }

    public static String getString(String appCode,
                                   String propXPath,
                                   String defaultValue) {
        // Same fallback rule as getProperty with a default: only a null result is replaced.
        String outValue = getString(appCode,
                propXPath);
        return outValue != null ? outValue : defaultValue;
    }

    public static char getChar(String appCode,
                               String propXPath) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        if (strProp == null) return 0;
        // Returns the first character of the stored text, so "yes" gives 'y'. A missing value
        // gives the char 0.
        return strProp.charAt(0);
    }

    public static char getChar(String appCode,
                               String propXPath,
                               char defaultValue) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        // The default is returned only when the value is missing. Otherwise the first stored
        // character is returned.
        if (strProp == null) return defaultValue;
        return strProp.charAt(0);
    }

    public static boolean getBoolean(String appCode,
                                     String propXPath) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        if (strProp == null) return false;
        strProp = strProp.trim();
        // Only "true", ignoring case and surrounding whitespace, gives true. " TRUE " is true,
        // while "yes" or "1" is false.
        if (strProp.equalsIgnoreCase("true")) return true;
        return false;
    }

    public static boolean getBoolean(String appCode,
                                     String propXPath,
                                     boolean defValue) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        // defValue covers only a missing value. A present value other than "true" still gives
        // false, so defValue true with "yes" returns false.
        if (strProp == null) return defValue;
        strProp = strProp.trim();
        if (strProp.equalsIgnoreCase("true")) return true;
        return false;
    }

    public static int getInt(String appCode,
                             String propXPath) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        // Integer.MIN_VALUE marks a missing value, so a stored "-2147483648" cannot be told apart
        // from absence without existProperty. Text with spaces or non-digits throws
        // NumberFormatException.
        if (strProp == null) return Integer.MIN_VALUE;
        return Integer.parseInt(strProp);
    }

    public static int getInt(String appCode,
                             String propXPath,
                             int defaultValue) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        if (strProp == null) return defaultValue;
        // The default applies only to a missing value. Unparsable text still throws
        // NumberFormatException.
        return Integer.parseInt(strProp);
    }

    public static long getLong(String appCode,
                               String propXPath) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        // Same scheme with Long.MIN_VALUE as the missing-value marker.
        if (strProp == null) return Long.MIN_VALUE;
        return Long.parseLong(strProp);
    }

    public static long getLong(String appCode,
                               String propXPath,
                               long defaultValue) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        if (strProp == null) return defaultValue;
        return Long.parseLong(strProp);
    }

    public static double getDouble(String appCode,
                                   String propXPath) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        // -Double.MAX_VALUE (the most negative finite double) marks a missing property.
        // parseDouble accepts surrounding whitespace.
        if (strProp == null) return -Double.MAX_VALUE;
        return Double.parseDouble(strProp);
    }

    public static double getDouble(String appCode,
                                   String propXPath,
                                   double defaultValue) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        // The default applies only to a missing value. A malformed number throws
        // NumberFormatException.
        if (strProp == null) return defaultValue;
        return Double.parseDouble(strProp);
    }

    public static float getFloat(String appCode,
                                 String propXPath) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        // -Float.MAX_VALUE (the most negative finite float) marks a missing property.
        if (strProp == null) return -Float.MAX_VALUE;
        return Float.parseFloat(strProp);
    }

    public static float getFloat(String appCode,
                                 String propXPath,
                                 float defaultValue) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        // The default applies only to a missing value. parseFloat throws NumberFormatException on
        // malformed text.
        if (strProp == null) return defaultValue;
        return Float.parseFloat(strProp);
    }

    ///////////////////////////////////////////////////////////////////////////////
//  UTILS METHODS
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Fuerza la recarga de las propiedades desde la fuente origen
     */
    public static void reload() {
        // Reloads the shared manager, which affects every caller of this class.
        _xManager.reload();
    }

    /**
     * Devuelve un {@code String} con información sobre el contenido leido en el xml de cada una de las entidades registradas
     *
     * @return String
     */
    public String printDebugInfo() {
        // An instance method over static state: it calls the same manager method as getDebugInfo.
        // Since the constructor is protected, outside callers reach it through a subclass.
        return _xManager.printDebugInfo();
    }

    /**
     * Devuelve un {@code String} con información de depuración sobre las propiedades cargadas
     *
     * @return String
     */
    public static String getDebugInfo() {
        // Static counterpart of printDebugInfo. Both delegate to the manager's printDebugInfo.
        return _xManager.printDebugInfo();
    }

}
