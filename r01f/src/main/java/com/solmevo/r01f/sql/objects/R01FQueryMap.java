/*
 * Holds entity-to-query SQL maps parsed from XML behind the java.util.Map interface and can write
 * them back out as XML. The stream and String constructors call loadFromXML, whose SAX handler
 * builds a map of entity name to a map of query id to trimmed SQL, and store the result in _map.
 * Every Map method checks that _map is set, then delegates to it. toXML writes entity maps in the
 * same queries/entity/query layout that loadFromXML reads.
 */
package com.solmevo.r01f.sql.objects;

import com.solmevo.r01f.xmlbuilder.XMLNode;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class R01FQueryMap implements Map {
	
	private static final Logger log = LoggerFactory.getLogger(R01FQueryMap.class);
	
	/**
	 * Unlike the parsing constructors, this one never leaves _map null.
	 */
	public R01FQueryMap() {
		_map = new HashMap();
	}
	/**
	 * Constructor
	 * @param is el stream desde el que se leerá
	 * @throws IllegalArgumentException
	 */
	public R01FQueryMap(final InputStream is) {
		// A null stream leaves _map null, so every Map method then throws IllegalStateException; a
		// parse failure is rethrown as IllegalArgumentException that carries only the message.
		if (is == null)	 return;
		
		try {
			_map = loadFromXML(is);
			
		} catch (SAXException saxEx) {
			_map = null;
			throw new IllegalArgumentException(saxEx.getMessage());
		}
	}
	/**
	 * Constructor
	 * @param inXMLStr 
	 * @throws IllegalArgumentException
	 */
	public R01FQueryMap(final String inXMLStr) {
		if (inXMLStr == null) 	return;
		
		try {
			// The String is turned into bytes with the platform default charset before parsing.
			_map = loadFromXML(new ByteArrayInputStream(inXMLStr.getBytes()));
			
		} catch (SAXException saxEx) {
			_map = null;
			throw new IllegalArgumentException(saxEx.getMessage());
		}
	}
		
	public String toString() {
		return toXML();
	}
	/**
	 * Genera un XML con los datos que hay en el mapa
	 * @return
	 */
	public String toXML() {
		XMLNode mapNode = new XMLNode("queries");
		
		if (_map == null)  return mapNode.toString();
		
		XMLNode currNode; 
		Map.Entry me;
		for (Iterator it=_map.entrySet().iterator(); it.hasNext(); ) {
			me = (Map.Entry) it.next();
			
			// A Map value becomes an entity element with one query child per entry; any other
			// value becomes an element named by its key, with the value as text. Keys and values
			// are cast to String, so other types throw ClassCastException.
			if (me.getValue() instanceof Map) {
				// Same format that loadFromXML reads: <entity name="E"><query id="Q">SQL</query></entity>
				currNode = new XMLNode("entity");
				currNode.addAttribute("name", (String)me.getKey());
				for (Iterator qIt=((Map)me.getValue()).entrySet().iterator(); qIt.hasNext(); ) {
					Map.Entry qe = (Map.Entry) qIt.next();
					XMLNode queryNode = new XMLNode("query", (String)qe.getValue());
					queryNode.addAttribute("id", (String)qe.getKey());
					currNode.addSubNode(queryNode);
				}
			} else {
				currNode = new XMLNode((String)me.getKey(), (String)me.getValue());
			}
			mapNode.addSubNode(currNode);
		}
		return mapNode.toString();
	}
		
	/**
	 * Returns a new map and leaves _map untouched. Configuration and IO errors are rethrown as
	 * SAXException with only their message, without the cause.
	 */
	public Map loadFromXML(final InputStream is) throws SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// No se resuelven entidades ni DTDs externos
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			
			XMLMapLoader loader = new XMLMapLoader();
			
			saxParser.parse(is, loader);
			return loader.entityMap;
		} catch (ParserConfigurationException pcEx) {
			throw new SAXException("Error en la configuración del parser: " + pcEx.getMessage());
		} catch (IOException ioEx) {
			throw new SAXException("Error de IO " + ioEx.getMessage());
		}
	}
	
	private class XMLMapLoader extends DefaultHandler {
		
		/**
		 * These fields are public so loadFromXML can read entityMap directly after parse. queryMap
		 * holds the open entity's queries and is set to null when that entity closes.
		 */
		public Map entityMap;
		public Map queryMap;
		
		private final String QUERIES_TAG_NAME = "queries";
		private final String ENTITY_TAG_NAME = "entity";
		private final String QUERY_TAG_NAME = "query";
		
		private String _currNodeName = null;
		private String _currNodeValue = null;
		private String _currNodeEntityName = null;
		private String _currNodeQueryName = null;
		
		public XMLMapLoader() { }
		
		public void startDocument() {
			// nothing
		}
		
		public void startElement(final String namespaceURI, 
								 final String lName, // local name
								 final String qName, // qualified name
								 final Attributes attrs       
		) {			
			_currNodeName = lName; // element name
			
			// An empty local name comes from a parser that is not namespace aware, so the
			// qualified name is used; tags are matched ignoring case.
			if ("".equals(_currNodeName))  _currNodeName = qName;
			
			if (_currNodeName.equalsIgnoreCase(QUERIES_TAG_NAME)) {
				_currNodeName = null;
				entityMap = new HashMap();
				
			} else if (_currNodeName.equalsIgnoreCase(ENTITY_TAG_NAME)) {
				// Missing name or id attributes are not rejected here. An entity with no name
				// leaves _currNodeEntityName null, so endElement ignores what closes inside it.
				_currNodeEntityName = attrs.getValue("name");
				queryMap = new HashMap();
				
			} else if (_currNodeName.equalsIgnoreCase(QUERY_TAG_NAME)) {
				_currNodeQueryName = attrs.getValue("id");
			}
		}
		
		public void characters(final char buf [], 
								 final int offset, 
								 final int len) {			
			// Text may arrive in several chunks, so the pieces are appended. Whitespace between
			// tags is collected too; endElement trims it from the ends.
			if (_currNodeValue == null) {
				_currNodeValue = new String(buf, offset, len);
			} else {
				_currNodeValue += new String(buf, offset, len);
			}
		}
		
		public void endElement(final String namespaceURI, 
								 final String sName, // simple name
								 final String qName  // qualified name
		) {			
			// A pending query id means a query closed: e.g. id "selectall" with text " SELECT 1 "
			// stores "selectall" mapped to "SELECT 1". Otherwise the entity closed, and its query
			// map is added to entityMap under its name. The text buffer is reset only inside an
			// entity.
			if (_currNodeEntityName != null) {
				if (_currNodeQueryName != null) {
					if (_currNodeValue == null) _currNodeValue = "";
					queryMap.put(_currNodeQueryName, _currNodeValue.trim());
					_currNodeQueryName = null;
					
				} else {
					entityMap.put(_currNodeEntityName, queryMap); 
					queryMap = null;
					_currNodeEntityName = null;
				}
				
				_currNodeName = null;
				_currNodeValue = null;
			}			
		}
		
		public void endDocument() {
			// nothing
		}		
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// EXTENSION METHODS
	//////////////////////////////////////////////////////////////////////////////////////////
	private Map _map;


	public void clear() {
		// Each Map method throws IllegalStateException when the object was built from a null
		// stream or String.
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		_map.clear();
	}

	public boolean containsKey(final Object obj) {
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		return _map.containsKey(obj);
	}

	public boolean containsValue(final Object obj) {
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		return _map.containsValue(obj);
	}

	public Set entrySet() {
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		return _map.entrySet();
	}

	public boolean equals(final Object obj) {
		// equals and hashCode also throw when _map is unset; equals compares the inner HashMap
		// with obj.
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		return _map.equals(obj);
	}

	public Object get(final Object obj) {
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		return _map.get(obj);
	}

	public int hashCode() {
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		return _map.hashCode();
	}

	public boolean isEmpty() {
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		return _map.isEmpty();
	}

	public Set keySet() {
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		return _map.keySet();
	}

	public Object put(final Object key, final Object obj) {
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		// Writes go straight to the inner map, so toXML includes them; toXML fails on values that
		// are neither a Map nor a String.
		return _map.put(key, obj);
	}

	public void putAll(final Map map) {
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		_map.putAll(map);
	}

	public Object remove(final Object obj) {
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		return _map.remove(obj);
	}

	public int size() {
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		return _map.size();
	}

	public Collection values() {
		if (_map == null)  throw new IllegalStateException("No se ha inicializado el objeto a partir de XML");
		return _map.values();
	}
	
	public static void main(final String[] args) {
		try {
			// Reads the file path from the r01dt properties under mapFiles/queries, then logs each
			// entity and its queries. Every value is cast to Map, so this expects a map produced
			// by parsing.
			FileInputStream is = new FileInputStream(new File(XMLProperties.get("r01dt", "mapFiles/queries")));
			
			R01FQueryMap map = new R01FQueryMap(is);
			
			Iterator it = map.entrySet().iterator();
			Map.Entry clave = null;
			
			while (it.hasNext()) {				
				clave = (Map.Entry)it.next();
				
				Map mapQuery = (Map)clave.getValue();
				
				log.debug("Entity:" + clave.getKey());
				Iterator it2 = mapQuery.entrySet().iterator();
				
				Map.Entry clave2 = null;
				while (it2.hasNext()) {
					clave2 = (Map.Entry)it2.next();
					
					String strQuery = (String)clave2.getValue();					
					log.debug("\tQuery:" +clave2.getKey() + " - " + strQuery);
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}
}
