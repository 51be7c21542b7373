package com.solmevo.r01f.xml.marshalling;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>
 * Mapa XML <> objetos leido de un fichero de mapeo: un ClassMap por cada elemento <code>class</code>
 * y un MemberMap por cada elemento <code>member</code> (ver el README).
 * </p>
 * <pre>
 * &lt;mapping&gt;
 *   &lt;class name="Node" package="com.example" fromElement="node" useAccessors="false"&gt;
 *     &lt;member name="oid" dataType="String" isOID="true" fromAttribute="id"/&gt;
 *     &lt;member name="end" dataType="date (dd/MM/yyyy/HH:mm)" fromElement="end"/&gt;
 *     &lt;member name="children" dataType="Node" collection="list" relation="composition" fromElement="children"/&gt;
 *   &lt;/class&gt;
 * &lt;/mapping&gt;
 * </pre>
 */
public class XOMap
	implements Serializable {

	private static final long serialVersionUID = 5069720356187735414L;

	/** Nombres de los tipos simples en el atributo dataType, por su codigo */
	private static final List<String> DATA_TYPES = Arrays.asList(null,"String","Integer","int","Long","long","Double","double",
																 "Float","float","Boolean","boolean","date","sqlDate");
	/** Nombres de las colecciones en el atributo collection, por su codigo */
	private static final List<String> COLLECTIONS = Arrays.asList("array","Hashtable","HashMap","XMLMap","StateMap","map",
																  "Vector","ArrayList","list","LinkedHashMap");

	///////////////////////////////////////////////////////////////////////////////////////////
	//	ATTRIBUTES
	///////////////////////////////////////////////////////////////////////////////////////////
	private final Map<String,ClassMap> _classesByName = new HashMap<String,ClassMap>();
	private final Map<String,ClassMap> _classesByTag = new HashMap<String,ClassMap>();

/////////////////////////////////////////////////////////////////////////////////////////
//	CONSTRUCTOR
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor a partir del XML con el mapeo
	 * @param mapXml el xml
	 * @throws SAXException si el xml no es valido
	 */
	public XOMap(final String mapXml) throws SAXException {
		this(new InputSource(new StringReader(mapXml)));
	}
	/**
	 * Constructor a partir de un InputStream al XML con el mapeo (no se cierra)
	 * @param mapIs el stream
	 * @throws SAXException si el xml no es valido
	 */
	public XOMap(final InputStream mapIs) throws SAXException {
		this(new InputSource(mapIs));
	}
	private XOMap(final InputSource mapSrc) throws SAXException {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(mapSrc);
		} catch (ParserConfigurationException | IOException ex) {
			throw new SAXException("Error al leer el mapeo xml <> objetos: " + ex,ex);
		}
		NodeList classNodes = doc.getElementsByTagName("class");
		for (int i = 0; i < classNodes.getLength(); i++) {
			_loadClass((Element)classNodes.item(i));
		}
		// Los tipos de los miembros se resuelven cuando ya se conocen todas las clases
		for (ClassMap classMap : _classesByName.values()) {
			if (classMap.members == null) continue;
			for (MemberMap member : classMap.members.values()) {
				String typeName = member.dataTypeName == null ? "String" : member.dataTypeName.trim();
				if (typeName.indexOf('(') > 0) typeName = typeName.substring(0,typeName.indexOf('(')).trim();
				member.dataType = DATA_TYPES.indexOf(typeName);
				if (member.dataType < 0) {
					member.classMap = _classesByName.get(typeName);
					member.dataType = member.classMap != null ? 14 : 15;
				}
			}
		}
	}
/////////////////////////////////////////////////////////////////////////////////////////
//	BUSINESS METHODS
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * @param simpleClassName nombre de la clase sin el paquete
	 * @return el mapeo de la clase o null si no esta en el mapa
	 */
	public ClassMap getClassFromClassName(final String simpleClassName) {
		return _classesByName.get(simpleClassName);
	}
	/**
	 * @param tagName tag XML (fromElement) de la clase
	 * @return el mapeo de la clase o null si no esta en el mapa
	 */
	ClassMap getClassFromTagName(final String tagName) {
		return _classesByTag.get(tagName);
	}
	private void _loadClass(final Element classEl) throws SAXException {
		ClassMap classMap = new ClassMap(_attr(classEl,"package"));
		classMap.name = _attr(classEl,"name");
		classMap._tagName = _attr(classEl,"fromElement");
		classMap.useAccessors = "true".equals(classEl.getAttribute("useAccessors"));
		// ClassMap.toXML escribe "null" cuando no hay metodo
		String oidAccessor = _attr(classEl,"oidAccessorMethod");
		classMap.oidAccessorMethod = "null".equals(oidAccessor) ? null : oidAccessor;

		NodeList memberNodes = classEl.getElementsByTagName("member");
		for (int i = 0; i < memberNodes.getLength(); i++) {
			Element memberEl = (Element)memberNodes.item(i);
			MemberMap member = new MemberMap(_attr(memberEl,"name"),0,"true".equals(memberEl.getAttribute("isOID")));
			member.dataTypeName = _attr(memberEl,"dataType");
			member.collectionName = _attr(memberEl,"collection");
			if (member.collectionName != null) {
				member.collection = COLLECTIONS.indexOf(member.collectionName);
				if (member.collection < 0) throw new SAXException("Coleccion " + member.collectionName + " desconocida en el miembro " + member.name + " de la clase " + classMap.name);
			}
			member.isTransient = "true".equals(memberEl.getAttribute("isTransient"));
			String relation = memberEl.getAttribute("relation");
			member.relation = relation.equals("composition") ? 0 : relation.equals("aggregation") ? 1 : -1;
			member.declaringClassMap = classMap;
			if (memberEl.hasAttribute("fromAttribute")) {
				classMap.addAttrtMember(member,memberEl.getAttribute("fromAttribute"));
			} else {
				classMap.addElementMember(member,_attr(memberEl,"fromElement"));
			}
		}
		_classesByName.put(classMap.name,classMap);
		if (classMap._tagName != null) _classesByTag.put(classMap._tagName,classMap);
	}
	private static String _attr(final Element el,final String attrName) {
		return el.hasAttribute(attrName) ? el.getAttribute(attrName) : null;
	}
}
