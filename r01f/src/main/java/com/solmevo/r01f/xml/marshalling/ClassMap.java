package com.solmevo.r01f.xml.marshalling;

import com.solmevo.r01f.xmlbuilder.XMLNode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * <p>
 * Mapeo de clase
 * </p>
 */
public class ClassMap
	implements Serializable
{
	/**
	 * Must stay unchanged for instances serialized earlier to deserialize.
	 */
	private static final long serialVersionUID = -1645163286393938376L;
	
	///////////////////////////////////////////////////////////////////////////////////////////
	//	ATTRIBUTES
	///////////////////////////////////////////////////////////////////////////////////////////
	public String name;
	public String packageName;
	public boolean useAccessors;
	/**
	 * Keyed by member name, whereas the two XML maps below are keyed by tag. All three are created
	 * lazily and stay null until the first add.
	 */
	public Map<String,MemberMap> members;
	public String oidAccessorMethod;	// OID of the POJO obtained by using a get method

	String _tagName;
	Map<String,MemberMap> _xmlAttrMembers;
	Map<String,MemberMap> _xmlElemMembers;
	
/////////////////////////////////////////////////////////////////////////////////////////
//	CONSTRUCTOR
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor vacío
	 */
	public ClassMap() {
	}
///////////////////////////////////////////////////////////////////////////////////////////
//	CONSTRUCTOR
///////////////////////////////////////////////////////////////////////////////////////////
	/** Constructor a partir del nombre del package.
	 * @param newPackageName Nombre del package al que pertenece la clase mapeada.
	 */
	public ClassMap(final String newPackageName) {
		this();
		this.packageName = newPackageName;
	}
/////////////////////////////////////////////////////////////////////////////////////////
//	BUSINESS METHODS
/////////////////////////////////////////////////////////////////////////////////////////
	/** Devuelve el MemberMap asociado al atributo del XMLElement que pasamos como parametro @link xmlAttrName.
	 * @param xmlAttrName Nombre/tag del atributo XML asociado al MemberMap.
	 * @return MemberMap asociado con el atributo XML.
	 */
	public MemberMap getMemberFromXMLAttribute(final String xmlAttrName) {
		if(this._xmlAttrMembers == null) return null;
		return this._xmlAttrMembers.get(xmlAttrName);
	}
	/** Devuelve el MemberMap asociado con el Nombre de Element XML que se pasa como parametro @link xmlElemName.
	 * @param xmlElemName Nombre/tag del elemento XML asociado al MemberMap.
	 * @return MemberMap asociado con el elemento XML.
	 */
	public MemberMap getMemberFromXMLElement(final String xmlElemName) {
		if(this._xmlElemMembers == null) return null;
		return this._xmlElemMembers.get(xmlElemName);
	}
	/** Devuelve el MemberMap marcado como oid.
	 * @return MemberMap marcado como oid, o null si no hay ninguno.
	 */
	public MemberMap getOIDMember() {
		// If several members are marked as OID, which one is returned depends on HashMap iteration
		// order.
		if(this.members == null) return null;
		MemberMap currMember;
		for(final Iterator i = this.members.values().iterator();i.hasNext(); ) { 
			currMember = (MemberMap)i.next();
			if(currMember.isOID) return currMember;
		}
		return null;
	}
	
	public String getOidAccessorMethodName() {
		return this.oidAccessorMethod;
	}
	
	/** Devuelve el miembro del nombre/alias que le pasamos como parametro @link memberName.
	 * @param memberName String con valor a buscar.
	 * @return MemberMap asociado al miembro a buscar, si es que existe.
	 */
	public MemberMap getMember(final String memberName)
	{
		if (this.members == null) return null;
		// Looks up by member name, not by XML tag.
		return this.members.get(memberName);
	}
	/** Agregar un miembro correspondiente a un elemento XML.
	 * @param newMember miembro a incluir en este mapa.
	 * @param memberTagName tag del elemento XML asociado al miembro @link newMember.
	 */
	public void addElementMember(final MemberMap newMember,final String memberTagName) {
		// A null member, null member name or null tag is ignored silently, with no error.
		if (newMember == null) return;
		if (newMember.name == null || memberTagName == null) return;
		if (this._xmlElemMembers == null) this._xmlElemMembers = new HashMap<String,MemberMap>();
		
		if (this.members == null) this.members = new HashMap<String,MemberMap>();
		// A second member with the same name replaces the first here. The tag map keeps both
		// entries, so tag lookups can return a member that is no longer in members.
		this.members.put(newMember.name,newMember);
		this._xmlElemMembers.put(memberTagName,newMember);
	}
	/** Agrega un miembro correspondiente a un atributo XML.
	 * @param newMember miembro a incluir en este mapa.
	 * @param memberTagName tag del attributo XML asociado al miembro @link newMember.
	 */
	public void addAttrtMember(final MemberMap newMember,final String memberTagName) {
		if (newMember == null) return;
		if (newMember.name == null || memberTagName == null) return;
		if (this._xmlAttrMembers == null) this._xmlAttrMembers = new HashMap<String,MemberMap>();
		
		if (this.members == null) this.members = new HashMap<String,MemberMap>();
		this.members.put(newMember.name,newMember);
		this._xmlAttrMembers.put(memberTagName,newMember);
	}
	/**
	 * Obtiene una representaci&oacute;n en XML de este objeto
	 * @return XML en formato String
	 */
	public String toXML() {
		final XMLNode classNode = new XMLNode("class");
		classNode.addAttribute("name",this.name);
		classNode.addAttribute("package",this.packageName);
		classNode.addAttribute("fromElement",this._tagName);
		classNode.addAttribute("useAccessors",this.useAccessors ? "true" : "false");
		// A null accessor is written as the literal text "null".
		classNode.addAttribute("oidAccessorMethod",this.oidAccessorMethod == null ? "null" : this.oidAccessorMethod);

		// Member nodes come out in HashMap order, not the order in which they were added.
		if (this._xmlAttrMembers != null)
		{
			for(final Iterator<Entry<String,MemberMap>> i = this._xmlAttrMembers.entrySet().iterator(); i.hasNext();) {
				final Entry<String,MemberMap> me = i.next();
				final MemberMap currMember = me.getValue();
				final String currAttrName = me.getKey();
				final XMLNode memberNode = new XMLNode("member");
				memberNode.addAttribute("name",currMember.name);
				memberNode.addAttribute("dataType",currMember.dataTypeName);
				if (currMember.isOID) memberNode.addAttribute("isOID","true");
				memberNode.addAttribute("fromAttribute",currAttrName);
				classNode.addSubNode(memberNode);
			}
		}
		if (this._xmlElemMembers != null)
		{
			Entry<String,MemberMap> me;
			for(final Iterator<Entry<String,MemberMap>> i = this._xmlElemMembers.entrySet().iterator(); i.hasNext();) {
				me = i.next();
				final MemberMap currMember = me.getValue();
				final String currElemName = me.getKey();
				final XMLNode memberNode = new XMLNode("member");
				memberNode.addAttribute("name",currMember.name);
				memberNode.addAttribute("dataType",currMember.dataTypeName);
				// Only element members carry a collection attribute. Attribute members are
				// single-valued here.
				memberNode.addAttribute("collection",currMember.collectionName);
				if (currMember.isOID) memberNode.addAttribute("isOID","true");
				memberNode.addAttribute("fromElement",currElemName);
				classNode.addSubNode(memberNode);
			}
		}
		return classNode.toString();
	}
}
