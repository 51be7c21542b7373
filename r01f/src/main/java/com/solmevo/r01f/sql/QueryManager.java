/*
 * Loads an XML query definition into a two-level map (entity name to query id to SQL text) and
 * answers lookups against it. Each constructor turns its source into an InputStream and passes it
 * to init, which calls _loadQueries. That method parses the stream with a SAX parser driven by the
 * inner XMLMapLoader handler and replaces the whole map with the handler's result. The handler
 * keeps the current entity, query id and collected text across callbacks, so it depends on SAX
 * sending start, characters and end events in document order. Every parse or read failure reaches
 * the caller as InitializeException.
 */
package com.solmevo.r01f.sql;

import com.solmevo.r01f.exceptions.InitializeException;
import com.solmevo.r01f.file.ResourcesLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Esta clase carga los ficheros de queries en sql de las entidades en memoria.<br>
 * La clase hace las parte común de inicialización para las clases de alto nivel que la usan
 */
public class QueryManager {
	
	private static final Logger log = LoggerFactory.getLogger(QueryManager.class);
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//DATA
	/////////////////////////////////////////////////////////////////////////////////////////
	private Map _queriesByEntityMap;
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	/////////////////////////////////////////////////////////////////////////////////////////
	public QueryManager() { }
	/////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	/////////////////////////////////////////////////////////////////////////////////////////
	public QueryManager(final String queryDefFilePath) throws InitializeException {
		// The no-arg constructor leaves the map null, so until init runs, getQuerySQL returns null
		// and printDebugInfo returns "No queries".
		this();
		try {
			// The path is resolved through ResourcesLoader, not as a plain file; a
			// FileNotFoundException from it becomes an InitializeException that names the path.
			InputStream fis = ResourcesLoader.getResourceFileAsStream(queryDefFilePath);
			
			try {
				init(fis);
			} finally {
				// Closing in finally releases the stream whether parsing succeeds or throws
				// InitializeException.
				_closeQuietly(fis);
			}
			
		} catch (FileNotFoundException fnfEx) {
			throw new InitializeException("No se encuentra el fichero de mapeo de queries en: " + queryDefFilePath);
		}
	}
	/**
	 * Constructor
	 * @param queryDefFile el fichero de definición de queries
	 * @throws InitializeException
	 */
	public QueryManager(final File queryDefFile) throws InitializeException {
		this();
		try {
			FileInputStream fis = new FileInputStream(queryDefFile);
			
			try {
				init(fis);
			} finally {
				_closeQuietly(fis);
			}
			
		} catch (FileNotFoundException fnfEx) {
			throw new InitializeException("No se encuentra el fichero de mapeo de queries en: " + queryDefFile.getAbsolutePath());
		}
	}
	/**
	 * Constructor
	 * @param queryDefInputStream inputStream con la definición de queries del data-access
	 * @throws InitializeException
	 */
	public QueryManager(final InputStream queryDefInputStream) throws InitializeException {
		this();
		// The caller keeps ownership of this stream: unlike the path and File constructors, this
		// one does not close it.
		init(queryDefInputStream);
	}
	
	/**
	 * Each call discards the previous map and keeps only what the new stream defines.
	 */
	void init(InputStream is) throws InitializeException {
		this._queriesByEntityMap = _loadQueries(is);
	}
	
	/**
	 * Recupera la query perteneciente a la entidad
	 * @param entity nombre de la entidad a la que pertenece la query
	 * @param queryId nombre de la query
	 * @return
	 */
	public String getQuerySQL(String entity, final String queryId) {
		// Returns null when nothing is loaded, the entity is unknown or the entity has no query
		// with that id; e.g. ("cluster", "selectall") yields the trimmed text of query
		// id="selectall" inside entity name="cluster".
		String querySql = null;
		if (_queriesByEntityMap != null) {
			Map entityQueries = (Map) _queriesByEntityMap.get(entity);
			if (entityQueries != null) {
				querySql = (String) entityQueries.get(queryId);
			}
		}
		return querySql;
	}
	/**
	 * Vuelva la información del QueryManager
	 * @return
	 */
	public String printDebugInfo() {
		if (_queriesByEntityMap == null)	return "No queries";
		
		// Writes one CRLF-terminated line per entity, then one tab-indented line per query; the
		// lines follow HashMap iteration order, which is not fixed.
		StringBuffer sb = new StringBuffer("");
		Map.Entry eme = null;
		for (Iterator eit=_queriesByEntityMap.entrySet().iterator(); eit.hasNext(); ) {
			eme = (Map.Entry) eit.next();
			sb.append("Entidad: " + eme.getKey() + "\r\n");
			
			if (eme.getKey() != null) {
				Map.Entry qme = null;
				for (Iterator qit=((Map)eme.getValue()).entrySet().iterator(); qit.hasNext(); ) {
					qme = (Map.Entry) qit.next();
					sb.append("\tQuery: " + qme.getKey() +  ": " + qme.getValue() + "\r\n");
				}				
			}
		}
		
		return sb.toString();
	}
	////////////////////////////////////////////////////////////////////////////////////////
	// AUXILIAR METHODS
	////////////////////////////////////////////////////////////////////////////////////////
	private static void _closeQuietly(final InputStream is) {
		// A null stream is ignored and close failures are swallowed, so cleanup in a finally block
		// never replaces the exception already in flight.
		if (is == null) return;
		try {
			is.close();
		} catch (IOException ioEx) {
			// nothing
		}
	}
	private Map _loadQueries(final InputStream is) throws InitializeException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// No se resuelven entidades ni DTDs externos
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// If a feature is unsupported, setFeature throws; the error reaches one of the
			// handlers below and ends as an InitializeException that carries the original as its
			// cause.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser saxParser = factory.newSAXParser();
			
			XMLMapLoader loader = new XMLMapLoader();
			
			saxParser.parse(is, loader);
			
			return loader.getEntitiesMap();
		} catch (ParserConfigurationException pcEx) {
			throw new InitializeException("Error de configuracion del parser XML:" + pcEx.toString(),pcEx);
		} catch (SAXException saxEx) {
			throw new InitializeException("Error durante el parseo de XML: " + saxEx.toString(),saxEx);
		} catch (IOException ioEx) {
			throw new InitializeException("Error al leer el XML de mapeo de queries: " + ioEx.toString(),ioEx);
		}
	}
	
		
	////////////////////////////////////////////////////////////////////////////////////////
	// INNER CLASES
	////////////////////////////////////////////////////////////////////////////////////////
	private class XMLMapLoader extends DefaultHandler {
		
		public XMLMapLoader() { }
		
		public Map getEntitiesMap() {
			return this._entityMap;
		}
		
		private final String QUERIES_TAG_NAME = "queries";
		private final String ENTITY_TAG_NAME = "entity";
		private final String QUERY_TAG_NAME = "query";
		
		/**
		 * This is parse state shared between callbacks. _currNodeValue collects all character data
		 * seen since the last reset, including whitespace between tags.
		 */
		private String _currNodeName = null;
		private String _currNodeValue = null; 
		private Map _entityMap;
		
		private String _currEntityName = null;
		private Map _currQueryMap;
		private String _currQueryId = null;
		
		public void startDocument() {
			// nothing
		}
		
		public void startElement(String namespaceURI, 
								 String lName, // local name
								 String qName, // qualified name
								 Attributes attrs)       
		throws SAXException {
			
			_currNodeName = lName; // element name
			
			// A parser that is not namespace aware may report an empty local name, so the
			// qualified name is used instead; tags are matched ignoring case.
			if ("".equals(_currNodeName))  _currNodeName = qName;
			
			// The root element creates the map that endElement fills, so entities are stored only
			// if they come after it.
			if (_currNodeName.equalsIgnoreCase(QUERIES_TAG_NAME)) {
				_currNodeName = null;
				_entityMap = new HashMap();
				
			} else if (_currNodeName.equalsIgnoreCase(ENTITY_TAG_NAME)) {
				
				_currEntityName = attrs.getValue("name"); // name del entity
				// A missing name or id attribute stops the parse with a SAXException, which
				// _loadQueries turns into InitializeException.
				if (_currEntityName == null)  throw new SAXException("Error en la definición del mapeo de queries. Falta el atributo name en el tag entity");
				
				_currQueryMap = new HashMap();
				
			} else if (_currNodeName.equalsIgnoreCase(QUERY_TAG_NAME)) {
				_currQueryId = attrs.getValue("id");
				if (_currQueryId == null)  throw new SAXException("Error en la definición del mapeo de queries. Falta el atributo id en el tag query");
			}
		}
		
		/**
		 * SAX may split one text node over several calls, so the pieces are appended, not
		 * replaced.
		 */
		public void characters(char buf [], int offset, int len) {
			if (_currNodeValue == null) {
				_currNodeValue = new String(buf, offset, len);
			} else {
				_currNodeValue += new String(buf, offset, len);
			}
		}
		
		public void endElement(String namespaceURI,
								 String sName, // simple name
								 String qName  // qualified name
								)
		{
			
			// This only acts inside an entity. A pending query id means a query is closing: its
			// text is trimmed and stored, e.g. "\n  SELECT * FROM T\n" becomes "SELECT * FROM T".
			// Otherwise the entity itself is closing, and its query map is stored under the entity
			// name. The text buffer is reset in both cases.
			if (_currEntityName != null) {
				if (_currQueryId != null) {
					if (_currNodeValue == null) _currNodeValue = "";
					_currQueryMap.put(_currQueryId, _currNodeValue.trim());
					_currQueryId = null;
					
				} else {
					_entityMap.put(_currEntityName, _currQueryMap); 
					_currQueryMap = null;
					_currEntityName = null;
				}
				
				_currNodeName = null;
				_currNodeValue = null;
			}			
		}
		
		public void endDocument() {
			// nothing
		}		
	}
	
	public static void main(String[] args) {
		try {
			// Runs testTimes loads of a fixed file. The seconds figure uses integer division, so
			// 1999 ms prints as 1 sg.
			long t1 = System.currentTimeMillis();			
			int testTimes = 1;
			
			for (int times=0; times < testTimes; times++) {
				String queryFile = "d:/eAdmin/aplic/r01d/html/datos/r01dQueryModelMapping.xml";
				QueryManager mgr = new QueryManager(queryFile);
				
				log.debug(mgr.getQuerySQL("cluster", "selectall"));
			}
			
			long t2 = System.currentTimeMillis();			
			
			log.debug("\r\n\r\nTime Elapsed: " + ((t2-t1)/1000) + "sg - " + (t2-t1) + "msg");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
