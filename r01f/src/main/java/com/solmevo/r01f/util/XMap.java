package com.solmevo.r01f.util;

import com.solmevo.r01f.xmlbuilder.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Clase para un mapa que se puede volcar a XML
 * 
 */
public class XMap
		implements Map {
	// ///////////////////////////////////////////////////////////////////////
	// Atributos
	// ///////////////////////////////////////////////////////////////////////

	private transient Map _map;

	// ///////////////////////////////////////////////////////////////////////
	// Constructores
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Constructor por defecto
	 */
	public XMap() {
		// A default instance wraps an empty HashMap, so every Map method works at once, unlike the
		// null-input constructors.
		_map = new HashMap();
	}

	/**
	 * Constructor con la capacidad inicial del mapa
	 * 
	 * @param initialCapacity
	 */
	public XMap(int initialCapacity) {
		_map = new HashMap(initialCapacity);
	}

	/**
	 * Constructor a partir de un InputStream
	 * 
	 * @param is
	 */
	public XMap(InputStream is) {
		// Algunas veces se puede querer algun objeto "vacio"
		if (is == null) {
			// Returning here leaves _map null. Every Map method then throws IllegalStateException,
			// while toXML and toString still return an empty root element.
			return;
		}

		try {
			// The document's root must be an element named "map" (matched ignoring case), and each
			// child element becomes one String entry.
			_map = loadFromXML(is);
		} catch (SAXException saxEx) {
			// Only the SAX message is kept in the IllegalArgumentException; the original exception
			// is not chained.
			_map = null;
			throw new IllegalArgumentException(saxEx.getMessage());
		}
	}

	/**
	 * Constructor a partir de un String con el XML
	 * 
	 * @param inXMLStr
	 */
	public XMap(String inXMLStr) {
		// Algunas veces se puede querer algun objeto "vacio"
		if (inXMLStr == null) {
			return;
		}

		try {
			// The string is handed to the parser as characters, so no charset is involved.
			_map = loadFromXML(new InputSource(new StringReader(inXMLStr)));
		} catch (SAXException saxEx) {
			_map = null;
			throw new IllegalArgumentException(saxEx.getMessage());
		}

	}

	// ///////////////////////////////////////////////////////////////////////
	// Métodos de java.lang.Object
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Redefinición de toString() para imprimir el objeto por pantalla con un
	 * formato básico (util para el logger, etc...)
	 * 
	 * @return Un String con el contenido del mapa en XML
	 * 
	 */
	@Override
	public String toString() {
		return toXML();
	}

	// ///////////////////////////////////////////////////////////////////////
	// Métodos de volcado y carga desde XML
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Transforma el objeto a XML
	 * 
	 * @return Un String con el objeto en XML
	 * 
	 */
	public String toXML() {
		// -- Raiz del documento
		XMLNode mapNode = new XMLNode("Map");

		// An uninitialised map serialises as a bare root element instead of throwing, unlike the
		// Map methods.
		if (_map == null) {
			return mapNode.toString();
		}

		Iterator it = _map.entrySet().iterator();

		// Añadir los objetos para cada uno de los nodos (key -> node-name value
		// -> value)
		while (it.hasNext()) {
			Map.Entry me = (Map.Entry) it.next();

			// Each entry becomes an element named after its key with the value as text. Keys and
			// values must be Strings or the cast throws ClassCastException. The root is written as
			// "Map" and read back ignoring case, so the output can be loaded again.
			XMLNode currNode = new XMLNode((String) me.getKey(),
					(String) me.getValue());
			mapNode.addSubNode(currNode);
		}

		return mapNode.toString();
	}

	/**
	 * Método para volcar el contenido de un InputStream (un XML) a un Map
	 * 
	 * @param is
	 * @return el mapa cargado
	 * @throws SAXException
	 */
	public Map loadFromXML(InputStream is) throws SAXException {
		return loadFromXML(new InputSource(is));
	}

	private Map loadFromXML(InputSource src) throws SAXException {
		try {
			// *** Crear un parceador SAX:
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// No resolver entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser saxParser = factory.newSAXParser();

			// *** Conectar el parceador a un manejador para la carga:
			XMLMapLoader loader = new XMLMapLoader();
			// 1.- Parsear
			saxParser.parse(src, loader);

			// 2.- Devolver el mapa
			return loader.loadedMap;
		} catch (ParserConfigurationException pcEx) {
			// Configuration and IO failures are rethrown as SAXException so callers handle a
			// single type. Only the message survives.
			throw new SAXException("Error en la configuración del parser: "
					+ pcEx.getMessage());
		} catch (IOException ioEx) {
			throw new SAXException("Error de IO " + ioEx.getMessage());
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// XML-LOAD HANDLER
	// ///////////////////////////////////////////////////////////////////////
	/**
	 * Clase interna para la carga de un XML con el formato de un mapa
	 * 
	 */
	private class XMLMapLoader
			extends DefaultHandler {
		// --------------------------------------------------------------------
		// ATRIBUTOS
		// --------------------------------------------------------------------
		/** Objeto temporal en el cual se carga el XML */
		public transient Map loadedMap;
		/** Nombre del tag raiz del mapa */
		private static final String MAP_TAG_NAME = "map";

		/** Nodo actual */
		private transient String _currNodeName = null;

		/** Valor Actual */
		private transient String _currNodeValue = null;

		/** Nivel de anidamiento */
		private transient int _level = 0;

		// --------------------------------------------------------------------
		// CONSTRUCTOR
		// --------------------------------------------------------------------

		/**
		 * Constructor
		 * 
		 */
		public XMLMapLoader() {
		}

		// --------------------------------------------------------------------
		// MÉTODOS
		// --------------------------------------------------------------------

		/** Recepción de notificación del principio del documento XML **/
		public void startDocument() {
		}

		/** Recepción de notificación de la etiqueta inicial **/
		public void startElement(String namespaceURI, String lName, // nombres
																	// locales
				String qName, // prefijos
				Attributes attrs) throws SAXException {
			// SAXParserFactory is not namespace aware by default, so the local name usually
			// arrives empty and the qualified name is used.
			_currNodeName = lName;
			_currNodeValue = null;
			if ("".equals(_currNodeName)) {
				_currNodeName = qName; // *** el nombre de etiqueta no
										// tiene prefijos de espacio de
										// nombres
			}

			// Every "map" element, at any depth, starts a new HashMap and discards the entries
			// read before it.
			if (_currNodeName.equalsIgnoreCase(MAP_TAG_NAME)) {
				// -- Borrar el nodo actual (porque es el que contiene toda
				// la estructura)
				_currNodeName = null;

				// Crear el composite raiz
				loadedMap = new HashMap();
			} else {
				// _level counts open entry elements. A child inside an entry brings it to 2 and
				// aborts the parse; for example, <map><a><b/></a></map> fails at b.
				_level++;
				if (_level == 2) {
					throw new SAXException(
							"El documento XML no tiene el formato adecuado para importar un Mapa");
				}
			}
		}

		/** Manejar datos carácter */
		public void characters(char[] buf, int offset, int len) {
			// -- Aqui la cosa se pone MUY chunga
			// Al leer un XML, no necesariamente el valor de un node hoja
			// (la etiqueta de una entrada del mapa) se lee en un sólo paso.
			// La implementación del SAXParser se encarga de leer un segmento
			// del XML y, cuando tenga un "trozo" listo notifica al handler
			// por
			// medio de "characters"
			// De modo que el procedimiento a seguir es ir leyendo "trocitos"
			// del XML y pegándolos, hasta que se lance la notificación de
			// "endElement", en cuyo momento ya se tiene el valor del nodo
			// completo
			if (_currNodeValue == null) {
				// A value may arrive in several chunks. "abc" delivered as "ab" then "c" is stored
				// as "abc".
				_currNodeValue = new String(buf, offset, len);
			} else {
				_currNodeValue = _currNodeValue + new String(buf, offset, len);
			}
		}

		/** Llamada al final de cada elemento */
		public void endElement(String namespaceURI, String sName, String qName) {
			// Only entry elements leave a name set, so the end of the root element is ignored. An
			// empty entry such as <k/> is stored as "", and a repeated key keeps the last value.
			if (_currNodeName != null) {
				if (_currNodeValue == null)
					_currNodeValue = "";

				// Añadir el parámetros
				loadedMap.put(_currNodeName, _currNodeValue);

				// The name and value are reset so the next entry does not inherit this one's text.
				_level--;
				_currNodeName = null;
				_currNodeValue = null;

			}
		}

		/** Llamada al final del documento, una vez que ha terminado de leerse el XML */
		public void endDocument() {
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// IMPLEMENTACIÓN de los métodos de java.util.Map
	// ///////////////////////////////////////////////////////////////////////

	/** Wrapping del método correspondiente de Map */
	public void clear() {
		// Every Map method below delegates to _map and throws IllegalStateException when a null
		// stream or string left it unset.
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			_map.clear();
		}
	}

	/** Wrapping del método correspondiente de Map */
	public boolean containsKey(Object key) {
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			return _map.containsKey(key);
		}
	}

	/** Wrapping del método correspondiente de Map */
	public boolean containsValue(Object value) {
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			return _map.containsValue(value);
		}
	}

	/** Wrapping del método correspondiente de Map */
	public Set entrySet() {
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			return _map.entrySet();
		}
	}

	/** Wrapping del método correspondiente de Map */
	public boolean equals(Object obj) {
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			return _map.equals(obj);
		}
	}

	/** Wrapping del método correspondiente de Map */
	public Object get(Object key) {
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			return _map.get(key);
		}
	}

	/** Wrapping del método correspondiente de Map */
	public int hashCode() {
		// This throws too while _map is unset, so such an instance cannot be placed in a
		// hash-based collection.
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			return _map.hashCode();
		}
	}

	/** Wrapping del método correspondiente de Map */
	public boolean isEmpty() {
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			return _map.isEmpty();
		}
	}

	/** Wrapping del método correspondiente de Map */
	public Set keySet() {
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			return _map.keySet();
		}
	}

	/** Wrapping del método correspondiente de Map */
	public Object put(Object key, Object value) {
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			return _map.put(key, value);
		}
	}

	/** Wrapping del método correspondiente de Map */
	public void putAll(Map map) {
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			_map.putAll(map);
		}
	}

	/** Wrapping del método correspondiente de Map */
	public Object remove(Object key) {
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			return _map.remove(key);
		}
	}

	/** Wrapping del método correspondiente de Map */
	public int size() {
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			return _map.size();
		}
	}

	/** Wrapping del método correspondiente de Map */
	public Collection values() {
		if (_map == null) {
			throw new IllegalStateException(
					"No se ha inicializado el objeto a partir de XML");
		} else {
			return _map.values();
		}
	}
}
