package com.solmevo.r01f.xmlbuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsula un nodo xml
 */
public class XMLNode 
     implements Serializable {
///////////////////////////////////////////////////////////////////////////////
// 	ATRIBUTOS
///////////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = 5653300885241070853L;

	private String name;	
	private String value;
	private boolean isCDATA;
	/**
	 * Sub-nodes and attributes are each kept twice. The lists keep insertion order for toString,
	 * and the maps index them by name for lookup. Both stay null until the first add.
	 */
	private Map nodesMap;
	private Map attrsMap;
	private List attributes;
	private List subNodes;
	
///////////////////////////////////////////////////////////////////////////////
// 	CONSTRUCTOR
///////////////////////////////////////////////////////////////////////////////
	public XMLNode() {}
	public XMLNode( final boolean newIsCDATA ) {
		isCDATA = newIsCDATA;
	}
	public XMLNode(final String newNodeName) {
		name = newNodeName;
	}
	public XMLNode(final String newNodeName,final String newNodeValue) {
		name = newNodeName;
		value = newNodeValue;
	}
	public XMLNode(final String  newNodeName,
		              final boolean newIsCDATA ) {
		this(newNodeName);
		isCDATA = newIsCDATA;
	}
	public XMLNode(final String  newNodeName,
			          final String  newNodeValue,
			          final boolean newIsCDATA  ) {
		this(newNodeName,newNodeValue);
		isCDATA = newIsCDATA;
	}
///////////////////////////////////////////////////////////////////////////////
// 	METODOS GET/SET
///////////////////////////////////////////////////////////////////////////////
	/**
	 * Obtiene el nombre del nodo
	 * @return nombre
	 */
	public String getNodeName() {
		return name == null ? "" : name;
	}
	/**
	 * Cambia el nombre del nodo
	 * @param  inName nuevo nombre
	 */	
	public void setNodeName(final String inName) {
		name = inName;
	}
	/**
	 * Obtiene el valor del nodo
	 * @return valor
	 */	
	public String getNodeValue() {
		return value == null ? "" : value;
	}
	/**
	 * Cambia el valor del nodo
	 * @param newValue nuevo valor
	 */	
	public void setNodeValue(final String newValue) {
		this.value = newValue;
	}
	/**
	 * Indica si el valor del nodo debe de ser CDATA
	 * @return si/no
	 */	
	public boolean isCDATA() {
		return isCDATA;
	}
	/**
	 * Cambia el valor del campo indica si el valor del nodo es un CDATA
	 * @param newIsCDATA nuevo valor
	 */	
	public void setCDATA(final boolean newIsCDATA) {
		this.isCDATA = newIsCDATA;
	}
	/**
	 * Obtiene la lista de sub-nodos que contiene
	 * @return lista
	 */	
	public List getSubNodes() {
		// Returns the internal list itself, or null when no sub-node was ever added.
		return subNodes;
	}
	/**
	 * Obtiene un sub-nodo por su nombre
	 * @param nodeName nombre del subnodo
	 * @return el subnodo
	 */	
	public XMLNode getSubNode(final String nodeName) {
		if (nodesMap == null) return null;		
		return (XMLNode)nodesMap.get(nodeName);
	}
	/**
	 * Añade un nuevo sub-nodo
	 * @param newSubNode nuevo nodo
	 */	
	public void addSubNode(final XMLNode newSubNode) {
		if (subNodes == null) subNodes = new ArrayList();
		subNodes.add(newSubNode);
		if (nodesMap == null) nodesMap = new HashMap();
		// Keyed by getNodeName(), so an unnamed node is stored under "". A later sub-node with the
		// same name replaces the map entry, but both stay in the list and both are serialized.
		nodesMap.put(newSubNode.getNodeName(),newSubNode);
	}
	/**
	 * Elimina un sub-nodo
	 * @param nodeName nombre del subnodo a eliminar
	 * @return el nodo eliminado
	 */	
	public XMLNode removeSubNode(final String nodeName) {
		if (subNodes == null) return null;        
		// nodesMap is created together with subNodes in addSubNode, so it is non-null here. The
		// list removal drops the exact instance the map held. Earlier nodes with the same name
		// stay in the list but can no longer be found by name.
		XMLNode oldNode = (XMLNode)nodesMap.remove(nodeName);
        if (oldNode != null) subNodes.remove(oldNode);
        return oldNode;
	}
	/**
	 * Obtiene la lista de atributos que contiene
	 * @return lista
	 */		
	public List getAttributes() {
		return attributes;
	}
	/**
	 * Obtiene un atributo por su nombre
	 * @param attrName nombre de atributo
	 * @return el atributo
	 */		
	public XMLAttribute getAttribute(final String attrName) {
		if (attrsMap == null) return null;		
		return (XMLAttribute) attrsMap.get(attrName);
	}
	/**
	 * Añade un atributo
	 * @param newAttr atributo
	 */		
	public void addAttribute(final XMLAttribute newAttr) {
		if (attributes == null) attributes = new ArrayList();
		attributes.add(newAttr);
		if (attrsMap == null) attrsMap = new HashMap();
		// Same scheme as sub-nodes: a repeated name leaves both attributes in the output, but only
		// the latest one is reachable through getAttribute.
		attrsMap.put(newAttr.getAttributeName(),newAttr);
	}
	/**
	 * Añade un atributo
	 * @param attrName	nombre del atributo
	 * @param attrValue valor del atributo
	 */		
	public void addAttribute(final String attrName, final String attrValue) {
		addAttribute(new XMLAttribute(attrName,attrValue));
	}
	/**
	 * Elimina un atributo
 	 * @param attrName Nombre del atributo a eliminar
	 * @return el atributo eliminado
	 */		
	public XMLAttribute removeAttribute(final String attrName) {
		if (attributes == null) return null;        
		XMLAttribute oldAttr = (XMLAttribute) attrsMap.remove(attrName);
		if (oldAttr != null) attributes.remove(oldAttr);
        return oldAttr;
	}
	/**
	 * Indica si el nodo carece de valor, subnodos o atributos
	 * @return si/no
	 */		
	public boolean isEmpty() {
		// The lists are never reset to null, so after every sub-node or attribute has been removed
		// the node still does not count as empty.
		return value == null && (subNodes == null && attributes == null);
	}
///////////////////////////////////////////////////////////////////////////////
// 	METODOS
///////////////////////////////////////////////////////////////////////////////
	/**
	 * Obtiene el xml para el nodo
	 * @return la cadena con el xml
	 */		
	@Override
	public String toString() {
        // The initial capacity is only an estimate. 2 attributes and 3 sub-nodes give 256 + 768 =
        // 1024 chars, and none of either gives 32 + 32 = 64.
        int size = attributes != null && attributes.size() > 0 ? attributes.size() * 128 : 32;
        size += subNodes != null && subNodes.size() > 0 ? subNodes.size() * 256 : 32;
        
		StringBuffer sb = new StringBuffer(size);
		sb.append("<");
		sb.append(getNodeName());
        if (attributes != null) {
            java.util.Iterator it = attributes.iterator();
            while (it.hasNext()) {
                sb.append(" ");
                sb.append(((XMLAttribute)it.next()).toString());
            }
        }
        // Attributes do not affect which form is used. An empty but non-null subNodes list still
        // produces pair tags.
        if (value == null && subNodes == null) { // Using short tag
            sb.append("/>");
        }
        else { // Using pair tags
            sb.append(">");
            // The CDATA section wraps the value and the serialized sub-nodes together, so child
            // tags end up as character data.
            if (isCDATA) sb.append("<![CDATA[");
            // The value is appended verbatim.
            if (value != null) sb.append(value);
            if (subNodes != null) {
                java.util.Iterator it = subNodes.iterator();
                while (it.hasNext()) sb.append(((XMLNode)it.next()).toString());
            }
            if (isCDATA) sb.append("]]>");
            sb.append("</");
            sb.append(getNodeName());
            sb.append(">");
        }
        return sb.toString();
	}
}
