package com.solmevo.r01f.xml.marshalling;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.xml.marshalling.ClassInstance.MemberInstance;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Construye el arbol de objetos a partir de un XML siguiendo el mapa XOMap.
 * <ul>
 * 	<li>El elemento raiz es el tag (fromElement) de una clase: se crea un objeto de la clase.</li>
 * 	<li>Los atributos y elementos hijos de un objeto son sus miembros (fromAttribute / fromElement); un tag que
 * 		no esta en el mapeo es un miembro String del mismo nombre.</li>
 * 	<li>Un miembro de una clase mapeada es el propio elemento del objeto.</li>
 * 	<li>Un miembro coleccion contiene un elemento por valor: el del objeto si es de una clase mapeada, o
 * 		cualquier tag con el valor como texto; en los mapas el atributo key es la clave.</li>
 * </ul>
 */
public class ObjsFromXMLBuilder
	 extends DefaultHandler {

	private final XOMap _map;
	/** Elementos abiertos: ClassInstance (objeto raiz o valor de una coleccion) o MemberInstance */
	private final LinkedList<Object> _stack = new LinkedList<Object>();
	/** Atributo key de cada elemento abierto (clave en los mapas) */
	private final LinkedList<String> _keys = new LinkedList<String>();
	private Object _result;

	public ObjsFromXMLBuilder(final XOMap map) {
		_map = map;
	}
	/**
	 * Obtiene el objeto a partir del XML (el stream no se cierra)
	 * @param is el XML
	 * @return el objeto raiz
	 * @throws XOMarshallerException si el XML no es valido o no se ajusta al mapeo
	 */
	public Object getObject(final InputStream is) throws XOMarshallerException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(is,this);
			return _result;
		} catch (SAXException saxEx) {
			throw new XOMarshallerException("Error al construir los objetos a partir del XML: " + saxEx.getMessage());
		} catch (ParserConfigurationException | IOException ex) {
			throw new XOMarshallerException("Error al leer el XML: " + ex);
		}
	}
	@Override
	public void startElement(final String uri,final String localName,final String qName,
							 final Attributes attrs) throws SAXException {
		Object top = _stack.peek();
		ClassInstance owner = _objectOf(top);
		Object element;
		if (top == null) {
			ClassMap classMap = _map.getClassFromTagName(qName);
			if (classMap == null) throw new SAXException("No hay ninguna clase mapeada al tag " + qName);
			element = new ClassInstance(qName,classMap);
		} else if (owner != null) {
			element = owner.addMember(qName,owner.classMap.getMemberFromXMLElement(qName));
		} else if (top instanceof MemberInstance && (((MemberInstance)top).instance instanceof List || ((MemberInstance)top).instance instanceof Map)) {
			element = new ClassInstance(qName,((MemberInstance)top).memberMap.classMap);
		} else {
			throw new SAXException("El elemento " + qName + " esta dentro de un valor de texto");
		}
		_stack.push(element);
		_keys.push(attrs.getValue("key"));
		ClassInstance obj = _objectOf(element);
		if (obj == null) return;
		try {
			for (int i = 0; i < attrs.getLength(); i++) {
				MemberMap member = obj.classMap.getMemberFromXMLAttribute(attrs.getQName(i));
				if (member != null) MappingReflectionUtils.setMemberValue(obj.instance,member,attrs.getValue(i));
			}
		} catch (ReflectionException refEx) {
			throw new SAXException(refEx.getMessage(),refEx);
		}
	}
	@Override
	public void characters(final char[] ch,final int start,final int length) {
		Object text = _stack.isEmpty() ? null : _instanceOf(_stack.peek());
		if (text instanceof ClassInstance) {
			ClassInstance obj = (ClassInstance)text;
			MemberInstance self = obj.getMember(obj.tag);
			text = obj.classMap == null ? obj.instance : (self != null ? self.instance : null);
		}
		if (text instanceof StringBuffer) ((StringBuffer)text).append(ch,start,length);
	}
	@Override
	@SuppressWarnings("unchecked")
	public void endElement(final String uri,final String localName,final String qName) throws SAXException {
		Object element = _stack.pop();
		String key = _keys.pop();
		try {
			if (element instanceof MemberInstance) {
				MemberInstance member = (MemberInstance)element;
				if (member.instance instanceof List || member.instance instanceof Map) {
					_setCollection(member.parentClass.instance,member.memberMap,member.instance);
				} else {
					MappingReflectionUtils.setMemberValue(member.parentClass.instance,member.memberMap,_valueOf(member.instance));
				}
			} else {
				Object value = _valueOf(element);
				MemberInstance collection = (MemberInstance)_stack.peek();
				if (collection == null) {
					_result = value;
				} else if (collection.instance instanceof Map) {
					((Map)collection.instance).put(key,value);
				} else {
					((List)collection.instance).add(value);
				}
			}
		} catch (ReflectionException refEx) {
			throw new SAXException("Error al asignar el valor del elemento " + qName + ": " + refEx.getMessage(),refEx);
		}
	}
	/**
	 * @return el valor de un elemento: su texto o su objeto, con el miembro del propio tag ya asignado
	 */
	private static Object _valueOf(final Object instance) throws ReflectionException {
		if (!(instance instanceof ClassInstance)) return instance.toString();
		ClassInstance obj = (ClassInstance)instance;
		if (obj.classMap == null) return obj.instance.toString();
		MemberInstance self = obj.getMember(obj.tag);
		if (self != null && self.instance.toString().trim().length() > 0) {
			MappingReflectionUtils.setMemberValue(obj.instance,self.memberMap,self.instance.toString().trim());
		}
		obj.isBuilt = true;
		return obj.instance;
	}
	/**
	 * Crea la coleccion del tipo del miembro, la asigna al objeto y le pasa los valores recogidos
	 */
	private static void _setCollection(final Object targetObj,final MemberMap member,final Object values) throws ReflectionException {
		Object collection;
		if (member.collection == 0) {
			List list = (List)values;
			Class componentType = String.class;
			try {
				if (member.classMap != null) componentType = ReflectionUtils.getObjectClassDef(member.classMap.packageName + "." + member.classMap.name);
			} catch (ClassNotFoundException cnfEx) {
				throw new ReflectionException("No existe la clase " + member.classMap.name + " de los elementos del array " + member.name,cnfEx);
			}
			collection = MappingReflectionUtils.getArrayInstance(componentType,list.size());
		} else if (member.isList()) {
			collection = MappingReflectionUtils.getListInstance(member.collection,((List)values).size());
		} else {
			collection = MappingReflectionUtils.getMapInstance(member.collection,((Map)values).size());
		}
		ReflectionUtils.setMemberValue(targetObj,member.name,collection.getClass(),collection,member.declaringClassMap.useAccessors);
		if (values instanceof Map) {
			for (Iterator it = ((Map)values).entrySet().iterator(); it.hasNext(); ) {
				Map.Entry me = (Map.Entry)it.next();
				MappingReflectionUtils.putValueIntoMap(targetObj,member,me.getKey(),me.getValue());
			}
		} else {
			List list = (List)values;
			for (int i = 0; i < list.size(); i++) {
				if (member.collection == 0) {
					MappingReflectionUtils.setValueIntoArray(targetObj,member,list.get(i),i);
				} else {
					MappingReflectionUtils.addValueToList(targetObj,member,list.get(i));
				}
			}
		}
	}
	private static Object _instanceOf(final Object element) {
		return element instanceof MemberInstance ? ((MemberInstance)element).instance : element;
	}
	/**
	 * @return el objeto que se construye en el elemento, o null si el elemento no es un objeto mapeado
	 */
	private static ClassInstance _objectOf(final Object element) {
		Object instance = _instanceOf(element);
		return instance instanceof ClassInstance && ((ClassInstance)instance).classMap != null ? (ClassInstance)instance : null;
	}
}
