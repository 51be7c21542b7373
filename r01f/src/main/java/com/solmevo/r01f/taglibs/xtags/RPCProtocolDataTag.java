/*
 * Adds one name/value pair to the protocol data of the enclosing RPCCall tag. The value is the
 * trimmed body when it has content, else the value attribute. doEndTag puts the pair into the
 * parent's protocolData map, creating the map on first use. The RPCCall tag later publishes that
 * map for the form tag's script.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.util.XMap;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.tagext.BodyTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contiene un dato del elemento protocolData del tag 'rpcCall' padre
 */
public class RPCProtocolDataTag
	 extends BodyTagSupport {
	
    // [[[[[[[[[[[[[[[[ CONST 
    private final static Logger log = LoggerFactory.getLogger(RPCProtocolDataTag.class);
    ////////////////////////////////////////////////////////////////////////////////////////    	
	
	private static final long serialVersionUID = -7604997800041926632L;
	
    
	// [[[[[[[[[[[[[[[[ DATA VARIABLES
	/* Attributes */
    private String _parameterName = "";
    private String _parameterValue = "";
    private String _bodyValue = null;
    ////////////////////////////////////////////////////////////////////////////////////////	
        
    
    // [[[[[[[[[[[[[[[[ JSP tag overwritten METHODS
    @Override 
    public void release() {
        super.release();
        _parameterName = "";
        _parameterValue = "";
    }    
    ////////////////////////////////////////////////////////////////////////////////////////
    
    
    // [[[[[[[[[[[[[[[[ JSP tag start/end METHODS 
    public int doStartTag() {
    	log.debug("Abriendo XTag:RPCProtocoloData");
    	// Reset at each start because release leaves it alone; otherwise a body from an earlier
    	// use would override this use's value attribute.
    	_bodyValue = null;
    	
    	return (BodyTagSupport.EVAL_BODY_BUFFERED);
    }

   @Override
	public int doAfterBody() {
		String currValue = getBodyContent().getString();	
		// The body is read once, since SKIP_BODY follows; trimming turns "  es " into "es".
		if (currValue != null && !StringUtils.isEmptyString(currValue)) {			
			_bodyValue = currValue.trim();
		}
        return (BodyTagSupport.SKIP_BODY);
    }
    
    @SuppressWarnings("unused")
	public int doEndTag() throws JspException {
    	log.debug("Cerrando XTag:RPCProtocolData");
    	
    	RPCCallTag rpcCallTag = null;
    	// The body takes precedence, e.g. a tag with name "lang", value attribute "es" and body
    	// "eu" stores lang=eu.
    	String value = (_bodyValue != null) ? _bodyValue : _parameterValue;
        try {
            // With a null name or value the tag does nothing, not even the parent check, so no
            // error is raised.
            if ((_parameterName != null) && (value != null)) {            
            	// Only the immediately enclosing tag counts; another tag type raises
            	// ClassCastException, turned into the JspTagException below.
            	rpcCallTag = (RPCCallTag)getParent();
            	if (rpcCallTag == null) 
            		throw new JspTagException("El tag 'protocolData' debe ser hijo de un tag 'rpcCall', revisa el codigo JSP");
            	
                // Si es el primer dato del protocolo y no se ha inicializado el tag protocolData, inicializarlo            
            	if (rpcCallTag.protocolData == null) rpcCallTag.protocolData = new XMap();                	
                
                // Creating the map lazily on the parent leaves protocolData null, and therefore
                // unpublished, for calls without any protocolData tags.
                rpcCallTag.protocolData.put(_parameterName,value);
            }
        	return (BodyTagSupport.EVAL_PAGE);
        }
        catch (ClassCastException ccEx) { 
        	throw new JspTagException("El tag 'protocolData' debe ser hijo de un tag 'rpcCall', revisa el codigo JSP"); 
        }            
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    
    
    // [[[[[[[[[[[[[[[[ Setters/Getters  
    public void setName(final  String x) { this._parameterName = x;}
    public String getName() { return this._parameterName;}

    public void setValue(final String x) { this._parameterValue = x; }
    public String getValue() { return this._parameterValue; }
    ////////////////////////////////////////////////////////////////////////////////////////    
}
