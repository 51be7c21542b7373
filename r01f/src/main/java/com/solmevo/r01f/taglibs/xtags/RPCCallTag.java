/*
 * Collects one RPC call from nested JSP tags. doStartTag creates an RPCCall for the module
 * attribute. Child function tags then add RPCFunction objects to rpcCall, and child protocolData
 * tags fill protocolData; both reach these fields directly through getParent(). doEndTag publishes
 * the call and any protocol data as page attributes, where the RPC form tag's end tag reads them
 * to write its script, so this tag must close before that one does.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.rpcdispatcher.RPCCall;
import com.solmevo.r01f.util.XMap;

import jakarta.servlet.jsp.tagext.BodyTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tag que crea el elemento rpcCall en XML-RPC 
 * 
 */
public class RPCCallTag
	 extends BodyTagSupport {

    // [[[[[[[[[[[[[[[[ CONST 
private final static Logger log = LoggerFactory.getLogger(RPCCallTag.class);
////////////////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 249628585401485333L;

	// [[[[[[[[[[[[[[[[ DATA 
	// atributos
	private String _moduleName = "";

	// elementos XML
    RPCCall rpcCall;
    /**
     * Stays null until the first child protocolData tag creates it, so a call with no protocol
     * data publishes no attribute for it.
     */
    XMap protocolData;
    ////////////////////////////////////////////////////////////////////////////////////////    
    
    
    // [[[[[[[[[[[[[[[[ JSP tag overwritten method METHODS 
    @Override 
    public void release() {
    	super.release();
    	_moduleName = "";
    	rpcCall = null;
    	protocolData = null;
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    
    
    // [[[[[[[[[[[[[[[[ JSP tag start/end METHODS 
    public int doStartTag() {
    	log.debug("Abriendo XTag:RPCCall");
    	
    	rpcCall = new RPCCall();
    	rpcCall.setModule(_moduleName);
    	// Cleared at each start so protocol data from an earlier use of this handler can't carry
    	// over into a new call.
    	protocolData = null;
    	return EVAL_BODY_BUFFERED;
    }

    public int doEndTag() {
    	log.debug("Cerrando XTag:RPCCall");
    	log.debug("Llamada RPC generada por XTags: \r\n" + rpcCall.toXML());
    	
    	// The two-argument setAttribute stores in page scope, which is where the form tag's end
    	// tag looks for these keys.
    	if (rpcCall != null) pageContext.setAttribute("com.solmevo.r01f.taglibs.xtags.RPCCALL",rpcCall);
    	if (protocolData != null) pageContext.setAttribute("com.solmevo.r01f.taglibs.xtags.RPCCALL_PROTOCOLDATA",protocolData);
    	return EVAL_PAGE;
    }
    ////////////////////////////////////////////////////////////////////////////////////////
    
    
   // [[[[[[[[[[[[[[[[ Setters/Getters  
    public void setModule(String x) { _moduleName = x; } 
   public String getModule() { return _moduleName; }
   ////////////////////////////////////////////////////////////////////////////////////////
   
}
