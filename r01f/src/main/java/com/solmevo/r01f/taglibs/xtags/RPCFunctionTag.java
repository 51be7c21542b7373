/*
 * Builds one RPCFunction named by the name attribute. doStartTag creates it, child parameter tags
 * put their RPCParameter objects into the function field, and doEndTag adds the finished function
 * to the rpcCall of the enclosing RPCCall tag. Functions therefore join the call in the order
 * their end tags run, each already holding all of its parameters.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.rpcdispatcher.RPCFunction;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.tagext.BodyTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds its RPCFunction to the RPCCall of the parent RPCCall tag at end of tag
 * 
 */
public class RPCFunctionTag
	 extends BodyTagSupport {

    // [[[[[[[[[[[[[[[[ CONST 
    private final static Logger log = LoggerFactory.getLogger(RPCFunctionTag.class);
    ////////////////////////////////////////////////////////////////////////////////////////    	
	
	private static final long serialVersionUID = -7138129545846806935L;

	
	// [[[[[[[[[[[[[[[[ DATA VARIABLES
	/* Attributes */
    private String _functionName = "";
    
    /* RPCFunction where parameters will be stored  */
    RPCFunction function;
    ////////////////////////////////////////////////////////////////////////////////////////	
        
    
    // [[[[[[[[[[[[[[[[ JSP tag overwritten METHODS
    @Override 
    public void release() {
        super.release();
        _functionName = "";
        function = null;
    }    
    ////////////////////////////////////////////////////////////////////////////////////////
    
    
    // [[[[[[[[[[[[[[[[ JSP tag start/end METHODS 
    public int doStartTag() {
    	log.debug("Abriendo XTag:RPCFunction");
    	
    	// A new object on each start, so a reused handler never keeps parameters from an earlier
    	// function.
    	function = new RPCFunction(_functionName);
    	return (BodyTagSupport.EVAL_BODY_BUFFERED);
    }
    
    @SuppressWarnings("unused")
	public int doEndTag() throws JspException {
    	log.debug("Cerrando XTag:RPCFunction");
    	
        RPCCallTag rpcTag = null;
        try {
        	// getParent() returns only the immediately enclosing tag, so this tag must sit
        	// directly inside an RPCCall tag. A null parent or any other tag type, including a
        	// wrapper tag in between, ends in the same JspTagException.
        	rpcTag = (RPCCallTag)getParent();
        	if (rpcTag == null) 
        		throw new JspTagException("El tag 'function' debe ser hijo de un tag 'RPCCall', revisa el codigo JSP");
        }
        catch (ClassCastException ccEx) { throw new JspTagException("El tag 'function' debe ser hijo de un tag 'RPCCall', revisa el codigo JSP"); }
        
        // Añadir la función creada al RPCCall del tag RPCCall de nivel superior
        rpcTag.rpcCall.addFunction(function);
    	return EVAL_PAGE;
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    
    
    // [[[[[[[[[[[[[[[[ Setters/Getters  
    public void setName(final String x) { this._functionName = x; }
    public String getName() { return this._functionName; }    
    ////////////////////////////////////////////////////////////////////////////////////////
        
}
