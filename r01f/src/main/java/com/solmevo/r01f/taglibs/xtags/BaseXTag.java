package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.xtags.objects.XTag;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.PageContext;
import jakarta.servlet.jsp.tagext.BodyTagSupport;
import jakarta.servlet.jsp.tagext.Tag;

/**
 * Clase padre de todos los tags,
 * donde se definen los atributos que se auto-generan
 * y los que además afectan a la generación del xml asociado al xtag
 */
public abstract class BaseXTag
    extends BodyTagSupport {
  /** serialVersionUID */
  private static final long serialVersionUID = 9084798249244558731L;

/**
 * id del tag
 */
protected String  _id         = null;
/**
 * nombre del tag
 */
protected String  _name         = null;
/**
 * Nombre completo
 */
protected String  _fullPathName = null;
/**
 * tipo de xtag
 */
protected int     _tagType;	
/**
 * Nombre del atributo XML que representa ese bean
 */
protected String  _xmlElemName  = null;
/**
 * Boolean que indica si el tag es un atributo xml
 */
protected boolean _isAttribute  = false;
/**
 * Boolean que indica si los hijos del objeto son elementos CDATA
 */
protected boolean _isCDATA      = false;
/**
 * Tipo de check a aplicar sobre el bean
 */
protected String  _check = null;
/**
 * Indica si se deben generar rutinas de JS 
 */
protected boolean _generateJS   = true;
/**
 * Indica si se debe generar el html generador de elementos
 */
protected boolean _generateHTML = true;

@Override
public void release() {
	// Both generation flags go back to true, the default for a fresh tag.
	super.release();
	_id         = null;
	_name         = null;		
	_isAttribute  = false;
	_isCDATA      = false;
	_xmlElemName  = null;		
	_check        = null;
	_fullPathName = null;
	
	_generateHTML = true;
	_generateJS   = true;
}
/**
 * The container sets the parent before the attributes each time it uses the tag, also when it
 * reuses a pooled one: the names that setName keeps are cleared here for this use.
 */
@Override
public void setParent(final Tag t) {
	super.setParent(t);
	_xmlElemName  = null;
	_fullPathName = null;
}
/**
 * Registra en el objeto XTAG padre el xtag
 * @throws JspException
 */
protected void _registerChildTag()
	   throws JspException {
	// Recuperar el 'current object'
	XTag parentXTag = (XTag)pageContext.getAttribute("com.solmevo.r01f.taglibs.xtags.XTAG_CURROBJECT",PageContext.PAGE_SCOPE);
	// Children register with the object stored under this page-scope key. Without it the tag fails
	// rather than skipping registration.
	if (parentXTag==null) throw new JspTagException("Error al registrar un xtag, no se ha definido un ObjectTag padre. Revisa el codigo fuente");
	// Añadir el tag
	parentXTag.addChildXTag(_xmlElemName,
							_fullPathName,
							_tagType,
							_check,
							_isAttribute,_isCDATA);
}
/**
 * Registra en el objeto XTAG padre el xtag
 * @param newXTag XTag
 * @throws JspException
 */
protected void _registerChildTag(final XTag newXTag)
	   throws JspException {
	// Recuperar el 'current object'
	XTag parentXTag = (XTag)pageContext.getAttribute("com.solmevo.r01f.taglibs.xtags.XTAG_CURROBJECT",PageContext.PAGE_SCOPE);
	// The given XTag is added as built, with any children it already has, instead of being
	// composed from this tag's fields.
	if (parentXTag==null) throw new JspTagException("Error al registrar un xtag, no se ha definido un ObjectTag padre. Revisa el codigo fuente");
	// Añadir el tag
	parentXTag.addChildXTag(newXTag);	
}
/**
 * Prepara los atributos xtag y los pone en un String
 * @return String
 */
protected String _prepareXTagAttrs() {
	StringBuffer  commonAttrs = new StringBuffer();
	// Id/name
	commonAttrs.append(" id=\"" + _fullPathName + "\"");
	// id carries the full path, name only the plain name. Example: name "street" inside a tag
	// named "person" gives id "person/street" and name "street".
	commonAttrs.append(" name=\"" + _name + "\"");
	
	return commonAttrs.toString();
}
/**
 * Devuelve el path completo del tag
 * @return String
 */
public String getFullPathName() {
	// Recorrer todo el arbol hasta el root y crear un path
	BaseXTag parent;
	StringBuffer sb = new StringBuffer();
	if (_id!=null) sb.append(_id);
	else 	       sb.append(_name);
	// Each BaseXTag ancestor prepends its name and a slash, even when it has an id. An ancestor
	// without a name contributes "null/".
	parent = (BaseXTag)findAncestorWithClass(this,BaseXTag.class);
	while( parent!=null) {
		sb.insert(0,parent._name + "/");
		parent  = (BaseXTag)findAncestorWithClass(parent,BaseXTag.class);
	}
	return (sb.toString());
}
	// getters / setters
public String getName() {
	return this._name;
}//getName
public void setName(final String x) {
	// The XML element name and the path are filled only if still unset. The path needs the parent
	// already set, which the container does before calling attribute setters.
	if (_xmlElemName==null) this._xmlElemName = x;
	this._name = x;
	if (_fullPathName==null)
		this._fullPathName = getFullPathName();
}
//setName
/**
 * @return the id
 */
public String getId() {
	return _id;
}
/**
 * @param x the id to set
 */
public void setId(String x) {
	this._id = x;
	// setId always recomputes the path. Whichever of setId and setName runs first, the path ends
	// up based on the id when one is given.
	this._fullPathName = getFullPathName();
}
public String getXmlElemName() {
	// Falls back to the tag name when no element name is set.
	if (_xmlElemName==null) return this._name;
	return this._xmlElemName;
}//getXmlElemName
public void setXmlElemName(final String x) {
	this._xmlElemName = x;
}//setXmlElemName
public boolean getIsAttribute() {
	return this._isAttribute;
}//getIsAttribute
public void setIsAttribute(final boolean x) {
	this._isAttribute = x;
}//setIsAttribute
public boolean getIsCDATA() {
	return this._isCDATA;
}//getIsCDATA
public void setIsCDATA(final boolean x) {
	this._isCDATA = x;
}//setIsCDATA
public String getCheck() {
	return this._check;
}
public void setCheck(final String x) {
	this._check = x;
}
public boolean getGenerateJS() {
	return this._generateJS;
}
public void setGenerateJS(final boolean x) {
	this._generateJS = x;
}
public boolean getGenerateHTML() {
	return this._generateHTML;
}
public void setGenerateHTML(final boolean x) {
	this._generateHTML = x;
}
}
