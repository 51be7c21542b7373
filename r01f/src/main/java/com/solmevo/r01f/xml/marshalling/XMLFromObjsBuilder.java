/*
 * Writes an object tree as an XML string, following the XOMap mapping and in the layout
 * ObjsFromXMLBuilder reads back. toXML starts _writeObject, which writes attribute members as XML
 * attributes and element members as child elements, recursing into mapped objects and passing
 * collections through _writeCollection and _writeItem. Null member values and null collection
 * items are skipped, and Date values are formatted with the pattern written in the member's type.
 */
package com.solmevo.r01f.xml.marshalling;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.util.DateUtils;
import com.solmevo.r01f.util.StringUtils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Compone el XML de un arbol de objetos siguiendo el mapa XOMap, en el formato que lee ObjsFromXMLBuilder.
 * El XML no lleva la declaracion &lt;?xml ...?&gt;: quien lo usa lo incluye en otros documentos.
 */
public class XMLFromObjsBuilder {
	private final XOMap _map;

	public XMLFromObjsBuilder(final XOMap map) {
		_map = map;
	}
	/**
	 * Devuelve el XML del objeto
	 * @param obj objeto de una clase mapeada
	 * @return el XML
	 * @throws XOMarshallerException si el objeto o alguno de sus miembros no se puede pasar a XML
	 */
	public String toXML(final Object obj) throws XOMarshallerException {
		StringBuilder sb = new StringBuilder();
		try {
			// With no class map, tag or key, the root's mapping is found by its simple class name,
			// its tag comes from the mapping, and it gets no key attribute.
			_writeObject(sb,obj,null,null,null);
		} catch (ReflectionException refEx) {
			throw new XOMarshallerException("Error al obtener los miembros del objeto: " + refEx.getMessage());
		}
		return sb.toString();
	}
	private void _writeObject(final StringBuilder sb,final Object obj,final ClassMap objClassMap,
							  final String objTag,final String key) throws XOMarshallerException,
							  											   ReflectionException {
		// Nested objects arrive with the member's class map; only the root is looked up from its
		// runtime class.
		ClassMap classMap = objClassMap != null ? objClassMap
												: _map.getClassFromClassName(ReflectionUtils.getClassNameFromCompleteClassName(obj.getClass().getName()));
		if (classMap == null) throw new XOMarshallerException("La clase " + obj.getClass().getName() + " NO esta en el mapeo xml <> objetos");
		// A nested object's element takes the member's element name rather than its class tag, so
		// the reader can match it to that member.
		String tag = objTag != null ? objTag : classMap._tagName;
		sb.append('<').append(tag);
		if (key != null) _appendAttribute(sb,"key",key);
		if (classMap._xmlAttrMembers != null) {
			for (Entry<String,MemberMap> me : classMap._xmlAttrMembers.entrySet()) {
				Object value = _getValue(obj,me.getValue());
				if (value != null) _appendAttribute(sb,me.getKey(),_format(me.getValue(),value));
			}
		}
		// Child content is built apart so the text of the element's own tag can be put in front of
		// it, and so an element with no content can be self-closed.
		StringBuilder content = new StringBuilder();
		if (classMap._xmlElemMembers != null) {
			for (Entry<String,MemberMap> me : classMap._xmlElemMembers.entrySet()) {
				MemberMap member = me.getValue();
				Object value = _getValue(obj,member);
				if (value == null) continue;
				if (member.collection != -1) {
					_writeCollection(content,me.getKey(),member,value);
				} else if (member.dataType == 14) {
					_writeObject(content,value,member.classMap,me.getKey(),null);
				} else if (member.dataType == 1 && me.getKey().equals(tag)) {
					// el miembro del propio tag es el texto del elemento
					content.insert(0,StringUtils.encodeXMLEntities(value.toString()));
				} else {
					// Any other simple member becomes a child element holding its formatted,
					// escaped text.
					_writeText(content,me.getKey(),null,_format(member,value));
				}
			}
		}
		if (content.length() == 0) {
			sb.append("/>");
		} else {
			sb.append('>').append(content).append("</").append(tag).append('>');
		}
	}
	private void _writeCollection(final StringBuilder sb,final String tag,final MemberMap member,
								  final Object values) throws XOMarshallerException,
								  							  ReflectionException {
		// The wrapper element carries the member's name, with one child element per value.
		sb.append('<').append(tag).append('>');
		if (values instanceof Map) {
			for (Iterator it = ((Map)values).entrySet().iterator(); it.hasNext(); ) {
				Map.Entry me = (Map.Entry)it.next();
				// Map keys become the key attribute through String.valueOf, so the map rebuilt on
				// reading has String keys.
				_writeItem(sb,member,me.getValue(),String.valueOf(me.getKey()));
			}
		} else if (values instanceof Collection) {
			for (Object value : (Collection)values) _writeItem(sb,member,value,null);
		} else {
			// Anything that is neither a Map nor a Collection is read as an array through
			// reflection.
			for (int i = 0; i < Array.getLength(values); i++) _writeItem(sb,member,Array.get(values,i),null);
		}
		sb.append("</").append(tag).append('>');
	}
	private void _writeItem(final StringBuilder sb,final MemberMap member,final Object value,
							final String key) throws XOMarshallerException,
													 ReflectionException {
		// Skipping nulls means reading back gives a shorter list and shifts later array positions.
		if (value == null) return;
		if (member.dataType == 14) {
			_writeObject(sb,value,member.classMap,null,key);
		} else {
			// Simple values are written as "item" elements; the reader accepts any tag there.
			_writeText(sb,"item",key,_format(member,value));
		}
	}
	private static void _writeText(final StringBuilder sb,final String tag,final String key,final String text) {
		sb.append('<').append(tag);
		if (key != null) _appendAttribute(sb,"key",key);
		sb.append('>').append(StringUtils.encodeXMLEntities(text)).append("</").append(tag).append('>');
	}
	private static void _appendAttribute(final StringBuilder sb,final String name,final String value) {
		sb.append(' ').append(name).append("=\"").append(StringUtils.encodeXMLEntities(value)).append('"');
	}
	private static Object _getValue(final Object obj,final MemberMap member) throws ReflectionException {
		// Read through an accessor or directly, as set by useAccessors on the class that declares
		// the member.
		return ReflectionUtils.getMemberValue(obj,member.name,member.declaringClassMap.useAccessors);
	}
	private static String _format(final MemberMap member,final Object value) {
		// Only Date values get a pattern; everything else is written through toString.
		if (value instanceof Date) return DateUtils.getDateFormated((Date)value,_datePattern(member));
		return value.toString();
	}
	/** The date pattern between the brackets of the member's type, e.g. "date (dd/MM/yyyy/HH:mm)", else "dd/MM/yyyy". */
	private static String _datePattern(final MemberMap member) {
		int openIndex = member.dataTypeName.indexOf("(");
		int closeIndex = member.dataTypeName.indexOf(")");
		// For "date (dd/MM/yyyy)", open is 5 and close is 16, giving "dd/MM/yyyy"; a type with no
		// brackets, or with empty brackets as in "date ()", falls back to the default.
		return closeIndex > openIndex + 1 ? member.dataTypeName.substring(openIndex + 1,closeIndex) : "dd/MM/yyyy";
	}
}
