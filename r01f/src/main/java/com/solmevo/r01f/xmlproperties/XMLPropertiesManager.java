package com.solmevo.r01f.xmlproperties;

import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xml.utils.XMLUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fachada que maneja los ficheros de propiedades en formato XML, cargando las propiedades de cada
 * aplicaci&oacute;n (servicio, producto, etc) en memoria para mejorar el acceso.<br>
 * <br>
 * Se usa un &aacute;rbol DOM en el que cada aplicaci&oacute;n es un nodo, con la forma [tag]#appCode:<br>
 * Si se hace un propertySearch de una propiedad xpath, por ejemplo,app1.Languages/literal se usa un XPath
 * //&lt;propertiesTagName&gt;[@appCode=app1]/&lt;propertiesPath&gt;
 */
class XMLPropertiesManager {
	/**
	 * Secci&oacute;n de log
	 */
	private static final Logger log = LoggerFactory.getLogger(XMLPropertiesManager.class);

	/**
	 * Nombre de la propiedad de sistema que contiene el cargador de ficheros de propiedades
	 */
	final static String PROPSLOADER_SYSPROP_NAME = "EJIE_PROPERTY_LOADER";
	/**
	 * Cargador de ficheros de propiedades en base al CLASSPATH
	 */
	final static String CLASSPATH_PROPSLOADER = "classPathLoader";
	/**
	 * Cargador de ficheros de propiedades en base a ficheros
	 */
	final static String FILE_PROPSLOADER = "fileLoader";
	/**
	 * Separador de ficheros obtenido de las propiedades del sistema
	 */
	final static String FILESEP = System.getProperty("file.separator");
	/**
	 * Raiz del package de la clase
	 */
	final static String PACKAGE = "com.solmevo.r01f.xmlproperties";

	/**
	 * Tipo de cargador de ficheros de propiedades seleccionado
	 * NOTA: Este campo se carga UNA VEZ que la clase es "inicializada" por la máquina virtual de Java
	 */
	private static String _propsLoader = obtainPropertiesLoader();

	/**
	 * Indicador para saber si la carga de las propiedades se tiene que realizar a partir de un inputStream
	 * externo o bien a partir del patrón de ficheros de propiedades
	 */
	private boolean _isExternalProperties = false;

	/**
	 * Nombre del tag XML que define las propiedades
	 */
	private String _propsTagName = "properties";

	/**
	 * Patrón para la búsqueda de los ficheros de propiedades
	 */
	private String _propertiesFilesPathPattern;

	/**
	 * inputStream con las propiedades de una aplicación
	 */
	private InputStream _file = null;

	/**
	 * DOM Document de las propiedades en XML
	 */
	private Document _doc;

	/**
	 * Lista con las aplicaciones ya cargadas (guarda el nodo de cada appConfig para no tener que
	 * realizar la búsqueda)
	 */
	private Map _loadedApps = Collections.synchronizedMap(new HashMap(10));

	/**
	 * Mapa usado para cachear los valores de las propiedades solicitadas 
	 * 	- Clave: appCode.xPathRequerido
	 *            
	 *  - Contenido: String si es un valor
	 *  			 List de String para literales
	 *  			 Properties con los valores a un nivel
	 */
	private Map _propsCache = new Hashtable(1000);

	/**
	 * Constructor de clase
	 * @param newPropsFilesPathPattern patrón para determinar el path de los ficheros de propiedades
	 * @param newPropsTag nombre del tag XML que define las propiedades
	 */
	XMLPropertiesManager(final String newPropsFilesPathPattern,
						 final String newPropsTag) {
		// [0] - Guarda el patrón para los ficheros de propiedades y el nombre del tag XML
		_propertiesFilesPathPattern = newPropsFilesPathPattern;
		_propsTagName = newPropsTag;
		_isExternalProperties = false;
	}
	/**
	 * Constructor de clase
	 * @param theFile flujo de datos de entrada hacia las propiedades
	 * @param newPropsTag nombre del tag XML que define las propiedades
	 */
	XMLPropertiesManager(final InputStream theFile,
						 final String newPropsTag) {
		// [0] - Guarda el inputStream y el nombre del tag XML
		_propsTagName = newPropsTag;
		// The manager reads this stream and closes it after parsing, so the caller gives it up.
		// The path pattern stays null, and loading relies on the stream alone.
		_file = theFile;
	    _isExternalProperties = true;
	}

	/**
	 * Obtiene el cargador de los ficheros de propiedades a partir de la propiedad de sistema
	 */
	private final static String obtainPropertiesLoader() {
		// [1] - Inicializa los mensajes de aviso
		String warningMsgSep = "*************************************************************************************************";
		String usageMsg = "\r\n\tLos valores validos para el procedimiento de carga de propiedades se pueden especificar de dos formas:\r\n" +
						  "\t\t- System.setProperty(" + PROPSLOADER_SYSPROP_NAME + ",[" + FILE_PROPSLOADER + "|" + CLASSPATH_PROPSLOADER + "])\r\n" +
						  "\t\t- Establecer la propiedad " + PROPSLOADER_SYSPROP_NAME + " en el arranque de la jvm con el parametro: -D" + PROPSLOADER_SYSPROP_NAME + "=[" +FILE_PROPSLOADER + "|" + CLASSPATH_PROPSLOADER + "]";

		//[2] - Inicializa el loader
		String outPropsLoader = System.getProperty(PROPSLOADER_SYSPROP_NAME);

		// Si no se ha especificado nada -> se decide más abajo en función del sistema operativo
		if (outPropsLoader == null) {
			// Escribe el mensaje en el log
			log.warn(new StringBuilder("\r\n\r\n")
													.append(warningMsgSep)
													.append("\r\nCARGA DE PROPIEDADES / LITERALES: No se ha especificado valor!")
													.append(usageMsg)
													.append("\r\n\r\n\tIMPORTANTE!!\r\n\t\tSe toma cargador en base a ficheros en Windows y en base al classPath en UNIX\r\n")
													.append(warningMsgSep)
													.append("\r\n\r\n")
													.toString());

		}
		// Inicializa en base al classPath
		else if (outPropsLoader.equalsIgnoreCase(CLASSPATH_PROPSLOADER)) {
			log.warn(new StringBuilder("\r\n\r\n")
						  			    .append(warningMsgSep)
						  				.append("\r\nCARGA DE PROPIEDADES / LITERALES:")
						  				.append("\r\n\tPropertiesLoader en base a CLASSPATH: ")
						  				.append(outPropsLoader)
						  				.append(usageMsg)
						  				.append("\r\n")
										.append(warningMsgSep)
										.append("\r\n\r\n")
										.toString());
		}
		// Inicializa en base a ficheros
		else if (outPropsLoader.equalsIgnoreCase(FILE_PROPSLOADER)) {
			log.warn(new StringBuilder("\r\n\r\n")
										.append(warningMsgSep)
										.append("\r\nCARGA DE PROPIEDADES / LITERALES:")
										.append("\r\n\tPropertiesLoader en base a FICHEROS: ")
										.append(outPropsLoader)
										.append(usageMsg)
										.append("\r\n")
										.append(warningMsgSep)
										.append("\r\n\r\n")
										.toString());
		}
		// Error
		else {
			log.error(new StringBuilder("\r\n\r\n")
										.append(warningMsgSep)
										.append("\r\nCARGA DE PROPIEDADES / LITERALES:")
										.append("\r\n\tEl valor ")
										.append(outPropsLoader)
										.append(" especificado para la propiedad del sistema ")
										.append(PROPSLOADER_SYSPROP_NAME)
										.append(" NO es válido.")
										.append(usageMsg)
										.append("\r\n\r\n\tIMPORTANTE!!\r\n\t\tSe toma cargador en base a ficheros en Windows y en base al classPath en UNIX\r\n")
										.append(warningMsgSep)
										.append("\r\n\r\n")
										.toString());
			// An unrecognised value is discarded, so the operating-system default below applies
			// exactly as when the property is unset.
			outPropsLoader = null;
		}
		// Determina el tipo de loader a utilizar: puede ser a partir de ficheros o bien siguiendo
		// el classPath
		//	- El comportamiento por defecto en UNIX es utilizar un cargador en base al classPath
		//	- En Windows, a partir de ficheros
		if (outPropsLoader == null) outPropsLoader = (System.getProperty("os.name").startsWith("Windows")) ? FILE_PROPSLOADER : CLASSPATH_PROPSLOADER;

		// Retorna el propertiesLoader establecido
		return outPropsLoader;
	}
	/**
	 * Devuelve el procedimiento de cargar los ficheros de propiedades
	 * @return el procedimiento: classPath o fichero
	 */
	public static String getPropertiesLoader() {
		// The value is static and is set once when the class is initialised, from the system
		// property or the operating-system default.
		return _propsLoader;
	}
	/**
	 * Establece el procedimiento de cargar los ficheros de propiedades
	 * @param thePropsLoader el procedimiento a establecer
	 */
	public void setPropertiesLoader(String thePropsLoader) {
		// The field is static, so setting it through any instance changes how every manager loads
		// files from then on. The value is not checked: anything other than classPathLoader (case
		// ignored) makes later loads use FileInputStream.
		_propsLoader = thePropsLoader;
	}
	/**
	 * Devuelve el tag XML de las propiedades
	 * @return nombre del tag XML que define a las propiedades
	 */
	public String getPropertiesTagName() {
		return _propsTagName;
	}
	/**
	 * Establece el tag XML de las propiedades
	 * @param thePropsTagName el nombre del tag XML que define el grupo de propiedades
	 */
	public void setPropertiesTagName(String thePropsTagName) {
		_propsTagName = thePropsTagName;
	}
	/**
	 * Devuelve el patrón para los ficheros de propiedades
	 * @return el patrón usado para los ficheros de propiedades
	 */
	public String getPropertiesFilesPathPattern() {
		return _propertiesFilesPathPattern;
	}
	/**
	 * Establece el patrón para los ficheros de propiedades
	 * @param thePropsFilesPathPattern el patrón usado para los ficheros de propiedades
	 */
	public void setPropertiesFilesPathPattern(String thePropsFilesPathPattern) {
		_propertiesFilesPathPattern = thePropsFilesPathPattern;
	}

	/**
	 * Comprueba si existe una determinada propiedad
	 * @param appCode código de la aplicación
	 * @param propXPath ruta de la propiedad (xPath)
	 * @return true si existe la propiedad, false si no
	 */
	boolean existProperty(final String appCode,final String propXPath) {
		// [0] - Intenta obtener la propiedad de la cache
		Object propValue = _getPropertyFromCache(appCode,
												 propXPath);
		// Any cached entry counts here, whether it was stored as a value, a list or a Properties.
		if (propValue != null) return true;
		// [1] - Devuelve el nodo asociado a la propiedad
		return getPropertyNode(appCode,
							   propXPath) != null;
	}
	/**
	 * Devuelve el valor de una propiedad. La propiedad se obtiene a partir de la ruta xPath
	 * @param appCode código de la aplicación
	 * @param propXPath ruta de la propiedad (xPath)
	 * @return el valor de la propiedad
	 */
	 String getProperty(final String appCode,
			 			final String propXPath) {
		 // [0] - Si appCode o propXPath son null -> error!
		 if ((appCode == null) || (propXPath == null))
			 throw new IllegalArgumentException("El codigo de aplicacion o el xPath del nodo no son validos");

		 // [1] - Intenta obtener la propiedad de la cache...
		 Object cachedValue = _propsCache.get(appCode + "." + propXPath);
		 String propValue = null;
		 // The cache is shared by key with getPropertyList and getProperties. A path already
		 // cached there as a List or Properties is read again from the XML and left in the cache.
		 if (cachedValue instanceof String)
			 return (String)cachedValue;
		 // [2] - Si el objeto devuelto no está en caché: lo carga del XML
		 Node node = getPropertyNode(appCode,
				 					 propXPath);
		 Node theNode = null;
		 if (node != null) {
				// Only the first child is read. For <a>1<b/>2</a> the value is "1"; for
				// <a><b/></a> the first child is an element and null is returned.
				theNode = node.getFirstChild();

				// [2.001] - Si no tiene ningún dato
				if (theNode == null) {
					log.debug(" [{}] no tiene datos",
							  propXPath);
					// Empty and non-text results are not cached, so each later call evaluates the
					// XPath again.
					return null;
				}

				// [2.002] - Si tiene datos pero NO es Text
				if (!XMLUtils.isTextNode(theNode)) {
					log.debug("El nodo '{}[@appCode='{}']/{}' NO es un nodo tipo texto",
							  new Object[] {_propsTagName,appCode,propXPath});
					return null;
				}

				// [2.003] - Si es texto
				log.debug(" [{}] = {}",
						  propXPath,theNode.getNodeValue());

				// [2.004] - Recupera el valor
				propValue = theNode.getNodeValue();

				// [2.005] - Cachea la propiedad
				if (cachedValue == null) _putPropertyInCache(appCode,propXPath,propValue);

				// [2.006] - Devuelve la propiedad
				return propValue;
		 }
		 // [3] - Si NO existe el nodo: se devuelve null
		 else {
			log.debug(" [{}] no encontrado",
					  propXPath);
			return null;
		}
	 }
	/**
	 * Búsqueda y sustitución de variables
	 * 		Las variables deben tener el formato '[?#]' donde
	 * 		- '?' es el caracter de inicio de variable
	 * 		- '#' es el número de variable
	 * Por ejemplo: si se solicita la propiedad (msg):
	 *		Hello! my name is [?0]! I have [?1] apples...
	 * y las variables p0=[usuario1] y p1="100"
	 * Se construye:
	 * 		Hello! my name is [usuario1]! I have 100 apples...
	 * @param appCode código que identifica a un conjunto de propiedades (cada aplicación o producto utiliza un appCode)
	 * @param propXPath ruta de la propiedad (xPath).
	 * @param variables array de Strings con los valores de las variables en orden
	 * @return cadena con el valor de la propiedad personalizada
	 */
	String customize(final String appCode,
					 final String propXPath,
					 final String[] variables) {
		// [1] - Obtiene la propiedad sin sustituir
		String strProp = getProperty(appCode,
									 propXPath);

		// [2] - Si existe la propiedad, sustituye las variables
		if (strProp != null) {

		    int prevPos = 0;
		    int pos = -1;
		    String varName = null;
		    StringBuffer sb = new StringBuffer();

		    // Placeholders are replaced in index order, and each is searched only after the end of
		    // the previous match. Only its first occurrence is replaced, so placeholders must
		    // appear in ascending order. "a [?1] b [?0]" with {"x","y"} gives "a [?1] b x",
		    // because [?1] is looked for after [?0]. A placeholder absent from the text leaves its
		    // variable unused. The variables array must not be null when the property exists.
		    for (int i=0; i < variables.length; i++) {
			    varName = new StringBuilder("[?").append(Integer.toString(i))
			    								 .append("]")
			    								 .toString();
				if ((pos = strProp.indexOf(varName,
										   prevPos)) >= 0) {
				    sb.append(new StringBuilder(strProp.substring(prevPos,pos)).append(variables[i])
				    																  .toString());
				    prevPos = pos + varName.length();
				}
		    }

		    // Concatena al final
		    sb.append(strProp.substring(prevPos));

		    // Devuelve la propiedad con los valores sustituidos
		    return sb.toString();
		}
		// [3] - Si NO existe la propiedad: sin sustitución de variables y sin más proceso
		else {
			return strProp;
		}
	}
	/**
	 * Devuelve el valor de una propiedad. La propiedad se obtiene a partir de la ruta xPath
	 * @param appCode código de la aplicación
	 * @param propXPath ruta de la propiedad (xPath)
	 * @return Node con la propiedad requerida
	 */
	Node getPropertyNode(final String appCode,String propXPath) {
		// [1] - Búsqueda
		try {
			// [1.001] - Primero obtiene TODAS las propiedades de la aplicación: si no estaban cargadas las carga
			_getAppPropertiesNode(appCode);

			// [1.002] - Quita el / inicial, si lo hubiera
			propXPath = propXPath.trim();
			// The expression built below already ends in "/" after the appCode predicate.
			// "/Languages/literal" would give "...']//Languages/literal", which matches at any
			// depth instead of as a direct child.
			if (propXPath.startsWith("/")) propXPath = propXPath.substring(1);

			Node outNode;
				// _getAppPropertiesNode above must run first so that _doc exists. If loading
				// failed and _doc is still null, the exception raised here is caught at the end
				// and null is returned. The lock serializes XPath evaluations, since a DOM tree is
				// not guaranteed safe for concurrent reads.
				synchronized (_doc) {
						// [1.003.001] Decide qué clase va a usar para ejecutar el xPath
						Class c;
						try {
							// The XPath class is looked up by reflection, so neither copy is
							// needed at compile time. The standalone Xalan class is preferred and
							// the copy bundled in the JDK is the fallback. Both lookups are
							// repeated on every call.
							c = Class.forName("org.apache.xpath.XPathAPI");
						} catch (ClassNotFoundException ex) {
									try {
										c = Class.forName("com.sun.org.apache.xpath.internal.XPathAPI");
									} catch (ClassNotFoundException ex1) {
										log.warn(new StringBuilder().append("Error al ejecutar la ruta xPath:")
																	.append(_propsTagName)
																	.append("[@appCode='")
									    							.append(appCode)
									    							.append("']/")
									    							.append(propXPath)
									    							.append(": ")
									    							.append(ex1.toString())
									    							.toString());
										return null;
									}
						}

						// [1.003.002] Declara un array con los parámetros del método que va a ejecutar el xPath: (Node,String)
						Class[] claseParametros = new Class[]{Node.class,String.class};

						// Crea el método a partir de la clase XPathAPI y los tipos de parámetros anteriores
						Method m;
						try {
							// The parameter types must be exactly (Node, String), since
							// getDeclaredMethod matches the declared signature without widening.
							m = c.getDeclaredMethod("selectSingleNode", claseParametros);
						} catch (Exception ex) {
									log.warn(new StringBuilder().append("Error al ejecutar la ruta xPath:")
																.append(_propsTagName)
																.append("[@appCode='")
							    								.append(appCode)
							    								.append("']/")
							    								.append(propXPath)
							    								.append(": ")
							    								.append(ex.toString())
							    								.toString());
									return null;
						}

						// [1.003.003] Crea los parámetros que usará el método a partir del árbol DOM y...
						Object[] parametros = new Object[]{_doc.getDocumentElement(),
														   new StringBuilder("//").append(_propsTagName)
								 												   	      .append("[@appCode='").append(appCode).append("']/")
								 												   	      .append(propXPath)
								 												   	      .toString()};
						// [1.003.004] ...por último, invoca el método estático que ejecuta el xPath
						try {
							// For appCode "app1", tag "properties" and path "Languages/literal"
							// the expression is //properties[@appCode='app1']/Languages/literal.
							// The leading "//" searches the whole document, and the first match in
							// document order is returned. The method is static, hence the null
							// target.
							outNode = (Node)m.invoke(null, parametros);
						} catch (Exception ex) {
									log.warn(new StringBuilder().append("Error al ejecutar la ruta xPath:")
																.append(_propsTagName)
																.append("[@appCode='")
							    								.append(appCode)
							    								.append("']/")
							    								.append(propXPath)
							    								.append(": ")
							    								.append(ex.toString())
							    								.toString());
									return null;
						}

					// [1.004] - Comprueba el resultado
					if (outNode == null)
						log.warn(new StringBuilder("NO se ha encontrado el nodo xPath ").append(_propsTagName)
									    							  						.append("[@appCode='")
									    							  						.append(appCode)
									    							  						.append("']/")
									    							  						.append(propXPath)
									    							  						.append(": Revisa el fichero xmlProperties de la aplicacion ")
									    							  						.append(appCode)
									    							  						.toString());
				} // Fin del synchronized

				// [2] - Devuelve el nodo
				return outNode;
		}
		catch (Exception tEx) {
			log.warn(new StringBuilder().append("Error al ejecutar la ruta xPath:")
										.append(_propsTagName)
										.append("[@appCode='")
					    				.append(appCode)
					    				.append("']/")
					    				.append(propXPath)
					    				.append(": ")
					    				.append(tEx.toString())
					    				.toString());
			return null;
		}
	}
	/**
	 * Devuelve el valor de una propiedad. La propiedad se obtiene a partir de la ruta xPath
 	 * @param appCode código de la aplicación
 	 * @param propXPath ruta de la propiedad (xPath)
	 * @return NodeIterator con la lista de propiedades obtenidas a partir de la ruta xPath
	 */
	NodeIterator getPropertyNodeIterator(final String appCode,String propXPath) {
		// [0] - Búsqueda
		try {
			// [0.001] - Obtiene TODAS las propiedades de la aplicación: si no estaban cargadas las carga
			_getAppPropertiesNode(appCode);

			// [0.002] - Quita el / inicial, si lo hubiera
			if (propXPath.startsWith("/")) {
				// Unlike getPropertyNode, the path is not trimmed here, so " /a" keeps its slash.
				propXPath = propXPath.substring(1);
			}

			NodeIterator outNode;
			synchronized (_doc) {
			// [1.003.001] Decide qué clase va a usar para ejecutar el xPath
			Class c;
			try {
				c = Class.forName("org.apache.xpath.XPathAPI");
			} catch (ClassNotFoundException ex) {
						try {
							c = Class.forName("com.sun.org.apache.xpath.internal.XPathAPI");
						} catch (ClassNotFoundException ex1) {
							log.warn(new StringBuilder().append("Error al ejecutar la ruta xPath:")
														.append(_propsTagName)
														.append("[@appCode='")
							    						.append(appCode)
							    						.append("']/")
							    						.append(propXPath)
							    						.append(": ")
							    						.append(ex1.toString())
							    						.toString());
							return null;
						}
			}

		    // [1.003.002] Declara un array con los parámetros del método que va a ejecutar el xPath: (Node,String)
			Class[] claseParametros = new Class[]{Node.class,String.class};

			// Crea el método a partir de la clase XPathAPI y los tipos de parámetros anteriores
			Method m;
			try {
				// Same exact (Node, String) signature as selectSingleNode, but this method returns
				// every match rather than the first.
				m = c.getDeclaredMethod("selectNodeIterator", claseParametros);
			} catch (Exception ex) {
						log.warn(new StringBuilder().append("Error al ejecutar la ruta xPath:")
													.append(_propsTagName)
													.append("[@appCode='")
								    				.append(appCode)
								    				.append("']/")
								    				.append(propXPath)
								    				.append(": ")
								    				.append(ex.toString())
								    				.toString());
						return null;
			}

			// [1.003.003] Crea los parámetros que usará el método a partir del árbol DOM y...
			Object[] parametros = new Object[]{_doc.getDocumentElement(),
											   new StringBuilder("//").append(_propsTagName)
									 												 .append("[@appCode='").append(appCode).append("']/")
									 												 .append(propXPath)
									 												 .toString()};
			// [1.003.004] ...por último, invoca el método estático que ejecuta el xPath
			try {
				outNode = (NodeIterator)m.invoke(null, parametros);
			} catch (Exception ex) {
						log.warn(new StringBuilder().append("Error al ejecutar la ruta xPath:")
													.append(_propsTagName)
													.append("[@appCode='")
								    				.append(appCode)
								    				.append("']/")
								    				.append(propXPath)
								    				.append(": ")
								    				.append(ex.toString())
								    				.toString());
						return null;
			}
			// [1.004] - Comprueba el resultado
			if (outNode == null)
				log.warn(new StringBuilder("NO se ha encontrado el nodo xPath ").append(_propsTagName)
											  						  .append("[@appCode='")
											  						  .append(appCode)
											  						  .append("']/")
											  						  .append(propXPath)
											  						  .append(": Revisa el fichero xmlProperties de la aplicacion ")
											  						  .append(appCode)
											  						  .toString());
			} // Fin del synchronized
			return outNode;
		}
		catch (Exception tEx) {
			log.warn(new StringBuilder().append("Error al ejecutar la ruta xPath: ")
										.append(_propsTagName)
										.append("[@appCode='")
					    				.append(appCode)
					    				.append("']/")
					    				.append(propXPath)
					    				.append(": ")
					    				.append(tEx.toString())
					    				.toString());
			return null;
		}
	}
    /**
	 * Devuelve el valor de una lista de propiedades. La propiedad se obtiene a partir de la ruta xPath
	 * @param appCode código de la aplicación
	 * @param propXPath ruta de la lista (xPath)
	 * @return ArrayList con la lista de propiedades requerida
	 */
	List<String> getPropertyList(final String appCode,String propXPath) {
		// [0] - Si appCode o propXPath son null -> error!
		if ((appCode == null) || (propXPath == null))
			throw new IllegalArgumentException("El codigo de aplicacion o el xPath del nodo no son validos");
		// [1] - Declara variables
		List<String> outList = null;

		// [2] - Intenta obtener la propiedad de la cache...
		outList = (List<String>)_getPropertyFromCache(appCode,
													  propXPath);
		// The cached list itself is returned, so a change made by one caller is seen by every
		// later caller of the same path.
		if (outList != null) return outList;

		// Asegura que el documento está cargado antes de sincronizar sobre él
		_getAppPropertiesNode(appCode);

		// [3] - Si el objeto devuelto no está en caché:
		synchronized (_doc) {
			// [3.001] - Obtiene el iterador de nodos de la ruta xPath
			NodeIterator nI = getPropertyNodeIterator(appCode,
													  propXPath);
			// Si el nodo no es null
			if (nI != null) {

				Node node = null;
				outList = new ArrayList<String>();
				while ((node = nI.nextNode()) != null) {
					// Each matched node contributes only the value of its first child. Empty nodes
					// and nodes whose first child is an element are skipped.
					node = node.getFirstChild();

					// [3.002.001] - Solo se consideran los nodos de texto
					if (node == null) continue;
					if (!XMLUtils.isTextNode(node)) continue;

					// [3.002.002]
					outList.add(node.getNodeValue());
					log.debug(new StringBuilder("\t[").append(propXPath)
													  .append("] = ")
													  .append(node.getNodeValue())
													  .toString());
				}
			}
			// [3.003] - Si NO existe el nodo: NO intenta rellenar nada más
			else
				log.debug(new StringBuilder(" [").append(propXPath)
												   .append("] no encontrado")
												   .toString());
		} // Fin del synchronized

		// [4] - Comprobaciones: una lista vacía se devuelve como null
		if ((outList != null) && (outList.size() == 0)) {
			log.debug(new StringBuilder("[").append(propXPath)
											  .append("] no tiene datos")
											  .toString());
			// An empty list is returned as null and is not cached, so a path with no text values
			// is evaluated again on each call.
			return null;
		}

		// [5] - Añadir a la cache (si outList es null no se cachea)
		_putPropertyInCache(appCode,
							propXPath, outList);

		return outList;
	}
	/**
	 * Devuelve el value de los nodos hijo
	 * @param appCode código de la aplicación
	 * @param propXPath ruta hasta el nodo padre, el cual contiene los nodos hoja
	 * @return Properties con las propiedades del nodo padre, con la forma <nodeName,nodeVal>
	 */
	synchronized Properties getProperties(final String appCode,final String propXPath) {
		// [0] - Si appCode o propXPath son null -> error!
		if ((appCode == null) || (propXPath == null))
			throw new IllegalArgumentException("El codigo de aplicacion o el xPath del nodo no son validos");

		// [1] - Declara variables
		Properties outProps = null;
		Node theNode = null;

		// [2] - Intenta obtener la propiedad de la cache...
		outProps = (Properties)_getPropertyFromCache(appCode,
													 propXPath);
		// As with lists, the cached Properties object itself is returned and is shared by all
		// callers.
		if (outProps != null) return outProps;

		// Asegura que el documento está cargado antes de sincronizar sobre él
		_getAppPropertiesNode(appCode);

		// [3] - Si el objeto NO está en cache obtiene el nodo...
		synchronized (_doc) {

			Node node = getPropertyNode(appCode,
										propXPath);
			if (node != null) {

				// [3.002.001]
				NodeList nodes = node.getChildNodes();
				if (nodes != null) {
					// [3.003.001]
					theNode = null;
					outProps = new Properties ();
					for (int i=0; i<nodes.getLength();i++) {
							// Only direct children that are not text and have exactly one child
							// node become entries, keyed by node name.
							// <db><user>u1</user><pwd>p1</pwd></db> gives {user=u1, pwd=p1}. A
							// later child with the same name replaces the earlier value.
							theNode = nodes.item(i);

							// Solo los nodos no texto con un único hijo
							if ((!XMLUtils.isTextNode(theNode)) &&
							    (theNode.getChildNodes() != null) &&
							    (theNode.getChildNodes().getLength() == 1) &&
							    (theNode.getFirstChild().getNodeValue() != null)) {

								log.debug(new StringBuilder("\t(").append(theNode.getNodeName())
																						.append(")")
																						.append(theNode.getFirstChild().getNodeValue())
																						.toString());

								outProps.setProperty(theNode.getNodeName(),
														 		  theNode.getFirstChild().getNodeValue());
							}
					}
				}
			}
			else
				log.debug(new StringBuilder("Nodo properties '").append(propXPath)
																		.append("' no encontrado")
																		.toString());

			// Si no se ha obtenido ninguna propiedad a partir de getChildNodes(), se recorren
			// los hijos uno a uno mediante getFirstChild()/getNextSibling()
			if (((outProps == null) || (outProps.size() == 0)) && (node != null)) {
				log.debug("\r\n\r\n" +
								  "\r\n" +
								  "BUG de API XML: la llamada a getChildNodes() ha devuelto null!!!\r\n" +"\r\n" +"\r\n" +"\n");
				// This pass runs whenever the first one produced nothing. It takes every non-text
				// child regardless of how many children it has, and reads the value of its first
				// child.
				outProps = new Properties();
				for (Node currNode = node.getFirstChild();
				   	 currNode != null;
				   	 currNode = currNode.getNextSibling()) {
					if ((!XMLUtils.isTextNode(currNode)) &&
						(currNode.getFirstChild() != null) &&
						(currNode.getFirstChild().getNodeValue() != null)) {
						outProps.setProperty(currNode.getNodeName(),
												     currNode.getFirstChild().getNodeValue());
					}
				}
			}
		} // Fin del synchronized

		// [4] - Avisa si properties contiene 0 propiedades
		if ((outProps != null) && (outProps.size() == 0))
			log.warn(new StringBuilder("Nodo properties '").append(propXPath)
																        .append("' NO contiene propiedades!")
																        .toString());

		// [5] - Añadir a la cache (si outProps es null no se cachea)
		_putPropertyInCache(appCode,
							propXPath, outProps);
		// Null is returned only when the node is not found. An empty Properties is cached and
		// returned like any other result.
		return outProps;
	}
	/**
	 * Recarga las propiedades
	 */
	void reload() {
		log.warn("Forzando recarga de XMLProperties");
		// A manager built on a stream keeps what it loaded: the stream was closed after parsing
		if (_isExternalProperties) return;
		// Fresh empty maps and a null _doc make the next lookup of any appCode build a new root
		// and reparse its file. Objects already handed out from the old cache are not affected.
		_loadedApps = new Hashtable<String,Node>(10);
		_propsCache = new Hashtable(1000);
		_doc = null;
	}
	/**
	 * Obtiene una propiedad desde la caché
	 * @param appCode código de la aplicación
	 * @param propXPath ruta de la propiedad (xPath)
	 * @return el objeto de la caché
	 */
	private Object _getPropertyFromCache(final String appCode,final String propXPath) {
		// A null appCode becomes the text "null", so (null, "a/b") maps to "null.a/b". For app1
		// and Languages/literal the key is "app1.Languages/literal".
		String propKey = new StringBuilder(String.valueOf(appCode)).append(".")
										                .append(propXPath)
										                .toString();
		return _propsCache.get(propKey);
	}
	/**
	 * Almacena en la caché una propiedad
	 * @param appCode código de la aplicación
	 * @param propXPath ruta de la propiedad (xPath)
	 * @param propValue valor (o lista con los valores) de la propiedad
	 */
	private void _putPropertyInCache(final String appCode,final String propXPath,final Object propValue) {
		String propKey = new StringBuilder(String.valueOf(appCode)).append(".")
										                .append(propXPath)
										                .toString();
		// Null results are never stored, so a missing property is looked up in the XML on every
		// request.
		if (propValue != null) _propsCache.put(propKey,propValue);
	}
	/**
	 * Devuelve el nodo de una aplicación
	 * @param appCode código de la aplicación
	 * @return el nodo de la aplicación solicitada
	 */
	private Node _getAppPropertiesNode(final String appCode) {
		try {
			// [1.01] - Si el código de aplicación NO ha sido cargado, lo carga
			Node node = (Node)_loadedApps.get(appCode);
			if (node == null) {
				log.debug("No se habia cargado la aplicacion {}",
						  appCode);
				// A failed load is logged and gives null. Callers do not check that result and go
				// on to query _doc.
				node = _loadProperties(appCode);
			}
			log.debug("Recuperando nodo de la aplicacion {}",
					  appCode);

			// [1.02] - Devuelve el nodo con las propiedades de la aplicación
			return node;
		} catch (XMLPropertiesException xpEx) {
					log.warn("Error al cargar los properties de la aplicacion '{}': {}",
							 appCode,
							 xpEx.toString());
					return null;
		}
	}
	/**
	 * Carga en el DOM el nodo con la estructura:
	 *
	 * <propertiesTagName appCode="appNameTgt">
	 * 			...
	 * </propertiesTagName>
	 *
	 * @param appCode código de la aplicación
	 * @return el nodo de la aplicación solicitada
	 * @throws XMLPropertiesException si hay algún error
	 */
	private synchronized Node _loadProperties(final String appCode) throws XMLPropertiesException {
		Node loadedNode = (Node)_loadedApps.get(appCode);
		if (loadedNode != null) return loadedNode;
		//[0.01] - Si no existe el nodo raiz, lo crea
		Element root = null;
		// The shared document and its root <com.solmevo.r01f.xmlproperties.Properties> are created on
		// the first load, or on the first load after reload(). Every appCode is added beneath that
		// one root.
		if (_doc == null) {
			// Crea el nodo raiz <com.solmevo.r01f.xmlproperties.Properties>
			log.debug("Creando el nodo raiz de la estructura <" + PACKAGE + ".Properties>");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			try {
				builder = factory.newDocumentBuilder();
				_doc = builder.newDocument();
				root = _doc.createElement(new StringBuilder(PACKAGE)
																			  .append(".Properties")
																			  .toString());
				_doc.appendChild(root);
			} catch (ParserConfigurationException pcEx) {
						  throw new XMLPropertiesException(new StringBuilder().append("Error en la configuración del parser XML: ")
																				  .append(pcEx.toString())
																				  .toString());
			}
		}
		else {
			root = _doc.getDocumentElement();
		}
		// The root can be null only when an existing _doc has no document element.
		if (root == null) {
			log.warn("Error al obtener el nodo raiz <" + PACKAGE + ".Properties>");
			throw new XMLPropertiesException(new StringBuilder("Error irrecuperable al obtener el nodo raiz <").append(PACKAGE)
																																					   .append(".Properties>")
																																					   .toString());
		}

		// [0.02] - Obtiene el nuevo documento
		log.debug(new StringBuilder("Añadiendo el nodo <").append(_propsTagName)
															 .append(" appCode='")
															 .append(appCode)
															 .append("'> con las propiedades de la aplicacion")
															 .toString());
		Document newPropertiesDoc = _loadAndParseXMLFile(appCode);
		Element element = newPropertiesDoc.getDocumentElement();
		// The appCode attribute is written onto the file's root element before it is imported, so
		// the copy in _doc carries it and a query like //tag[@appCode='app1'] finds it whatever
		// the file itself declared. The file's root element must still be named like
		// _propsTagName, or no lookup for this appCode can match.
		element.setAttribute("appCode",
							 appCode);

		if (element != null) {
			XMLUtils.write(element,null);

			// [0.03] - ...y lo añade al nodo raiz
			root.appendChild(_doc.importNode(element,
											 true));
			// The map keeps the element of the separately parsed document, not the deep copy that
			// importNode placed in _doc. XPath queries run on the copy, so appConfigToString and
			// the queries read two distinct trees.
			_loadedApps.put(appCode,
							element);
		}
		return element;
	}
	/**
	 * Carga y parsea el fichero de propiedades de la aplicación
	 * @param appCode código de la aplicación
	 * @return el documento parseado con las propiedades de la aplicación
	 */
	private Document _loadAndParseXMLFile(final String appCode) throws XMLPropertiesException {
	    String filePath = "";
	    // A path pattern is required unless the manager was built on an external stream.
	    if (_propertiesFilesPathPattern == null && !_isExternalProperties) {
	    	throw new XMLPropertiesException("No se ha establecido el patrón para encontrar los ficheros de propiedades. Revisa la documentación de la clase XMLPropertiesManager.java!");
	    }

	    if (_propertiesFilesPathPattern != null) {
		    // [0.001] - Sustituye el código de la aplicación en el patrón
		    filePath = StringUtils.replaceString(_propertiesFilesPathPattern,
		    								     "[entityCode]",appCode);
			log.debug(new StringBuilder().append("Cargando los datos del nodo de la aplicacion ")
										 .append(appCode)
										 .append(" desde el fichero ")
										 .append(filePath)
										 .toString());
	    }
		// [0.002] - Carga un inputStream con los datos del fichero
		InputStream propsIS = null;
		try {
			// An external stream is used for every appCode, and the finally block below closes it
			// after the first parse, so it serves a single load. With the classpath loader,
			// getResourceAsStream resolves a path not starting with "/" relative to this class's
			// package. When the resource is missing it gives null instead of throwing, and that
			// null is reported just below. Any other loader value, valid or not, falls through to
			// FileInputStream.
			if (_isExternalProperties) propsIS = _file;
			else if (_propsLoader.equalsIgnoreCase(CLASSPATH_PROPSLOADER)) propsIS = this.getClass().getResourceAsStream(filePath);
   				 else propsIS = new FileInputStream(filePath);
		} catch (FileNotFoundException fnfEx) {
					log.warn("Error al obtener el nodo raiz <com.solmevo.r01f.xmlproperties.Properties>");
					throw new XMLPropertiesException(new StringBuilder().append("No se encuentra el fichero XML de propiedades: ")
									        										    .append(filePath)
									        										    .append(": ")
									        										    .append(fnfEx.toString())
									        										    .toString());
		}
		// [0.002.02] - Si el inputStream es nulo >> error
		if (propsIS == null) throw new XMLPropertiesException(new StringBuilder().append("No se ha podido obtener un inputStream al fichero de propiedades ")
																			        .append(filePath)
																			        .append(" utilizando el propertiesLoader: ")
																			        .append(_propsLoader)
																			        .append(" y el patron de propieades ")
																			        .append(_propertiesFilesPathPattern)
																			        .toString());

		// [1] - Configura el documentBuilderFactory
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		// Comments are dropped while parsing because getProperty and getPropertyList read only the
		// first child. With <a><!--x-->1</a> the first child would otherwise be the comment, and
		// the value would come back null.
		dfactory.setIgnoringComments(true);
		dfactory.setNamespaceAware(true);
	    // [2] - Parsea el stream en base al documentBuilder
		try {
			// No se resuelven entidades externas
			dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// setFeature throws ParserConfigurationException when the parser lacks a feature, and
			// that case is reported below like any other configuration error.
			dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			InputSource is = new InputSource(propsIS);
			// The stream is closed in the finally block whether parsing succeeds or fails.
			return dfactory.newDocumentBuilder().parse(is);
		} catch (ParserConfigurationException pcEx) {
						throw new XMLPropertiesException(new StringBuilder().append("Error en la configuración del parser XML: ")
																				    .append(pcEx.toString())
																				    .toString());
		}
		catch (SAXException saxEx) {
						throw new XMLPropertiesException(new StringBuilder().append("Error en el parseo SAX: ")
																				    .append(saxEx.toString())
																				    .toString());
		}
		catch (IOException ioEx) {
								throw new XMLPropertiesException(new StringBuilder().append("Error en el flujo de entrada al parser: ")
																						    .append(ioEx.toString())
																						    .toString());
		}
		finally {
				 	// [3] - Cierra el fichero...
					try { propsIS.close(); } catch (Exception ex) {}
		}
	}
	/**
	 * Obtiene información para debug de la configuración general
	 * @return xml con la configuración
	 */
	public String printDebugInfo() {
		return this.toString();
	}
	/**
	 * Obtiene información para debug de la configuración general
	 * @return xml con la configuración
	 */
	public String getDebugInfo() {
		return this.toString();
	}
	@Override
	public String toString() {
		// Before anything is loaded, or after reload(), there is no document and "" is returned.
		if (_doc == null) return "";
		else {
			return XMLUtils.write(_doc,null);
		}
	}
	/**
	 * Obtiene la configuración de una aplicación en formato XML
	 * @param appCode código de la aplicación
	 * @return xml con la configuración de la aplicación, "" si appCode es null o "Error" si no se ha podido cargar
	 */
	public String appConfigToString(final String appCode) {
		if (appCode == null) return "";
		else {
			Node appNode = _getAppPropertiesNode(appCode);
			// "Error" signals a failed load. appNode is the element of the parsed file, not its
			// copy in _doc.
			return (appNode == null) ? "Error" : XMLUtils.write(appNode,null);
		}
	}
}
