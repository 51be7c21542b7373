package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.util.ResponseUtils;
import com.solmevo.r01f.taglibs.xtags.objects.XTagConstants;
import com.solmevo.r01f.util.StringUtils;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.tagext.BodyContent;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tag con las tipicas características html que deben de proporcionar todos los tags de input (no hidden)
 */
public abstract class BaseInputXTag
    extends BaseXTagWithEvents {
	/** serialVersionUID */
	private static final long serialVersionUID = -4165134423849114031L;

/** */
	private static final Logger log = LoggerFactory.getLogger(BaseInputXTag.class);
/**
 * Tipo del input
 * Cada tipo de tag definirá este atributo
 */
protected String  _type       = null;
/**
 * Valor actual del tag
 */
protected String  _value      = null;

// - atributos que se usan en algunos de los tags
protected String _cols      = null;
protected String _rows      = null;
protected String _maxlength = null;
// Indica si doAfterBody ha pintado el contenido del textarea
private boolean _textAreaBodyWritten = false;

@Override
public void release() {
	// The parent class clears its own state first. The per-use attributes are then cleared so that
	// a pooled instance starts empty.
	super.release();
	_cols      = null;
	_rows      = null;
	_maxlength = null;
	_value     = null;
}
@Override
public int doStartTag()
	   throws JspException {
	log.debug("Abriendo XTAG:Input '" + _fullPathName + "'");

	// With HTML off nothing is written and the body is skipped. doEndTag still registers the input
	// when JS generation is on.
	if (!_generateHTML) {
		return (SKIP_BODY);
	}	
	int retValue = EVAL_BODY_BUFFERED;
	StringBuffer sb = new StringBuffer();
	
	// Types 20, 22 and 23 open a self-closing input, and 21 opens a textarea that doEndTag closes.
	// Any other type writes nothing, yet the body is still buffered.
	switch(_tagType) {
		case 20:
		case 22:
		case 23:
			ResponseUtils.write(pageContext,_composeInputTag());
			retValue = EVAL_BODY_BUFFERED;
			break;
		case 21:
			_textAreaBodyWritten = false;
			ResponseUtils.write(pageContext,_composeTextAreaTag());
			retValue = EVAL_BODY_BUFFERED;
			break;
		default:
			// NINGUNO
	}
	return (retValue);
}
/**
 * Prepara el código para generar el tag 'input' para el control
 * @return String
 */
protected String _composeInputTag() {
	StringBuffer sb = new StringBuffer();
	// Atributos xtag
	sb.append("<input type=\"" + _type + "\"");
	sb.append(_prepareXTagAttrs());
	// Atributos comunes
	sb.append(_prepareCommonAttrs());
	// Atributo "value"
	sb.append(" value=\"" + (_value==null ? "" : StringUtils.filterChars(_value,XTagConstants.htmlToEscapeChars,XTagConstants.htmlEscapedChars)) + "\"");
	// Atributos de navegacion
	sb.append(_prepareNavigationAttrs());
	// Atributos propios de cada input
	if (_tagType==20) {
		// maxlength and size are written only for type 20. size takes the cols value, because
		// setSize stores into cols.
		if (_maxlength!=null) sb.append(" maxlength=\"" + _maxlength + "\"");
		if (_cols!=null)      sb.append(" size=\"" + _cols + "\"");
	}
	_type.equalsIgnoreCase("file");
	// Estilos
	sb.append(_prepareStyles());
	// Manejadores de eventos
	sb.append(_prepareEventHandlers());
	// The input closes itself here. doAfterBody writes nothing for these types, so any buffered
	// body content is dropped.
	sb.append("/>");
	
	return (sb.toString());
}
/**
 * Prepara el código para generar el un textarea
 * @return String
 */
protected String _composeTextAreaTag() {
	StringBuffer sb = new StringBuffer();
	// Atributos xtag
	sb.append("<textarea");
	sb.append(_prepareXTagAttrs());
	// Atributos comunes
	sb.append(_prepareCommonAttrs());
	// Atributos de navegacion
	sb.append(_prepareNavigationAttrs());
	// Atributos propios
	if (_cols!=null) sb.append(" cols=\"" + _cols + "\"");
	if (_rows!=null) sb.append(" rows=\"" + _rows + "\"");
	// Estilos
	sb.append(_prepareStyles());
	// Manejadores de eventos
	sb.append(_prepareEventHandlers());
	// The textarea is left open. doAfterBody writes the escaped content and doEndTag writes the
	// closing tag.
	sb.append(">");
	return (sb.toString());
}
@Override
public int doAfterBody() throws JspException {
	int     retCode = SKIP_BODY;
	try {
		switch(_tagType) {
			case 21:	
				// Componer el body
				_textAreaBodyWritten = true;
				BodyContent currBodyContent = getBodyContent();
				String bodyStr = currBodyContent.getString();
				if (_value!=null) {
					// The value goes after the body text, and both are escaped together, so a
					// textarea with both shows the body first.
					bodyStr += _value;
				}
				// Filtrar
				bodyStr = StringUtils.filterChars(bodyStr,XTagConstants.htmlToEscapeChars,XTagConstants.htmlEscapedChars);
				// Pintar
				JspWriter out = this.bodyContent.getEnclosingWriter();
				// println leaves a line break after the text inside the textarea.
				out.println(bodyStr);
				this.bodyContent.writeOut( pageContext.getOut() );
				retCode = SKIP_BODY;
				break;
			default:
				retCode = SKIP_BODY;
		}
		return (retCode);
	} 
	catch (IOException ioEx) {
		throw new JspTagException("Error al escribir el cuerpo de un tag: " + ioEx.getMessage());
	}
}
@Override
public int doEndTag()
		throws JspException {
	// Registration depends only on _generateJS and runs before the HTML check, so a tag with HTML
	// off is still registered.
	log.debug("Cerrando XTAG:Input '" + _fullPathName + "'");
	// Registro del input
	if (_generateJS)  _registerChildTag();
	
	// ... si no se genera html no se pinta el cierre
	if (!_generateHTML) {
		return (EVAL_PAGE);
	}
	// .. y el html...
	switch(_tagType) {
		case 21:
			// Written only when HTML is generated, matching the opening tag written in doStartTag.
			if (!_textAreaBodyWritten && _value!=null) ResponseUtils.write(pageContext,StringUtils.filterChars(_value,XTagConstants.htmlToEscapeChars,XTagConstants.htmlEscapedChars));
			ResponseUtils.write(pageContext,"</textarea>");
			break;
		default:
			// Nada
	}	
	return (EVAL_PAGE);
}
// Getters/Setters....
public String getCols() {
	return _cols;
}
public void setCols(String cols) {
	this._cols = cols;
}
public String getRows() {
	return _rows;
}
public void setRows(String rows) {
	this._rows = rows;;
}
public String getSize() {
	// size is an alias of cols: both read and write the same field.
	return getCols();
}
public void setSize(String size) {
	setCols(size);;
}
public String getMaxlength() {
	return _maxlength;
}
public void setMaxlength(String maxlength) {
	this._maxlength = maxlength;
}
public String getValue() {
	// Never returns null; an unset value reads as an empty string.
	if (_value==null) return "";
	return _value;
}
public void setValue(String value) {
	this._value= value;
}
}
