/*
 * Wraps a single XMLPropertiesManager per instance and forwards every lookup to it, keyed by an
 * application code and an XPath. The manager is built either from a path pattern holding the
 * [entityCode] placeholder or from an InputStream, and it is always given the root name
 * "properties". String, list, Properties and DOM lookups return whatever the manager returns. The
 * typed getters convert the string value and turn a missing value into a fixed sentinel. reload
 * and getDebugInfo pass straight through, and main runs lookups for two entity codes and prints
 * the results.
 */
package com.solmevo.r01f.xmlproperties;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/**
 * Clase que se utiliza para cargar configuraciones definidas en ficheros XML a partir de un patrón de ruta o de un InputStream.
 * Todo el procesamiento de elementos y el acceso a valores lo realiza la clase XMLPropertiesManager, igual que en las clases
 * XMLLiterals y XMLProperties.
 */
public class XMLExternalProperties {
    ///////////////////////////////////////////////////////////////////////////////
//  ATTRIBUTES
    ///////////////////////////////////////////////////////////////////////////////
    // LOG
    private static final Logger log = LoggerFactory.getLogger(XMLExternalProperties.class);
    /**
     * Set by the two public constructors and never replaced afterwards. Each instance owns its own
     * manager, unlike the single static one in XMLProperties. The protected no-argument
     * constructor leaves it null, so the accessors work only on instances built with a pattern or
     * a stream.
     */
    private XMLPropertiesManager _xManager;
    ///////////////////////////////////////////////////////////////////////////////
//  CONSTRUCTORS
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor por defecto
     */
    protected XMLExternalProperties() {
    }

    /**
     * Constructor
     *
     * @param propsPathPattern Ruta del recurso
     */
    public XMLExternalProperties(String propsPathPattern) {
        // The pattern is passed on unchanged, together with the same second argument,
        // "properties", that XMLProperties uses for its shared manager.
        _xManager = new XMLPropertiesManager(propsPathPattern,
                "properties");
    }

    /**
     * Constructor
     *
     * @param theFile File
     */
    public XMLExternalProperties(InputStream theFile) {
        // Same as the pattern constructor, except that the manager reads from the supplied stream
        // instead of resolving a path.
        _xManager = new XMLPropertiesManager(theFile,
                "properties");
    }


    ///////////////////////////////////////////////////////////////////////////////
//  ACCESS METHODS
    ///////////////////////////////////////////////////////////////////////////////
    public boolean existProperty(String appCode,
                                 String propXPath) {
        // Lets a caller tell a missing value from a present one. The typed getters below cannot do
        // this, because they replace a missing value with a sentinel.
        return _xManager.existProperty(appCode,
                propXPath);
    }

    public String getProperty(String appCode,
                              String propXPath) {
        return _xManager.getProperty(appCode,
                propXPath);
    }

    /**
     * Alias of getProperty. A null result is what the typed getters and the default-value overload
     * treat as a missing value.
     */
    public String get(String appCode,
                      String propXPath) {
        return getProperty(appCode,
                propXPath);
    }

    public String get(String appCode,
                      String propXPath,
                      String defValue) {
        // The default replaces only a null result. An empty string found in the file is not null,
        // so it is returned as it is.
        String outValue = get(appCode,
                propXPath);
        return outValue != null ? outValue : defValue;
    }

    public String customize(String appCode,
                            String propXPath,
                            String variables[]) {
        return _xManager.customize(appCode,
                propXPath,
                variables);
    }

    /**
     * Identical to customize: both forward the same three arguments to the manager.
     */
    public String getCustomized(String appCode,
                                String propXPath,
                                String variables[]) {
        return _xManager.customize(appCode,
                propXPath,
                variables);
    }

    public Node getPropertyNode(String appCode,
                                String propXPath) {
        return _xManager.getPropertyNode(appCode,
                propXPath);
    }

    public NodeIterator getPropertyNodeIterator(String appCode,
                                                String propXPath) {
        return _xManager.getPropertyNodeIterator(appCode,
                propXPath);
    }

    public List getPropertyList(String appCode,
                                String propXPath) {
        return _xManager.getPropertyList(appCode,
                propXPath);
    }

    public Properties getProperties(String appCode,
                                    String propXPath) {
        return _xManager.getProperties(appCode,
                propXPath);
    }

    public String getString(String appCode,
                            String propXPath) {
        return _xManager.getProperty(appCode,
                propXPath);
    }

    /**
     * Returns the first character of the stored text, so "yes" gives 'y'. A missing value gives
     * the char 0.
     */
    public char getChar(String appCode,
                        String propXPath) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        if (strProp == null) return 0;
        return strProp.charAt(0);
    }

    public boolean getBoolean(String appCode,
                              String propXPath) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        if (strProp == null) return false;
        // Only the text "true" gives true, ignoring case and surrounding whitespace. For example "
        // TRUE " gives true, while "yes" or "1" gives false, the same result as a missing value.
        strProp = strProp.trim();
        if (strProp.equalsIgnoreCase("true")) return true;
        return false;
    }

    public int getInt(String appCode,
                      String propXPath) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        // Integer.MIN_VALUE marks a missing value, so a stored "-2147483648" cannot be told apart
        // from absence without existProperty. Text that is not a plain whole number throws
        // NumberFormatException.
        if (strProp == null) return Integer.MIN_VALUE;
        return Integer.parseInt(strProp);
    }

    public long getLong(String appCode,
                        String propXPath) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        // Same scheme with Long.MIN_VALUE as the missing-value marker. Non-numeric text throws
        // NumberFormatException.
        if (strProp == null) return Long.MIN_VALUE;
        return Long.parseLong(strProp);
    }

    public double getDouble(String appCode,
                            String propXPath) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        // -Double.MAX_VALUE (the most negative finite double) marks a missing property.
        if (strProp == null) return -Double.MAX_VALUE;
        return Double.parseDouble(strProp);
    }

    public float getFloat(String appCode,
                          String propXPath) {
        String strProp = _xManager.getProperty(appCode,
                propXPath);
        // -Float.MAX_VALUE (the most negative finite float) marks a missing property. parseFloat
        // and parseDouble accept surrounding whitespace, unlike parseInt and parseLong.
        if (strProp == null) return -Float.MAX_VALUE;
        return Float.parseFloat(strProp);
    }
    ///////////////////////////////////////////////////////////////////////////////
//  UTILS METHODS
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Fuerza la recarga de las propiedades desde la fuente origen
     */
    public void reload() {
        // Reloads only this instance's manager. The static XMLProperties and XMLLiterals managers
        // are separate objects.
        _xManager.reload();
    }

    /**
     * Devuelve un {@code String} con información sobre el contenido leido en el xml de cada una de las entidades registradas
     */
    public String getDebugInfo() {
        return _xManager.getDebugInfo();
    }

    /**
     * Manual check: builds an instance from a pattern holding [entityCode], then reads a single
     * value, a list and property sets for the entity codes p03 and r01.
     */
    public static void main(String args[]) {
        try {
            long t1 = System.currentTimeMillis();
            int testTimes;
            // Raise testTimes to repeat the whole run. Each pass constructs a fresh instance, so
            // the timing includes building the manager every time.
            testTimes = 1;
            for (int times = 0; times < testTimes; times++) {
                XMLExternalProperties extProps = new XMLExternalProperties("/config/[entityCode]/[entityCode].businessDelegate.properties.xml");
                log.debug("=======================XMLProperties============================");
                log.debug("--->p03.elemento: " + extProps.getProperty("p03",
                        "elemento/valor"));
                log.debug("--->r01.elemento: " + extProps.getProperty("r01",
                        "elemento/valor"));
                log.debug("\r\n--->p03.lista:");
                List lista3 = extProps.getPropertyList("p03",
                        "lista/elemento");
                // Each result is checked for null before iterating, so a path with no match prints
                // only its heading.
                if (lista3 != null) {
                    for (Iterator it = lista3.iterator(); it.hasNext(); ) {
                        // List items and properties go to standard output, while the headings go
                        // to the debug log, so the two may end up in different places.
                        System.out.print((String) it.next() + "\r\n");
                    }
                }
                log.debug("\r\n--->r01.lista:");
                List lista1 = extProps.getPropertyList("r01",
                        "lista/elemento");
                if (lista1 != null) {
                    for (Iterator it = lista1.iterator(); it.hasNext(); ) {
                        System.out.print((String) it.next() + "\r\n");
                    }
                }
                log.debug("\r\n--->p03.properties:");
                Properties props3 = extProps.getProperties("p03",
                        "props");
                if (props3 != null) {
                    for (Iterator it = props3.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry me = (Map.Entry) it.next();
                        System.out.print((String) me.getKey() + ":" + (String) me.getValue() + "\r\n");
                    }
                }
                log.debug("\r\n--->r01.properties:");
                Properties props1 = extProps.getProperties("r01",
                        "props");
                if (props1 != null) {
                    for (Iterator it = props1.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry me = (Map.Entry) it.next();
                        System.out.print((String) me.getKey() + ":" + (String) me.getValue() + "\r\n");
                    }
                }
                log.debug("\r\n--->r01.database:");
                // The predicate selects the connection element whose name attribute is
                // uidGenerator. This shows that full XPath expressions, not only plain element
                // paths, are handed to the manager.
                Properties props4 = extProps.getProperties("r01",
                        "database/connection[@name='uidGenerator']");
                if (props4 != null) {
                    for (Iterator it = props4.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry me = (Map.Entry) it.next();
                        System.out.print((String) me.getKey() + ":" + (String) me.getValue() + "\r\n");
                    }
                }
                log.debug("\r\n\r\n\r\n----------------------------------------------------");
            }
            long t2 = System.currentTimeMillis();
            // Integer division truncates the seconds: 2500 ms prints as "2sg - 2500msg".
            log.debug("\r\n\r\nTime Elapsed: " + ((t2 - t1) / 1000) + "sg - " + (t2 - t1) + "msg");
        } catch (Exception ex) {
            // Any exception thrown by construction, lookup or a cast ends the run with its stack
            // trace on standard error.
            ex.printStackTrace();
        }
    }
}
