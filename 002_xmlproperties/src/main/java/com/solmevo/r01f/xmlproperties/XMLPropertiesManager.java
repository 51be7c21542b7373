package com.solmevo.r01f.xmlproperties;

import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xml.utils.XMLUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class XMLPropertiesManager {

	private static final Logger log = LoggerFactory.getLogger(XMLPropertiesManager.class);

	final static String PROPSLOADER_SYSPROP_NAME = "EJIE_PROPERTY_LOADER";
	final static String CLASSPATH_PROPSLOADER = "classPathLoader";
	final static String FILE_PROPSLOADER = "fileLoader";

	final static String FILESEP = System.getProperty("file.separator");

	final static String PACKAGE = "com.solmevo.r01f.xmlproperties";

	/**
	 * The loader is chosen once, when the class is loaded.
	 */
	private static String _propsLoader = XMLPropertiesManager.obtainPropertiesLoader();
	private boolean _isExternalProperties = false;
	private String _propsTagName = "properties";
	private String _propertiesFilesPathPattern;

	private InputStream _file = null;
	private Document _doc;
	// Se utiliza para validar si ya se ha cargado contexto
	private Map _loadedApps = new HashMap(10);
	private Map _propsCache = new HashMap(1000);

	/**
	 * Constructor de la clase
	 * @param newPropsFilesPathPattern
	 * @param newPropsTag
	 */
	XMLPropertiesManager(final String newPropsFilesPathPattern,
						 final String newPropsTag) {
		_propertiesFilesPathPattern = newPropsFilesPathPattern;
		_propsTagName = newPropsTag;
		_isExternalProperties = false;
	}

	/**
	 * This stream is the source for every appCode and is closed after the first parse.
	 */
	XMLPropertiesManager(final InputStream theFile,
						 final String newPropsTag) {
		_propsTagName = newPropsTag;
		_file = theFile;
		_isExternalProperties = true;
	}
	/**
	 * Obtiene el procedimiento de carga de propiedades a ser utilizado:
	 * 		* bien el loader basado en el classPath (classPathLoader)
	 * 		* o bien el basado en el file system (fileLoader)
	 * 
	 * El procedimiento para cargar los ficheros de propiedades se especifica por
	 * el valor del System property denominado: EJIE_PROPERTY_LOADER 
	 * que puede ser:
	 * 		"classPathLoader" => 	Loader en base al CLASSPATH (method call: getClass().getResourceAsStream(filePath))
	 * 
	 * 		"fileLoader" 	  => 	Loader en base al FILE SYSTEM (method call: new FileInputStream(filePath))
	 * 
	 * Si NO se especifica:
	 * 		+ Toma del CLASSPATH 	=> si NO se ejecuta en un SO Windows
	 * 		+ Toma del FILE SYSTEM 	=> si se ejecuta en un SO Windows
	 */
	private static String obtainPropertiesLoader() {

		String warningMsgSep = "*************************************************************************************************";
		String usageMsg = "\r\n"
				+ "\tLos valores validos para el procedimiento de carga de propiedades se pueden especificar de dos formas:\r\n"
				+ "\t\t- System.setProperty(" + PROPSLOADER_SYSPROP_NAME + "," + "[" + FILE_PROPSLOADER + "|" + CLASSPATH_PROPSLOADER + "]" + ")\r\n"
				+ "\t\t- Establecer la propiedad " + PROPSLOADER_SYSPROP_NAME + " en el arranque de la jvm con el parametro: -D" + PROPSLOADER_SYSPROP_NAME + "=[" + FILE_PROPSLOADER + "|" + CLASSPATH_PROPSLOADER + "]";

		String outPropsLoader = System.getProperty(PROPSLOADER_SYSPROP_NAME);

		if (outPropsLoader == null) {
			log.warn("\r\n" + "\r\n" + warningMsgSep
				   + "\r\nCARGA DE PROPIEDADES / LITERALES: No se ha especificado valor!" + usageMsg + "\r\n"
				   + "\r\n" + "\tIMPORTANTE!!" + "\r\n" + "\t\tSe toma cargador en base a ficheros en Windows y en base al classPath en UNIX" + "\r\n"
				   + warningMsgSep + "\r\n" + "\r\n");

		} else if (outPropsLoader.equalsIgnoreCase(CLASSPATH_PROPSLOADER)) {
			log.warn("\r\n" + "\r\n" + warningMsgSep
				   + "\r\nCARGA DE PROPIEDADES / LITERALES:" + "\r\n"
				   + "\tPropertiesLoader en base a CLASSPATH: " + outPropsLoader + usageMsg + "\r\n"
				   + warningMsgSep + "\r\n" + "\r\n");
		} else if (outPropsLoader.equalsIgnoreCase(FILE_PROPSLOADER)) {
			log.warn("\r\n" + "\r\n" + warningMsgSep
					+ "\r\n" + "CARGA DE PROPIEDADES / LITERALES:" + "\r\n"
					+ "\tPropertiesLoader en base a FICHEROS: " + outPropsLoader + usageMsg + "\r\n"
					+ warningMsgSep + "\r\n" + "\r\n");
		} else {
			log.error("\r\n" + "\r\n" + warningMsgSep
					+ "\r\n" + "CARGA DE PROPIEDADES / LITERALES:"
					+ "\r\n\tEl valor " + outPropsLoader + " especificado para la propiedad del sistema " + PROPSLOADER_SYSPROP_NAME + " NO es v\u00e1lido." + usageMsg
					+ "\r\n" + "\r\n" + "\tIMPORTANTE!!" + "\r\n" + "\t\tSe toma cargador en base a ficheros en Windows y en base al classPath en UNIX\r\n"
					+ warningMsgSep + "\r\n" + "\r\n");
			// Clearing the invalid value sends it to the OS-based default below.
			outPropsLoader = null;
		}

		// An unset or unrecognised value falls back to the file loader on Windows and to the
		// classpath loader elsewhere. Recognised values are compared ignoring case.
		if (outPropsLoader == null) outPropsLoader = (System.getProperty("os.name").startsWith("Windows")) ? FILE_PROPSLOADER
																											 : CLASSPATH_PROPSLOADER;

		return outPropsLoader;
	}

	public static String getPropertiesLoader() {
		return _propsLoader;
	}

	/**
	 * This writes the static loader, so it affects every manager, and only loads made afterwards.
	 */
	public void setPropertiesLoader(final String thePropsLoader) {
		_propsLoader = thePropsLoader;
	}

	public String getPropertiesTagName() {
		return _propsTagName;
	}

	public void setPropertiesTagName(final String thePropsTagName) {
		_propsTagName = thePropsTagName;
	}

	public String getPropertiesFilesPathPattern() {
		return _propertiesFilesPathPattern;
	}

	public void setPropertiesFilesPathPattern(final String thePropsFilesPathPattern) {
		_propertiesFilesPathPattern = thePropsFilesPathPattern;
	}
	/**
	 * Indica si existe la propiedad, en la cache o en el XML
	 * @param appCode
	 * @param propXPath
	 * @return true or false
	 */
	boolean existProperty(final String appCode,
						  final String propXPath) {
		// A cached value of any type counts as existing.
		Object propValue = _getPropertyFromCache(appCode,propXPath);
		if (propValue != null) return true;

		// A found node counts even if it holds no text, so this can be true where getProperty
		// returns null.
		Node node = this.getPropertyNode(appCode,propXPath);
		return node != null;
	}
	/**
	 * Método que devuelve el valor de la propiedad a partir del appCode y el xpath
	 * @param appCode
	 * @param propXPath
	 * @return
	 */
	String getProperty(final String appCode,
						final String propXPath) {
		// Validación de entrada
		if (appCode == null ||
			propXPath == null) throw new IllegalArgumentException("El codigo de aplicacion o el xPath del nodo no son validos");

		// 0.- Cache
		Object cachedValue = _getPropertyFromCache(appCode,propXPath);
		String propValue = null;
		// The cache is shared by getProperty, getPropertyList and getProperties under the key
		// appCode + "." + xpath. An entry holds whichever type was stored first, and here only a
		// String entry is used.
		if (cachedValue instanceof String) return (String)cachedValue;

		// 1.- Obtener la propiedad
		Node node = getPropertyNode(appCode,propXPath);
		Node theNode = null;
		if (node != null) {
			theNode = node.getFirstChild();
			// An empty element, or one whose first child is not text, yields null. Since null is
			// never cached, the XPath lookup is repeated on every such call.
			if (theNode == null) {
				log.debug(" [{}] no tiene datos", propXPath);
				return null;
			}
			if (!(XMLUtils.isTextNode(theNode))) {
				log.debug("El nodo '{}[@appCode='{}']/{}' NO es un nodo tipo texto", _propsTagName, appCode, propXPath);
				return null;
			}
			log.debug(" [{}] = {}", propXPath, theNode.getNodeValue());
			propValue = theNode.getNodeValue();
			if (cachedValue == null) _putPropertyInCache(appCode,propXPath,propValue);
			return propValue;
		} else {
			log.debug(" [{}] no encontrado", propXPath);
			return null;
		}
	}
	/**
	 * Sustituye en el valor de la propiedad las variables [?0], [?1]... por los valores indicados
	 * @param appCode
	 * @param propXPath
	 * @param variables
	 * @return
	 */
	String customize(final String appCode,
					 final String propXPath,
					 final String[] variables) {
		String strProp = this.getProperty(appCode,propXPath);
		// Without a property the variables are never read, so a null array only fails when the
		// property exists.
		if (strProp == null) return strProp;

		int i = 0;
		int prevPos = 0;
		int pos = -1;
		String varName = null;
		StringBuffer sb = new StringBuffer();

		for (i = 0; i < variables.length; i++) {
			varName = new StringBuilder("[?").append(Integer.toString(i)).append("]").toString();
			// Each placeholder is searched for only from the end of the previous match, so
			// placeholders must appear in index order. One that is missing or sits earlier in the
			// text stays literal, and only its first occurrence is replaced. For example, "[?1]
			// [?0]" with {"a","b"} gives "[?1] a".
			if ((pos = strProp.indexOf(varName,prevPos)) >= 0) {
				sb.append(strProp.substring(prevPos,pos) + variables[i]);
				prevPos = pos + varName.length();
			}
		}
		sb.append(strProp.substring(prevPos));
		return sb.toString();
	}

	/**
	 * Devuelve un nodo que contiene la propiedad indicada por el xpath
	 * @param appCode
	 * @param propXPath
	 * @return
	 */
	Node getPropertyNode(final String appCode,
						 String propXPath) {
		try {
			log.warn(">>> [getPropertyNode] Entrando en getPropertyNode(appCode=" + appCode + ", xpath=" + propXPath + ")");
			
			// Cargar las propiedades de la aplicación
			_getAppPropertiesNode(appCode);
			// Limpia el XPath
			propXPath = propXPath.trim(); 
			if (propXPath.startsWith("/")) propXPath = propXPath.substring(1);

			// Every lookup is serialized on the shared document, because DOM implementations are
			// not required to be thread-safe.
			synchronized(_doc) {
				boolean java9Plus = isJava9Plus();
				log.warn(">>> [getPropertyNode] java9Plus = " + java9Plus);
				
				// For example, tag "properties", appCode "x1" and xpath "/a/b" (leading slash
				// removed above) give "//properties[@appCode='x1']/a/b". appCode is placed inside
				// single quotes as it is, so it must not contain one.
				String fullXPath = new StringBuilder("//").append(_propsTagName).append("[@appCode='")
										  .append(appCode).append("']/").append(propXPath).toString();
				log.warn(">>> [getPropertyNode] fullXPath = " + fullXPath);
				
				// The strategies are tried in order and the first non-null node wins. The standard
				// XPathFactory is used only on Java 9+, then Xalan's XPathAPI on any version, then
				// the JDK-internal XPathAPI only below 9.
				if (java9Plus) {
					log.warn(">>> [getPropertyNode] Intentando XPathFactory (Java 9+)");
					try {
						XPathFactory xpf = XPathFactory.newInstance();
						XPath xpath = xpf.newXPath();
						XPathExpression expr = xpath.compile(fullXPath);
						Node outNode = (Node) expr.evaluate(_doc, XPathConstants.NODE);
						if (outNode != null) {
							log.warn(">>> [getPropertyNode] XPathFactory devolvió nodo OK");
							return outNode;
						}
						log.warn(">>> [getPropertyNode] XPathFactory devolvió NULL");
					} catch (Exception e) {
						log.warn(">>> [getPropertyNode] ERROR en XPathFactory: " + e.toString());
					}
				}
				
				// Intento con org.apache.xpath.XPathAPI
				try {
					log.warn(">>> [getPropertyNode] Intentando org.apache.xpath.XPathAPI");
					// The class is loaded by reflection so there is no compile-time dependency on
					// it. Throwable is caught so that a missing class or method just moves on to
					// the next strategy.
					Class<?> c = Class.forName("org.apache.xpath.XPathAPI");
					Method m = c.getDeclaredMethod("selectSingleNode", Node.class, String.class);
					Node outNode = (Node) m.invoke(null, _doc.getDocumentElement(), fullXPath);
					if (outNode != null) {
						log.warn(">>> [getPropertyNode] org.apache.xpath.XPathAPI devolvió nodo OK");
						return outNode;
					}
					log.warn(">>> [getPropertyNode] org.apache.xpath.XPathAPI devolvió NULL");
				} catch (Throwable ex) {
					log.warn(">>> [getPropertyNode] ERROR en org.apache.xpath.XPathAPI: " + ex.toString());
				}

				// Reflexión fallback Java 8 (solo si NO estamos en Java 9+)
				if (!java9Plus) {
					log.warn(">>> [getPropertyNode] Intentando com.sun.org.apache.xpath.internal.XPathAPI (solo Java 8)");
					try {
						Class<?> c = Class.forName("com.sun.org.apache.xpath.internal.XPathAPI");
						Method m = c.getDeclaredMethod("selectSingleNode", Node.class, String.class);
						Node outNode = (Node) m.invoke(null, _doc.getDocumentElement(), fullXPath);
						if (outNode != null) {
							log.warn(">>> [getPropertyNode] XPathAPI interna devolvió nodo OK");
							return outNode;
						}
						log.warn(">>> [getPropertyNode] XPathAPI interna devolvió NULL");
					} catch (Throwable ex) {
						log.warn(">>> [getPropertyNode] ERROR en XPathAPI interna: " + ex.toString());
					}
				}

				log.warn(">>> [getPropertyNode] Ningún método devolvió nodo. Retornando NULL");
				return null;
			}
		} catch (Exception tEx) {
			log.warn(">>> [getPropertyNodeIterator] Error al ejecutar la ruta xPath:" + _propsTagName + "[@appCode='" + appCode + "']/" + propXPath + ": " + tEx.toString());
			return null;
		}
	}

	NodeIterator getPropertyNodeIterator(final String appCode,
				    					 String propXPath) {
		try {
			log.warn(">>> [getPropertyNodeIterator] Entrando en getPropertyNodeIterator(appCode=" + appCode + ", xpath=" + propXPath + ")");
			
			_getAppPropertiesNode(appCode);
			propXPath = propXPath.trim();
			if (propXPath.startsWith("/")) propXPath = propXPath.substring(1);

			synchronized(_doc) {
				boolean java9Plus = isJava9Plus();
				log.warn(">>> [getPropertyNodeIterator] java9Plus = " + java9Plus);

				String fullXPath = new StringBuilder("//")
										  .append(_propsTagName)
										  .append("[@appCode='")
										  .append(appCode)
										  .append("']/")
										  .append(propXPath)
										  .toString();
				log.warn(">>> [getPropertyNodeIterator] fullXPath = " + fullXPath);
				

				if (java9Plus) {
					log.warn(">>> [getPropertyNodeIterator] Intentando XPathFactory (Java 9+)");
					try {
						XPathFactory xpf = XPathFactory.newInstance();
						XPath xpath = xpf.newXPath();
						XPathExpression expr = xpath.compile(fullXPath);
						NodeList list = (NodeList) expr.evaluate(_doc, XPathConstants.NODESET);
						// An empty result is not returned; it falls through to the reflective
						// strategies just as a failure does.
						if (list != null && list.getLength() > 0) {
							log.warn(">>> [getPropertyNodeIterator] XPathFactory devolvió {} nodos", list.getLength());
							return new XMLPropertiesManager.SimpleNodeIterator(list);
						} else {
							log.warn(">>> [getPropertyNodeIterator] XPathFactory devolvió lista vacía o NULL");
						}
					} catch (Exception e) {
						log.warn(">>> [getPropertyNodeIterator] ERROR con XPathFactory: {}", e.toString());
					}
				}

				// API pública si existe
				try {
					log.warn(">>> [getPropertyNodeIterator] Intentando com.sun.org.apache.xpath.internal.XPathAPI (solo Java 8)");
					Class<?> c = Class.forName("org.apache.xpath.XPathAPI");
					Method m = c.getDeclaredMethod("selectNodeIterator", Node.class, String.class);
					NodeIterator it = (NodeIterator) m.invoke(null, _doc.getDocumentElement(), fullXPath);
					if (it != null) {
						log.warn(">>> [getPropertyNodeIterator] org.apache.xpath.XPathAPI devolvió un iterador");
						return it;
					} else {
						log.warn(">>> [getPropertyNodeIterator] org.apache.xpath.XPathAPI devolvió NULL");
					}
				} catch (Throwable ex) {
					log.warn(">>> [getPropertyNodeIterator] Fallo con org.apache.xpath.XPathAPI: {}", ex.toString());
				}

				// Fallback Java 8
				if (!java9Plus) {
					log.warn(">>> [getPropertyNodeIterator] Intentando com.sun.org.apache.xpath.internal.XPathAPI (solo Java 8)");
					try {
						Class<?> c = Class.forName("com.sun.org.apache.xpath.internal.XPathAPI");
						Method m = c.getDeclaredMethod("selectNodeIterator", Node.class, String.class);
						NodeIterator it = (NodeIterator) m.invoke(null, _doc.getDocumentElement(), fullXPath);
						if (it != null) {
							log.warn(">>> [getPropertyNodeIterator] XPathAPI interna devolvió iterador");
							return it;
						} else {
							log.warn(">>> [getPropertyNodeIterator] XPathAPI interna devolvió NULL");
						}
					} catch (Throwable ex) {
						log.warn(">>> [getPropertyNodeIterator] Fallo con XPathAPI interna: {}", ex.toString());
					}
				}

				log.warn(">>> [getPropertyNodeIterator] Ningún método devolvió iterador. Retornando NULL");
				return null;
			}
		} catch (Exception tEx) {
			log.warn(">>> [getPropertyNodeIterator] EXCEPCIÓN GENERAL: {}", tEx.toString());
			return null;
		}
	}

	// Clase simple para iterar sobre una NodeList
	private static class SimpleNodeIterator implements NodeIterator {
		private final NodeList list;
		private int index = 0;
	
		public SimpleNodeIterator(NodeList list) {
			this.list = list;
		}
	
		public Node nextNode() {
			if (index < list.getLength()) {
				return list.item(index++);
			}
			return null;
		}
	
		public Node previousNode() {
			if (index > 0) {
				// index points at the next node to return, so previousNode returns the node just
				// returned by nextNode. For example, after item 0 (index 1), it returns item 0
				// again.
				return list.item(--index);
			}
			return null;
		}
	
		public void detach() {
			// nada que limpiar
		}
	
		// No usados, pero implementados
		public Node getRoot() { return null; }
		public int getWhatToShow() { return 0; }
		public NodeFilter getFilter() { return null; }
		public boolean getExpandEntityReferences() { return false; }
	}

	private boolean isJava9Plus() {
		try {
			String version = System.getProperty("java.version");
			// For example, "1.8.0_292" gives major 8, "11.0.2" gives 11 and "17" gives 17. Any
			// value that does not parse, such as "9-ea", lands in the catch and is treated as
			// below 9.
			String[] parts = version.split("\\.");
			int major;
			// "1.8.x" -> major = 8 ; "9.x" o "11" -> major = 9 / 11
			if (parts[0].equals("1")) {
				major = Integer.parseInt(parts[1]);
				log.warn("[XMLPropertiesManager] Java version detectada:" + version + " (Java-9 = " + major);
			} else {
				major = Integer.parseInt(parts[0]);
				log.warn("[XMLPropertiesManager] Java version detectada:" + version + " (Java+9 = " + major);
			}
			return major >= 9;
		} catch (Exception e) {
			log.warn("[XMLPropertiesManager] No se pudo detectar la versión de Java, asumiendo Java 8");
			return false; // fallback seguro
		}
	}

	/**
	 * Devuelve la lista de valores de texto de los nodos indicados por el xpath
	 * @param appCode
	 * @param propXPath
	 * @return
	 */
	List<String> getPropertyList(final String appCode,
								 final String propXPath) {
		// Validación de entrada
		if (appCode == null ||
			propXPath == null) throw new IllegalArgumentException("El codigo de aplicacion o el xPath del nodo no son validos");

		List<String> outList = null;
		// 0.- Cache
		outList = (List<String>)_getPropertyFromCache(appCode,propXPath);
		if (outList != null) return outList;

		// Asegura que el documento esté creado antes de sincronizar sobre él
		_getAppPropertiesNode(appCode);

		// 1.- Obtener la propiedad
		synchronized(_doc) {
			// getPropertyNodeIterator takes the same _doc lock again, which Java monitors allow
			// for the thread that already holds it.
			NodeIterator nI = getPropertyNodeIterator(appCode,propXPath);
			if (nI != null) {
				Node node = null;
				outList = new ArrayList<String>();
				while((node = nI.nextNode()) != null) {
					node = node.getFirstChild();
					if (node != null && XMLUtils.isTextNode(node)) {
						outList.add(node.getNodeValue());
						log.debug("\t[" + propXPath + "] = " + node.getNodeValue());
					}
				}
			} else {
				log.debug(" [" + propXPath + "] no encontrado");
			}
		}

		// An empty list is returned as null and, being null, is not cached. Only elements whose
		// first child is a text node contribute values.
		if (outList != null && outList.size() == 0) {
			log.debug("[" + propXPath + "] no tiene datos");
			return null;
		}

		_putPropertyInCache(appCode,propXPath,outList);
		return outList;
	}

	/**
	 * getChildNodes, debe de devolver un objeto NodeList con los nodos descendientes
	 * sin embargo en algunas versiones (algunas composiciones de parsers) este
	 * objeto no se carga bien y tiene el atributo length == 0.
	 * Para reemplazarlo se ha hecho una comprobación de si la lista de nodos hijos está vacia
	 * se recorre con la llamada a getFirstChild y getNextSibling
	 *
	 * @param appCode
	 * @param propXPath
	 * @return
	 */
	synchronized Properties getProperties(final String appCode,
										  final String propXPath) {
		if (appCode == null ||
			propXPath == null) throw new IllegalArgumentException("El codigo de aplicacion o el xPath del nodo no son validos");

		Properties outProps = null;
		// 0.- Cache
		outProps = (Properties)_getPropertyFromCache(appCode,propXPath);
		if (outProps != null) return outProps;

		// Asegura que el documento esté creado antes de sincronizar sobre él
		_getAppPropertiesNode(appCode);

		// 1.- Obtener las props
		synchronized(_doc) {
			Node node = getPropertyNode(appCode,propXPath);
			if (node != null) {
				NodeList nodes = node.getChildNodes();
				if (nodes != null) {
					Node theNode = null;
					outProps = new Properties();
					for (int i = 0; i < nodes.getLength(); i++) {
						theNode = nodes.item(i);
						// Only element children holding exactly one child node become entries,
						// keyed by element name with that child's value.
						if (!(XMLUtils.isTextNode(theNode)) &&
							theNode.getChildNodes() != null &&
							theNode.getChildNodes().getLength() == 1 &&
							theNode.getFirstChild().getNodeValue() != null) {
							log.debug("\t(" + theNode.getNodeName() + ")" + theNode.getFirstChild().getNodeValue());
							outProps.setProperty(theNode.getNodeName(),theNode.getFirstChild().getNodeValue());
						}
					}
				}
			} else {
				log.debug("Nodo properties '" + propXPath + "' no encontrado");
			}
			// The sibling walk runs whenever the first pass produced no entries, not only when
			// getChildNodes misbehaves. It then takes the first child's value of every non-text
			// child.
			if ((outProps == null || outProps.size() == 0) && node != null) {
				log.debug("\r\n\r\n\r\nBUG de API XML: la llamada a getChildNodes() ha devuelto null!!!" + "\r\n\r\n\r\n\n");
				outProps = new Properties();
				for (Node currNode = node.getFirstChild(); currNode != null; currNode = currNode.getNextSibling()) {
					if (!(XMLUtils.isTextNode(currNode)) &&
						currNode.getFirstChild() != null &&
						currNode.getFirstChild().getNodeValue() != null) {
						outProps.setProperty(currNode.getNodeName(),currNode.getFirstChild().getNodeValue());
					}
				}
			}
		}

		if ((outProps != null && outProps.size() == 0)) {
			log.warn("Nodo properties '" + propXPath + "' NO contiene propiedades!");
		}
		// A Properties object with no entries is still cached, so the warning above is logged once
		// per appCode and xpath until reload.
		_putPropertyInCache(appCode,propXPath,outProps);
		return outProps;
	}
	/**
	 * Permite reiniciar la instancia a través de un método de la clase
	 */
	void reload() {
		// Dropping _doc, the loaded-app table and the cache makes the next access rebuild the
		// document and re-read each application's file.
		log.warn("Forzando recarga de XMLProperties");
		// A manager built on a stream keeps what it loaded: the stream was closed after parsing
		if (_isExternalProperties) return;
		_loadedApps = new Hashtable(10);
		_propsCache = new HashMap(1000);
		_doc = null;
	}
	/**
	 * Permite obtener el valor de una propiedad cacheada
	 * @param appCode
	 * @param propXPath
	 * @return
	 */
	private synchronized Object _getPropertyFromCache(final String appCode,
										 final String propXPath) {
		String propKey = appCode + "." + propXPath;
		return _propsCache.get(propKey);
	}
	/**
	 * Permite almacenar el valor de la propiedad en la cache
	 * @param appCode
	 * @param propXPath
	 * @param propValue
	 */
	private synchronized void _putPropertyInCache(final String appCode,
						  			 final String propXPath,
						  			 final Object propValue) {
		String propKey = appCode + "." + propXPath;
		if (propValue != null) _propsCache.put(propKey,propValue);
	}

	/**
	 * Obtiene un nodo con todas las propiedades de una aplicación a partir de su código,
	 * cargándolo si todavía no se había cargado
	 *
	 * @param   appCode  codigo de la aplicacion
	 *
	 * @return  nodo con todas las propiedades, o null si no se han podido cargar
	 */
 	private Node _getAppPropertiesNode(final String appCode) {
		try {
			// Comprobar si ya se ha cargado
			Node node = (Node)_loadedApps.get(appCode);
			if (node == null) {
				log.debug("No se habia cargado la aplicacion {}", appCode);
				// A failed load is not recorded in _loadedApps, so each later call for the same
				// appCode tries to load the file again.
				node = _loadProperties(appCode);
			}
			log.debug("Recuperando nodo de la aplicacion {}", appCode);
			return node;
		} catch (XMLPropertiesException xpEx) {
			log.warn("Error al cargar los properties de la aplicacion '{}', mensaje: {} ", appCode, xpEx.toString());
			xpEx.printStackTrace();
			return null;
		}
	}
	/**
	 * Genera el árbol para los ficheros de propiedades de las aplicaciones
	 * @param   appCode  codigo de la aplicacion
	 * @return  Nodo con el contenido del fichero
	 */
	private synchronized Node _loadProperties(final String appCode) throws XMLPropertiesException {
		Node loadedNode = (Node)_loadedApps.get(appCode);
		if (loadedNode != null) return loadedNode;
		Element root = null;
		// 0.- Comprobar si esta creado el nodo raiz <com.solmevo.r01f.xmlproperties.Properties>
		if (_doc == null) {
			// 	0.1.- Crear el nodo raiz <com.solmevo.r01f.xmlproperties.Properties>
			log.debug("Creando el nodo raiz de la estructura <" + PACKAGE + ".Properties>");

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				_doc = builder.newDocument();
				root = _doc.createElement(PACKAGE + ".Properties");
				_doc.appendChild(root);
			} catch (ParserConfigurationException pcEx) {
				throw new XMLPropertiesException("Error en la configuración del parser XML: " + pcEx.toString());
			}
		} else {
			root = _doc.getDocumentElement();
		}
		if(root == null) {
			log.warn("Error al obtener el nodo raiz <{}>", PACKAGE + ".Properties");
			throw new XMLPropertiesException("Error irrecuperable al obtener el nodo raiz <" + PACKAGE + ".Properties>");
		}
		// 1.- Añadir un nuevo nodo con las propiedades de una aplicación
		log.debug("Añadiendo el nodo <" + _propsTagName + " appCode='" + appCode + "'> con las propiedades de la aplicacion");
		// 	1.1.- Cargar el XML de propiedades en memoria
		Document newPropertiesDoc = _loadAndParseXMLFile(appCode);
		Element element = newPropertiesDoc.getDocumentElement();
		// The appCode attribute is what the lookup XPath filters on, so it is set on the file's
		// root before import. That root must also be named like _propsTagName, or no
		// "//tag[@appCode=...]" expression will match it.
		element.setAttribute("appCode",appCode);

		if (element != null) {
			XMLUtils.write(element,null);
			// 	1.2.- Añadir el nodo que contiene las propiedades
			root.appendChild(_doc.importNode(element,true));

			// Se añade el nodo a la tabla para posteriores accesos.
			_loadedApps.put(appCode,element);
		}
		return element;
	}
	/**
	 * Realiza parseo del fichero properties
	 * @return  objeto document
	 */
	private Document _loadAndParseXMLFile(String appCode) throws XMLPropertiesException {
		String filePath = "";
		if ( (_propertiesFilesPathPattern == null) &&
			 (!_isExternalProperties))
				throw new XMLPropertiesException("No se ha establecido el patrón para encontrar los ficheros de propiedades. Revisa la documentación de la clase XMLPropertiesManager.java!");
		if (_propertiesFilesPathPattern != null) {
			// The "[entityCode]" marker in the pattern is replaced by appCode, so
			// "/conf/[entityCode].xml" with "x1" gives "/conf/x1.xml". In stream mode the pattern
			// may be null and is ignored.
			filePath = StringUtils.replaceString(_propertiesFilesPathPattern,"[entityCode]",appCode);
			log.debug("Cargando los datos del nodo de la aplicacion " + appCode + " desde el fichero " + filePath);
		}
		InputStream propsIS = null;
		try {
			// With the classpath loader, a path without a leading "/" is resolved relative to this
			// class's package. getResourceAsStream returns null instead of throwing, and the check
			// below turns that into an exception.
			if (_isExternalProperties) propsIS = _file;
			else if (_propsLoader.equalsIgnoreCase(CLASSPATH_PROPSLOADER)) propsIS = this.getClass().getResourceAsStream(filePath);
			else propsIS = new FileInputStream(filePath);
		} catch (FileNotFoundException fnfEx) {
			log.warn("Error al obtener el nodo raiz <" + PACKAGE + ".Properties>");
			throw new XMLPropertiesException("No se encuentra el fichero XML de propiedades: " + filePath + ": " + fnfEx.toString());
		}

		// This is reached with the classpath loader when the resource is missing, or in stream
		// mode when the stream given was null.
		if (propsIS == null) throw new XMLPropertiesException(("No se ha podido obtener un inputStream al fichero de propiedades "
																 + filePath
																 + " utilizando el propertiesLoader: " + _propsLoader
																 + " y el patron de propieades " + _propertiesFilesPathPattern));

		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		dfactory.setIgnoringComments(true);
		dfactory.setNamespaceAware(true);
		// No se resuelven entidades externas
		try {
			// External general and parameter entities are not resolved. A parser that lacks these
			// features keeps its defaults and parsing goes on.
			dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException featEx) {
			// el parser no soporta estas caracteristicas: se sigue con la configuracion por defecto
		}
		try {
			DocumentBuilder builder = dfactory.newDocumentBuilder();
			return builder.parse(new InputSource(propsIS));
		} catch (ParserConfigurationException pcEx) {
			pcEx.printStackTrace();
			throw new XMLPropertiesException("Error en la configuración del parser XML: " + pcEx.toString());
		} catch (SAXException saxEx) {
			saxEx.printStackTrace();
			throw new XMLPropertiesException("Error en el parseo SAX: " + saxEx.toString());
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
			throw new XMLPropertiesException("Error en el flujo de entrada al parser: " + ioEx.toString());
		} finally {
			try {
				// The stream is closed after every parse, whether it succeeds or fails, including
				// the stream passed to the constructor.
				propsIS.close();
			} catch (Exception e) {
				// no hacemos nada
			}
		}

	}
	/**
	 * Devuelve el texto formateado del arbol XML de properties
	 * @return
	 */
	public String printDebugInfo() {
		return this.toString();
	}
	/**
	 * Devuelve el texto formateado del arbol XML de properties
	 * @return
	 */
	public String getDebugInfo() {
		return this.toString();
	}
	/**
	 * Devuelve el texto formateado del arbol XML de properties <com.solmevo.r01f.xmlproperties.Properties>{...}</com.solmevo.r01f.xmlproperties.Properties>
	 * @return
	 */
	public String toString() {
		// This is empty until the first application has been loaded, and again after reload.
		if (_doc == null) return "";
		return XMLUtils.write(_doc,null);
	}
	/**
	 * Devuelve el texto formateado del arbol XML de properties de un appCode
	 * @param appCode
	 * @return
	 */
	public String appConfigToString(String appCode) {
		if (appCode == null) return "";
		// An appCode that is not loaded yet is loaded here, and "Error" is returned when that load
		// fails.
		Node appNode = _getAppPropertiesNode(appCode);
		return appNode == null ? "Error" : XMLUtils.write(appNode,null);
	}
}
