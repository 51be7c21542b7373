package com.solmevo.r01f.xml.marshalling;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.xml.sax.SAXException;

/**
 * Mapeo XML-Objeto
 * 
 * NOTA: nomenclaturas para el proceso de conversión XML-&lt;Objeto:
 * 		  - getObject: produce un objeto de negocio a partir del XML  
 *        - getXML: Produce un XML a partir de un objeto de negocio  
 */
public class XOMarshaller
	   implements Serializable {

	/**
	 * Keep this value fixed so instances serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = -683404380473220906L;  

	/////////////////////////////////////////////////////////////////////////////////////////
	//  ATRIBUTOS
	/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Mapa xml>objeto
	 */
	XOMap _map;

	/////////////////////////////////////////////////////////////////////////////////////////
	//  CONSTRUCTORES
	/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor por defecto
	 */
	public XOMarshaller() {}
	
	/**
	 * Constructor a partir del mapeo XML <> Objeto
	 * @param newMap Mapa xml/objeto
	 */
	public XOMarshaller(final XOMap newMap) {
		this();
		_map = newMap;
	}
	/**
	 * Constructor a partir del mapeo XML <> Objeto
	 * @param xmlMap Mapa xml/objeto
	 * @throws XOMarshallerException
	 */
	public XOMarshaller(final String xmlMap) throws XOMarshallerException {
		this();
		// Null input raises IllegalArgumentException, not XOMarshallerException, so callers
		// catching only the checked exception will not see it.
		if (xmlMap == null) throw new IllegalArgumentException("El xml con el mapeo xml <> objetos es nulo");
		try {
			_map = new XOMap(xmlMap);
		} catch (SAXException saxEx) {
			// Only the SAXException text is kept, not the exception as a cause, so its stack trace
			// does not reach the caller.
			throw new XOMarshallerException(saxEx.toString());
		}
	}
	/**
	 * Constructor a partir del File con el mapeo XML <> Objeto
	 * @param mapFile
	 * @throws XOMarshallerException
	 */
	public XOMarshaller(final File mapFile) throws XOMarshallerException {
		if (mapFile == null) throw new IllegalArgumentException("El fichero xml con el mapeo xml <> objetos es nulo");
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(mapFile);
			_map = new XOMap(fis);
		} catch (FileNotFoundException fnfEx) {
			throw new XOMarshallerException("El fichero xml con el mapeo xml <> objetos no existe");
		} catch (SAXException saxEx) {
			throw new XOMarshallerException(saxEx.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace(System.out);
				}
			}
		}
	}
	/**
	 * Constructor a partir del InputStream  con el mapeo XML <> Objeto
	 * @param mapIs
	 * @throws XOMarshallerException
	 */
	public XOMarshaller(final InputStream mapIs) throws XOMarshallerException {
		if (mapIs == null) throw new IllegalArgumentException("El IS a la definici\u00f3n de la transformaci\u00f3n xml <> objetos es nulo");
		
		try {
			// The stream is not closed here; the caller that opened it owns it.
			_map = new XOMap(mapIs);
		} catch (SAXException saxEx) {
			throw new XOMarshallerException(saxEx.toString());
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	//  METODOS
	/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Desmarshalling
	 * @param xml
	 * @return
	 * @throws XOMarshallerException
	 */
	public Object unmarshall(final String xml) throws XOMarshallerException { 
		return getObject(xml);
	}
	
	/**
	 * Marshalling
	 * @param obj
	 * @return
	 * @throws XOMarshallerException
	 */
	public String marshall(final Object obj) throws XOMarshallerException {
		return getXML(obj);
	}
	/**
	 * Devuelve un xml a partir de un objeto de negocio
	 * @param obj Objeto del que se quiere obtener el xml
	 * @return String con el xml obtenido a partir del objeto
	 */
	public String getXML (final Object obj) throws XOMarshallerException {
		XMLFromObjsBuilder xmlBuilder = new XMLFromObjsBuilder(_map);
		if (xmlBuilder!=null)
			return xmlBuilder.toXML(obj);
		else 
			return "<?xml version='1.0' encoding='ISO-8859-1'?><error/>";
	}
	/**
	 * Devuelve objetos de negocio a partir de un xml
	 * @param xml String con el xml que contiene los datos para generar los negocio
	 * @return el/los objetos de negocio
	 * @throws XOMarshallerException
	 */
	public Object getObject(String xml) throws XOMarshallerException  {
		// A null xml gives null rather than an exception, unlike the constructors, which reject
		// null input.
		if (xml == null) return null;
		
		// Any XML declaration at the start counts as present. Without one (or with leading
		// whitespace before it), the ISO-8859-1 header is prepended.
		if (!_isXMLHeaderDirectivePresent(xml)) {			
			xml = new StringBuilder("<?xml version='1.0' encoding='ISO-8859-1'?>")
								.append(xml)
								.toString(); 
		}
		
		// the bytes in the encoding that the declaration names
		String decl = xml.substring(0,xml.indexOf("?>")).toUpperCase();
		boolean utf8 = decl.contains("UTF-8") || !decl.contains("ENCODING");
		return getObject(new ByteArrayInputStream(xml.getBytes(utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1)));
	}
	/**
	 * Obtiene un objeto de negocio a partir de un XML desde un File
	 * @param file con el xml que contiene los datos para generar los negocio
	 * @return Objeto de negocio
	 * @throws XOMarshallerException
	 */
	public Object getObject(final File file) throws XOMarshallerException {
		if (file == null) return null;
		
		try (FileInputStream fis = new FileInputStream(file)) {
			// The FileInputStream is handed on to getObject(InputStream) and closed here once
			// it returns.
			return getObject(fis);
		} catch (FileNotFoundException fnfEx) {
			throw new XOMarshallerException(fnfEx.toString());
		} catch (IOException ioEx) {
			throw new XOMarshallerException(ioEx.toString());
		}
	}
	/**
	 * Obtiene un objeto de negocio a partir de un inputstream con los datos
	 * en formato XML
	 * @param is InputStream con los datos en formato XML
	 * @return Objeto de negocio con los datos leidos del xml
	 * @throws XOMarshallerException si se produce algún error al parsear para obtener el
	 * 								 objeto a partir del XML
	 */
	public Object getObject(final InputStream is) throws XOMarshallerException  {
		// Each call builds a new ObjsFromXMLBuilder over the same _map, so no parse state is
		// shared between calls. The stream is passed on as is and is not closed here.
		return new ObjsFromXMLBuilder(_map).getObject(is);
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//  GETTERS / SETTERS
	/////////////////////////////////////////////////////////////////////////////////////////
	public XOMap getMap() {
		return _map;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//  HELPER STUFF
	/////////////////////////////////////////////////////////////////////////////////////////	
	/**
	 * Se comprueba si existe ya el header de las directivas de xml
	 * @param xml
	 * @return
	 */
	private boolean _isXMLHeaderDirectivePresent(final String xml) {
		// Matching is by prefix: the four usual forms, or any "<?xml" declaration followed by
		// whitespace, count as present.
		boolean headerPresent = false;
		if (xml.startsWith("<?xml version='1.0' encoding='ISO-8859-1'?>")) {
			headerPresent = true;
		} else if (xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>")) {
			headerPresent = true;
		} else if (xml.startsWith("<?xml version=\"1.0\" encoding='UTF-8'?>")) {
			headerPresent = true;
		} else if (xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
			headerPresent = true;
		} else if (xml.startsWith("<?xml") && xml.length() > 5 && Character.isWhitespace(xml.charAt(5))) {
			headerPresent = true;
		}
		return headerPresent;
	}

}
