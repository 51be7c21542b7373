/*
 * Holds one typed parameter for the enclosing function tag. The value is the trimmed body when it
 * has content, otherwise the value attribute. doEndTag wraps name, data type and value in an
 * RPCParameter and puts it into the parent function tag's function field. An RPCException from
 * that constructor becomes a JspTagException naming the parameter and its data type.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.rpcdispatcher.RPCConstants;
import com.solmevo.r01f.rpcdispatcher.RPCException;
import com.solmevo.r01f.rpcdispatcher.RPCParameter;
import com.solmevo.r01f.util.StringUtils;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.tagext.BodyTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contiene un parámetro RPC
 */
public class RPCParameterTag 
	 extends BodyTagSupport {

    // [[[[[[[[[[[[[[[[ CONST 
    private final static Logger log = LoggerFactory.getLogger(RPCParameterTag.class);
    ////////////////////////////////////////////////////////////////////////////////////////    	
	
	private static final long serialVersionUID = 4654218562640048598L;
    
	
    // [[[[[[[[[[[[[[[[ DATA VARIABLES
	/* Attributes */
    private String _parameterName = "";
    private String _parameterDataType;
    private String _parameterValue = "";
    private String _bodyValue = null;
    
    /* RPCParamter to be added to function RPCFunction 
     * parameters.
     */
    RPCParameter parameter;
    ////////////////////////////////////////////////////////////////////////////////////////
    
    public RPCParameterTag() {
        // Without a dataType attribute the parameter takes the fourth entry of
        // RPCConstants.DATATYPES; release restores the same default.
        _parameterDataType = RPCConstants.DATATYPES[3];
    }    
    
	
    // [[[[[[[[[[[[[[[[ JSP tag overwritten METHODS
    @Override 
    public void release() {
        super.release();
        _parameterName = "";
        _parameterValue = "";
        _parameterDataType = RPCConstants.DATATYPES[3];
        parameter = null;
    }    
    ////////////////////////////////////////////////////////////////////////////////////////
    
    
    // [[[[[[[[[[[[[[[[ JSP tag start/end METHODS 
    public int doStartTag() {
    	log.debug("Abriendo XTag:RPCParameter");
    	// Cleared at each start because release doesn't reset it; otherwise a body from an earlier
    	// use of the handler would override this use's value attribute.
    	_bodyValue = null;
    	
    	return (BodyTagSupport.EVAL_BODY_BUFFERED);
    }
    
   @Override
	public int doAfterBody() {
		String currValue = getBodyContent().getString();	
		// The body is read once, since doAfterBody returns SKIP_BODY. E.g. body "  42 " gives
		// "42", which then replaces any value attribute. A body that StringUtils judges empty
		// leaves _bodyValue null, so the attribute is used.
		if (currValue != null && !StringUtils.isEmptyString(currValue)) {			
			_bodyValue = currValue.trim();
		}
        return (BodyTagSupport.SKIP_BODY);
    }
   
   
   @SuppressWarnings("unused")
	public int doEndTag() throws JspException {
    	log.debug("Cerrando XTag:RPCParameter");
    	
        // Obtener el tag 'RPCFunction' que contiene
        // este parámetro
        RPCFunctionTag functionTag = null;
        try {
        	// The immediate parent must be a function tag; a null parent or another type gives the
        	// same error, and the RPCParameter is built only after this check passes.
        	functionTag = (RPCFunctionTag)getParent();
        	if (functionTag == null) 
        		throw new JspTagException("El tag 'parameter' debe ser hijo de un tag 'function', revisa el codigo JSP");
        	
        	// Crear el objeto RPCParameter
        	parameter = new RPCParameter(_parameterName,_parameterDataType,(_bodyValue != null) ? _bodyValue : _parameterValue);
        }
        catch (ClassCastException ccEx) { 
        	throw new JspTagException("El tag 'parameter' debe ser hijo de un tag 'function', revisa el codigo JSP"); 
        }
        catch (RPCException rpcEx) {
        	throw new JspTagException("El valor del parametro '" + _parameterName + "' no se corresponde con el tipo de dato: " + _parameterDataType);
        }
        // Añadir el parámetro al objeto RPCFunction del tag padre
        functionTag.function.putParameter(parameter);
        
    	return (BodyTagSupport.EVAL_PAGE);
    }
   ////////////////////////////////////////////////////////////////////////////////////////

    
    // [[[[[[[[[[[[[[[[ Setters/Getters  
    public void setName(final  String x) { this._parameterName = x; }
    public String getName() { return this._parameterName; }
    
    public void setDataType(final String x) { this._parameterDataType = x; }
    public String getDataType() { return this._parameterDataType; }

    public void setValue(final String x) { this._parameterValue = x; }
    public String getValue() { return this._parameterValue; }
    ////////////////////////////////////////////////////////////////////////////////////////
    
}
