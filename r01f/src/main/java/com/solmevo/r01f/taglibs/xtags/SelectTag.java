/*
 * Renders an HTML select element on a JSP page and, separately, registers an XTag that describes
 * it for generated JavaScript. doStartTag writes the opening tag and every option, building the
 * options from the options map. doAfterBody copies the buffered body out, and doEndTag closes the
 * element and registers either a plain child tag or an XTag with a key child and an optional text
 * child. The inherited _generateHTML and _generateJS flags decide which outputs are produced.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.util.ResponseUtils;
import com.solmevo.r01f.taglibs.xtags.objects.XTag;
import com.solmevo.r01f.taglibs.xtags.objects.XTagConstants;
import com.solmevo.r01f.util.StringUtils;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tag Select extendido
 */
public class SelectTag
     extends BaseXTagWithEvents {

	private static final Logger log = LoggerFactory.getLogger(SelectTag.class);
	private static final long serialVersionUID = 1186462654441444129L;
	//------------------------------------------------------------------------------------------------------------------
	// VARIABLES DE INSTANCIA
	//------------------------------------------------------------------------------------------------------------------
    private String  _defaultOption;
    /**
     * Each key gives an option value and each mapped value gives the option text, in the map's own
     * iteration order. Non-String keys or values are read through the public fields named by
     * _keySrcPropertyName and _valueSrcPropertyName.
     */
    private Map     _options;
    private String  _keySrcPropertyName;
    private String  _valueSrcPropertyName;
    private String  _firstOption;
    /**
     * A List of selected keys when multiple is set, or a single String key otherwise. Any other
     * type is cleared and selects nothing from this field.
     */
    private Object  _selectedOptions;
    private int     _selectedIndex = -7821;
    /**
     * Only tested for null, so any non-null value, even "false", turns on multiple="true" and
     * List-based selection.
     */
    private String  _multiple;
    // nombre del elemento XML del texto de la opcion y si se saca como atributo
    private String  _valueXMLElemName;
    /**
     * By default the key is registered as an XML attribute and the option text as an element.
     * release() restores the same defaults.
     */
    private boolean _valueIsAttribute = false;
    private String  _keyXMLElemName;
    private boolean _keyIsAttribute = true;
    
	public SelectTag() {
        super();
        // The same type code 30 is passed to the XTag built in doEndTag.
        this._tagType = 30;
    }
	//------------------------------------------------------------------------------------------------------------------
	// SOBRE-CARGAR METODOS DE LA CLASE BASE
	//------------------------------------------------------------------------------------------------------------------
	@Override
	public void release() {
		super.release();
		// Every field goes back to its initialiser value, including the key-as-attribute default
		// of true.
		this._defaultOption = null;
    	this._options = null;
    	this._keySrcPropertyName = null;
    	this._valueSrcPropertyName = null;
    	this._firstOption = null;
    	this._selectedOptions = null;
    	this._selectedIndex = -7821;
    	this._multiple = null;
    	this._valueXMLElemName = null;
    	this._valueIsAttribute = false;
    	this._keyXMLElemName = null;
    	this._keyIsAttribute = true;
	}
    @Override
    public int doStartTag() throws JspException {
    	log.debug("Abriendo XTAG:Select '" + this._fullPathName + "'");
		if (this._generateHTML){
			// The opening tag and every option are written before the body is evaluated, so body
			// content lands after the last option and before the closing tag written in doEndTag.
			ResponseUtils.write(this.pageContext,_composeSelectTag());
		}		
        // EVAL_BODY_BUFFERED makes the container collect the body into bodyContent for
        // doAfterBody.
        return EVAL_BODY_BUFFERED;
    }
    /**
     * Obtiene el HTML que genera un tag "select" 
     */
    private String _composeSelectTag() throws JspException {
    	StringBuffer sb = new StringBuffer();
    	sb.append("<select");				
		sb.append(_prepareXTagAttrs());
		sb.append(_prepareCommonAttrs());	// name, id, class, style
		if (this._multiple != null){ sb.append(" multiple=\"true\""); }
		sb.append(_prepareNavigationAttrs());
		sb.append(_prepareStyles());
		sb.append(_prepareEventHandlers());
		sb.append(">");
		if (this._firstOption != null){
			// This option has no value attribute, is written ahead of every map entry and is never
			// marked selected.
			sb.append("<option>" + this._firstOption + "</option>");
		}
		if (this._options != null){
			Iterator it = this._options.keySet().iterator();
			while (it.hasNext()){				
				Object oKey = it.next();
				Object oVal = this._options.get(oKey);
				// Both strings are resolved before any output for this option, so a missing field
				// aborts the whole tag with a JspTagException.
				String key = _obtainString(oKey,this._keySrcPropertyName);           	
				String value = _obtainString(oVal,this._valueSrcPropertyName);
				sb.append("<option");
				if (key == null){             		
					sb.append(" value=\"" + (String)null + "\"");
				}else{
					// The value attribute is escaped, while selection below compares the raw key,
					// so a key containing an escaped character still matches its unescaped
					// selected value.
					sb.append(" value=\"" + StringUtils.filterChars(key,XTagConstants.htmlToEscapeChars,
							 														 XTagConstants.htmlEscapedChars) + "\"");
				} 				
				// comprobar que este seleccionado
				if (key != null && this._selectedOptions != null){	
					if (this._multiple != null){						
						if (this._selectedOptions instanceof java.util.List){ // debe ser un List
							// no hace falta chequear nada							
						}else{ this._selectedOptions = null; }	// no son tipos soportados; los valores se deben pasar metiéndolos en un objeto List
						List selected = (List)this._selectedOptions;
						// Matching uses List.contains, which is case-sensitive: with keys "A" and
						// "b" and a selected list ["a","b"], only "b" is selected. The default
						// option is compared ignoring case.
						if ((selected != null && selected.contains(key))
						     || (_defaultOption != null && key.equalsIgnoreCase(_defaultOption))){
							sb.append(" selected='selected'");	
						}						
					}else{
						if (this._selectedOptions instanceof String){
							// no hace falta chequear nada
						}else{ this._selectedOptions = null; } // no son tipos soportados; los valores se deben pasar metiéndolos en un objeto String
						String selected = (String)this._selectedOptions;
						// In single mode both the selected String and the default option match
						// ignoring case, so selected "es" marks the option whose key is "ES".
						if ((selected != null && selected.equalsIgnoreCase(key))
							 || (_defaultOption != null && key.equalsIgnoreCase(_defaultOption))){ 
							sb.append(" selected=\"selected\""); 
						}						
					} 
				}
				sb.append(">");
				// The option text goes through the same escaping tables as the value attribute.
				sb.append(StringUtils.filterChars(value,XTagConstants.htmlToEscapeChars,
															 XTagConstants.htmlEscapedChars));	// el texto
				sb.append("</option>");
			}
		}
		return sb.toString();
    }
    /**
     * Obtiene un String: el propio objeto si es un String o, si no, el valor del atributo publico
     * <tt>srcProperty</tt> del objeto
     */
    private String _obtainString(Object obj,String srcProperty) throws JspTagException  { 
    	// String inputs are returned as they are. Any other object must expose a public field of
    	// that name holding a String or null; any other field value raises a ClassCastException
    	// that is not wrapped.
    	try{
	    	if (obj instanceof String) {
	    		return (String)obj;
	    	} 
	    	return (String)obj.getClass().getField(srcProperty).get(obj);
	    	
    	}catch (NoSuchFieldException nsfEx) {
    		// Reflection failures become JspTagException, with the field and class name in the
    		// message, so JSP error handling reports them.
    		throw new JspTagException("No se puede listar el objeto, no se encuentra el miembro " + srcProperty 
    								   + " en la clase " + obj.getClass().getName() + " " + nsfEx.getMessage());
    	}catch (IllegalAccessException illAccEx) {
    		throw new JspTagException("No se puede listar el objeto, acceso ilegal al miembro " + srcProperty 
    								   + " de la clase " + obj.getClass().getName() + " " + illAccEx.getMessage());
    	}
    }     
    @Override
    public int doAfterBody() throws JspException {
    	try {    		
			JspWriter out = this.bodyContent.getEnclosingWriter();
			out.println(getBodyContent().getString());
			this.bodyContent.writeOut(this.pageContext.getOut());
			log.debug(getBodyContent().getString());
			// SKIP_BODY stops after a single evaluation of the body.
			return SKIP_BODY;
		} catch (IOException ioEx) {
			throw new JspTagException("Error al escribir el tag 'Select': " + ioEx.getMessage());
		}
    }    
    @Override
    public int doEndTag() throws JspException {
    	log.debug("Cerrando XTAG:Select '" + this._fullPathName + "'");
		// [1] - Generate the HTML
		if(this._generateHTML){
			// Both this closing tag and the opening tag are guarded by _generateHTML, so the
			// markup stays balanced.
			ResponseUtils.write(this.pageContext,"</select>");
		}
		// [2] - Generate the JS
		if(this._generateJS){
			// Crear elemento 'select' y subelementos
			if (this._isAttribute){
				// As an attribute, the select is registered as a single value with no child
				// elements.
				_registerChildTag();
			}else{
				// The XTag gets type 30, matching _tagType set in the constructor.
				XTag selectXTag = new XTag(this.getXmlElemName(), this._fullPathName, 30, this._check,
												this._isAttribute, this._isCDATA);	    		
				// los subelementos
				selectXTag.addChildXTag(this.getKeyXMLElemName(),"-key-", 0,null,
						this._keyIsAttribute,false);	// String
				// The key child is always added, named "cod" unless keyXMLElemName is set. The
				// text child is added only when valueXMLElemName is given.
				if (this.getValueXMLElemName() != null ){
					selectXTag.addChildXTag(this.getValueXMLElemName(),"-selectText-",0,null,
							this._valueIsAttribute,false); 	// String
				}
				_registerChildTag(selectXTag);
			}
		}
		return EVAL_PAGE;
	}
    //------------------------------------------------------------------------------------------------------------------
    // GETTERS / SETTERS
    //------------------------------------------------------------------------------------------------------------------
    public String getMultiple () { return this._multiple; }
    public void setMultiple (String x) { this._multiple = x; }
    
    public String getDefaultOption () { return this._defaultOption; }
    public void setDefaultOption (String x) { this._defaultOption = x; }
    
    public Map getOptions () { return this._options; }
    public void setOptions (Map x) { this._options = x; }
    
    public String getKeySrcPropertyName () { return this._keySrcPropertyName; }
    public void setKeySrcPropertyName (String x) { this._keySrcPropertyName = x; }
    
    public String getValueSrcPropertyName () { return this._valueSrcPropertyName; }
    public void setValueSrcPropertyName (String x) { this._valueSrcPropertyName = x; }
    
    public String getFirstOption () { return this._firstOption; }
    public void setFirstOption (String x) { this._firstOption = x; }
    
    public Object getSelectedOptions () { return this._selectedOptions; }
    public void setSelectedOptions (Object x) { this._selectedOptions = x; }
    
    public int getSelectedIndex () { return this._selectedIndex; }
    public void setSelectedIndex (int x) { this._selectedIndex = x; }
    
    public String getValueXMLElemName () { return this._valueXMLElemName; }
    public void setValueXMLElemName (String x) { this._valueXMLElemName = x; }
    
    public boolean getValueIsAttribute () { return this._valueIsAttribute; }
    public void setValueIsAttribute (boolean x) { this._valueIsAttribute = x; }
    
    public String getKeyXMLElemName () {
    	// A null name falls back to "cod", the key element name used in doEndTag.
    	if (this._keyXMLElemName == null){ return "cod"; } 		
    	return this._keyXMLElemName; 
    }
    public void setKeyXMLElemName (String x) { this._keyXMLElemName = x; }

    public boolean getKeyIsAttribute () { return this._keyIsAttribute; }
    public void setKeyIsAttribute (boolean x) { this._keyIsAttribute = x; }
}
