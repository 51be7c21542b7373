package com.solmevo.r01f.xmlproperties.customizer;

import com.solmevo.r01f.util.TextCustomizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Customiza los ficheros de propiedades de una aplicación con los valores de las variables de un
 * fichero XML (el motor es {@link TextCustomizer}: $[var]$ y <!--#if{$var$=='a|b'}...#endif-->).
 * El fichero de variables, común a las aplicaciones de un mismo grupo, tiene el formato XML de
 * java.util.Properties; una clave precedida del código de aplicación y un punto da el valor de
 * la variable solo para esa aplicación:
 * <pre>
 * &lt;!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd"&gt;
 * &lt;properties&gt;
 * 	&lt;entry key="dbUser"&gt;scott&lt;/entry&gt;
 * 	&lt;entry key="r01s.dbUser"&gt;r01suser&lt;/entry&gt;
 * &lt;/properties&gt;
 * </pre>
 */
public class XMLPropertiesCustomizer 
	 extends TextCustomizer {
	
	// código de la aplicación cuyas propiedades se customizan
	private String _appCode = null;

	public XMLPropertiesCustomizer(final String appCode,final boolean keepNotMatchingIfs) {
		super(keepNotMatchingIfs);
		_appCode = appCode;
	}
	/**
	 * Lee el fichero XML de variables; las variables de la aplicación sustituyen a las comunes
	 * @param varsXMLIS el stream con el fichero de variables (se cierra)
	 * @return las variables
	 */
	public Properties parseVarsXMLFile(final InputStream varsXMLIS) throws IOException {
		Properties vars = new Properties();
		vars.loadFromXML(varsXMLIS);
		String appPrefix = _appCode + ".";
		for (String key : vars.stringPropertyNames()) {
			if (key.startsWith(appPrefix)) vars.setProperty(key.substring(appPrefix.length()),vars.getProperty(key));
		}
		return vars;
	}
}
