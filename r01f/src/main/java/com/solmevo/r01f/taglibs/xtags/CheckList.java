package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.util.ResponseUtils;
import com.solmevo.r01f.taglibs.xtags.objects.XTag;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Componente que muestra un listado de dos columnas con valores y texto seleccionables
 */
public class CheckList
     extends BaseXTag{
	/** serialVersionUID */
	private static final long serialVersionUID = 6119875286571410086L;

/** */
	private static final Logger log = LoggerFactory.getLogger(CheckList.class);
// - Atributos específicos del componente
/** Nombre a asociar al los datos del tipo */
private       String           _childXMLElemName;
/** Nombre a asociar al los datos del valor */
private 	  String           _valueXMLElemName;
/** Indica si el valor se asocia a un atributo de xml o no */
private 	  boolean          _valueIsAttribute = true; 
/** Nombre a asociar al los datos del texto */
private 	  String           _textXMLElemName;
/** Indica si el texto se asocia a un atributo de xml o no */
private 	  boolean          _textIsAttribute = false;

@Override
public void release() {
	super.release();
	_valueXMLElemName = null;
	_valueIsAttribute = true;
	_textXMLElemName  = null;
	_textIsAttribute = false;
	
}
@Override
public int doStartTag()
	   throws JspException {
	log.debug("Abriendo XTAG:CheckList '" + _fullPathName + "'");
	// pintar el div que lo engloba
	if (_generateHTML) {
		// The div id is the full path, and doEndTag closes the div under the same flag.
		ResponseUtils.write(pageContext,"<div id=\"" + _fullPathName + "\">");
	}
	// The body is buffered even with HTML off.
	return (EVAL_BODY_BUFFERED);
}

@SuppressWarnings("resource")
@Override
public int doAfterBody()
	   throws JspException {
	try {
		// The body is copied to the enclosing writer whether or not HTML generation is on.
		// Returning SKIP_BODY evaluates it only once.
		JspWriter out = this.bodyContent.getEnclosingWriter();
		out.println(this.getBodyContent().getString());
		this.bodyContent.writeOut( pageContext.getOut() );
		log.debug(this.getBodyContent().getString());
		return SKIP_BODY;				
	} 
	catch (IOException ioEx) {
		throw new JspTagException("Error al escribir el tag 'CheckList': " + ioEx.toString());
	}
}
/**
 * Compone el xtag y la parte js y lo registra
 */
public int doEndTag()
		throws JspException {
	log.debug("Cerrando XTAG:CheckList '" + _fullPathName + "'");
	// pintar el cierre del div que lo engloba
	if (_generateHTML) {
		ResponseUtils.write(pageContext,"</div>");
	}
	// The list registers as a single XTag of type 50 with three children under the fixed paths
	// "-elem-", "-value-" and "-text-". Registration fails without the page-scope current object.
	if (_generateJS) {
		// Componer el árbol de xtags asociados a los elementos a pintar por el control
		// :- xmlElemName, fullPathName, check, value
		XTag checkListXTag = new XTag(getXmlElemName(),
								      _fullPathName,50,
								      _check,_isAttribute,_isCDATA);
		// .. añadir los atributos xtags relativos al checklist (ámbito)
		checkListXTag.addChildXTag(getChildXMLElemName(),
						           "-elem-",0,
    				               null,
    				               false,false);
		// The value name defaults to "value" and, by default, maps to an XML attribute.
		checkListXTag.addChildXTag(getValueXMLElemName(),
								   "-value-",0,
		                           null,
				                   _valueIsAttribute,false);
		// .. añadir los atributos xtags relativos a los elementos (datos)
		checkListXTag.addChildXTag(getTextXMLElemName(),
				                   "-text-",0,
		                           null,
				                   _textIsAttribute,false);
	
		// .. registrar el xtag
		_registerChildTag(checkListXTag);
	}
	return (EVAL_PAGE);
}
	// Getters 'n setters
public String getChildXMLElemName() {
	return _childXMLElemName;
}
public void setChildXMLElemName(final String x) {
	this._childXMLElemName = x;
}
public String getValueXMLElemName() {
	// Never null: an unset name reads as "value".
	if (_valueXMLElemName==null) return "value";
	return _valueXMLElemName;
}
public void setValueXMLElemName(String x) {
	this._valueXMLElemName = x;
}
public boolean getValueIsAttribute() {
	return _valueIsAttribute;
}
/**
 * @param x the valueIsAttribute to set
 */
public void setValueIsAttribute(boolean x) {
	this._valueIsAttribute = x;
}
public String getTextXMLElemName() {
	// When no text name is set, text uses the child element name. If that is unset too, both
	// element and text names are null.
	if (_textXMLElemName==null) return _childXMLElemName;
	return _textXMLElemName;
}
public void setTextXMLElemName(String x) {
	this._textXMLElemName = x;
}
public boolean getTextIsAttribute() {
	return _textIsAttribute;
}
public void setTextIsAttribute(boolean x) {
	this._textIsAttribute = x;
}

}
