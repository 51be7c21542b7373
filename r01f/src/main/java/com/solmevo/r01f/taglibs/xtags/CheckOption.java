package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.util.ResponseUtils;
import com.solmevo.r01f.taglibs.xtags.objects.XTagConstants;
import com.solmevo.r01f.util.StringUtils;

import jakarta.servlet.jsp.JspException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckOption
	 extends BaseXTagWithEvents {
	/** serialVersionUID */
	private static final long serialVersionUID = 4490652057352332416L;

/** */
	private static final Logger log = LoggerFactory.getLogger(CheckOption.class);
/** Valor del tag */
private String  _value       = null;
/** Texto asignado al tag */
private String  _text        = null;
/** Indica si está marcado */
private boolean _checked     = false;

public CheckOption() {
	super();
	// BaseXTag.release does not reset _tagType, so the type set once here survives reuse of a
	// pooled instance.
	_tagType = 51;
	
}

@Override
public void release() {
	super.release();
	_value     = null;
	_text      = null;
	_checked   = false;
}

@Override
public int doStartTag()
	   throws JspException {
	// id and name are forced on every start and override anything set in the page. The full path
	// is therefore the enclosing tags' names followed by "element", for example "list/element".
	this.setId("element");
	this.setName("element");
	
	log.debug("Abriendo XTAG:CheckOption '" + _fullPathName + "'");
	
	if (!_generateHTML) {
		return (SKIP_BODY);
	}
	
		// Generar el código html del option
	StringBuffer sb = new StringBuffer();
	// The option has no body: it is skipped whether or not HTML is generated.
	ResponseUtils.write(pageContext,_composeTag());
	
	return (SKIP_BODY);
}
/**
 * Prepara la linea del código para generar el tag.
 * Para este objeto, existirán dos tags, uno con el valor y su nombre y otro con el texto
 * y por convención se añadirá al id del tag el sufijo TXT
 * @return String
 */
protected String _composeTag() {
	StringBuffer sb = new StringBuffer();
	
	// CHECK tag 
	sb.append("<input type=\"checkbox\"");
	sb.append(_prepareXTagAttrs());
	// Atributos comunes
	sb.append(_prepareCommonAttrs());
	// Atributo "value"
	sb.append(" value=\"" + (_value==null ? "" : StringUtils.filterChars(_value,XTagConstants.htmlToEscapeChars,XTagConstants.htmlEscapedChars)) + "\"");
	// Atributos de navegacion
	sb.append(_prepareNavigationAttrs());
	// Atributos propios
	if (_checked)         sb.append(" checked");
	// Estilos
	sb.append(_prepareStyles());
	// Manejadores de eventos
	sb.append(_prepareEventHandlers());
	sb.append("/>");
	
	// Un input hidden para guardar el texto
	sb.append("<input type=\"hidden\" id=\"" + _fullPathName + "TXT\"" + 
			  " value=\"" + (_text==null ? "" : StringUtils.filterChars(_text,XTagConstants.htmlToEscapeChars,XTagConstants.htmlEscapedChars)) + "\"" +
			  "/>");
	
	return (sb.toString());
}

@Override
public int doAfterBody() {
	
	return SKIP_BODY;
}
@Override
public int doEndTag() {
	log.debug("Cerrando XTAG:CheckOption '" + _fullPathName + "'");
	
	// Unlike input tags, the option registers nothing when it ends.
	return (EVAL_PAGE);
}

	// Getters 'n setters

public boolean getChecked() {
	return this._checked;
}
public void setChecked(final boolean isChecked) {
	this._checked = isChecked; 
}
public String getValue() {
	// Never null; unset value and text read as empty strings.
	if (_value==null) return "";
	return this._value;
}
public void setValue(final String value) {
	this._value = value;
}
public String getText() {
	if (_text==null) return "";
	return this._text;
}
public void setText(final String text) {
	_text = text;
}

}
