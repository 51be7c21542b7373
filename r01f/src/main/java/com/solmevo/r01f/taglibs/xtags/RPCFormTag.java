/*
 * Writes the HTML form used to send RPC calls, then the script that fires the call. doStartTag
 * emits the whole form, closing tag included: empty xmlRPC and xmlRPCProtocolData hidden fields,
 * an optional thread field, the RPCToken field and an optional zero-size iframe. doEndTag reads
 * the RPCCall and protocol data that an RPCCall tag left in page scope. It then writes JavaScript
 * that creates an RPCForm object, adds the protocol data and sends the call.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.rpcdispatcher.RPCCall;
import com.solmevo.r01f.rpcdispatcher.RPCContext;
import com.solmevo.r01f.rpcdispatcher.RPCTokenManager;
import com.solmevo.r01f.taglibs.util.ResponseUtils;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.util.XMap;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tag que genera el formulario con el que se hacen las llamadas RPC
 */
public class RPCFormTag
	 extends TagSupport {

	// [[[[[[[[[[[[[[[[ CONST 
    private final static Logger log = LoggerFactory.getLogger(RPCFormTag.class);
    ////////////////////////////////////////////////////////////////////////////////////////
    
	private static final long serialVersionUID = 964025061052140239L;

    
    // [[[[[[[[[[[[[[[[ DATA 
    // atributos
    private String _name = "RPCForm";
    private String _action = "";    
	private String _tokenValue;
	private String _threadName;	
    private String _hiddenIFrameName;
    ////////////////////////////////////////////////////////////////////////////////////////

    
    // [[[[[[[[[[[[[[[[ JSP tag METHODS
    @Override
    public void release() {
        super.release();
        _name = "RPCForm";
        _action = "";
        _tokenValue = null;
        _threadName = null;
        _hiddenIFrameName = null;
    }                
    ////////////////////////////////////////////////////////////////////////////////////////
    
    
    // [[[[[[[[[[[[[[[[ JSP tag start/end METHODS 
    public int doStartTag() throws JspException {
        log.debug("Abriendo XTag:RPCForm");
        ResponseUtils.write(pageContext,_composeRPCFormTag());
        // EVAL_BODY_INCLUDE passes the body straight to the page without buffering; since the form
        // was already closed above, body output lands after the closing form tag.
        return (EVAL_BODY_INCLUDE);
    }
    
    private String _composeRPCFormTag() {
        // Only an initial capacity; the buffer grows as the markup is appended.
        StringBuffer sb = new StringBuffer(256 - 25);
        
        // El formulario		
        sb.append("<form name='")
        .append(_name)
        .append("' action='")
        .append(_action)
        .append("' method='post'>\r\n");

        // Los campos ocultos por los que se pasaran los datos al DispatcherXMLRPC
        sb.append("\t<input type='hidden' name='")
        .append("xmlRPC")
        .append("' value=''/>\r\n");			
    
        sb.append("\t<input type='hidden' name='")
        .append("xmlRPCProtocolData")
        .append("' value=''/>\r\n");			
		
        // Thread
        if (_threadName != null && _threadName.length() > 0) {
			// The thread attribute wins when it is non-empty. Otherwise the value comes from the
			// RPCContext stored in the request under the dispatcher CONTEXT key. If that is
			// missing or has no non-empty threadName, no thread field is written.
			sb.append("\t<input type='hidden' name='")
			  .append("thread")
			  .append("' value='")
			  .append(_threadName)
			  .append("'/>\r\n");
        } 
		else {
			RPCContext context = (RPCContext)pageContext.getRequest().getAttribute("com.solmevo.r01f.rpcdispatcher.CONTEXT");
			if ((context != null) && (context.threadName != null) && (context.threadName.length() > 0)) {
				sb.append("\t<input type='hidden' name='")
				  .append("thread")
				  .append("' value='")
				  .append(context.threadName)
				  .append("'/>\r\n");				
			}
        }
        		
		/* RPC Token  */
		String currTokenValue = _tokenValue;
		// An explicit tokenValue attribute is used as given; otherwise the token comes from
		// RPCTokenManager for the current request, which must be an HttpServletRequest for the
		// cast to succeed.
		if (currTokenValue == null)
            currTokenValue = RPCTokenManager.getToken((HttpServletRequest)pageContext.getRequest());
		sb.append("\t<input type='hidden' name='")
		  .append("RPCToken")
		  .append("' value='")
		  .append(currTokenValue)
		  .append("'/>\r\n");
      
		// El IFrame donde recibir las respuestas
		if (_hiddenIFrameName != null) {
			// Only a null name skips the iframe; an empty string still writes one with an empty
			// name.
			sb.append("\t<iframe name='")
			  .append(_hiddenIFrameName)
			  .append("' width='0' height='0'></iframe>\r\n");   
		}
		
		sb.append("</form>\r\n");
    
        return sb.toString();
    }
    
    public int doEndTag() throws JspException {
        log.debug("Cerrando XTag:RPCForm");
        
        // Escribir el Javascript necesario para hacer la llamada XML-RPC
        StringBuffer sb = new StringBuffer(256 - 173); // 83
        // Both lookups search page scope only, so they find values only if an RPCCall tag on this
        // page has already ended; with no call the script just creates the RPCForm object.
        RPCCall rpcCall = (RPCCall)pageContext.getAttribute("com.solmevo.r01f.taglibs.xtags.RPCCALL");
        XMap rpcCallProtocolData = (XMap)pageContext.getAttribute("com.solmevo.r01f.taglibs.xtags.RPCCALL_PROTOCOLDATA");
        
        // Inicio scripts
        sb.append("<script language='JavaScript'>\r\n");
        
        // Crear objeto RPCForm
        sb.append("\tvar ")
        .append("o")
        .append(StringUtils.capitalizeFirstLetter(_name))
        .append(" = new RPCForm('")
        .append(_name)
        .append("');\r\n");
        
        // Protocol data and the send statement are written only when there is a call, so stray
        // protocol data alone produces no script.
        if (rpcCall != null) {
            // .addProtocolData()
            if (rpcCallProtocolData != null) {
				// Each entry becomes one addProtocolData('key','value') statement; keys and values
				// are cast to String, so a non-String entry throws ClassCastException here.
				Iterator it = rpcCallProtocolData.entrySet().iterator();
				while(it.hasNext()) {
					Map.Entry me = (Map.Entry)it.next();
					// The script variable is "o" plus the form name with its first letter
					// capitalised, e.g. name "miForm" gives oMiForm. The sendRPCCall statement
					// after the call's own script passes "rpcCall" plus the capitalised module,
					// e.g. module "clientes" gives rpcCallClientes.
					sb.append("\t")
					.append("o")
					.append(StringUtils.capitalizeFirstLetter(_name))
					.append(".addProtocolData('")
					.append((String)me.getKey())
					.append("','")
					.append((String)me.getValue())
					.append("');\r\n");
                }
            }
            
			// Crear el objeto Javascript que contiene la llamada al XMLRPC
            sb.append(rpcCall.getJavaScript());
            
            // .sendRPCCall()
            sb.append("\t")
			  .append("o")
			  .append(StringUtils.capitalizeFirstLetter(_name))
			  .append(".sendRPCCall(")
			  .append("rpcCall")
			  .append(StringUtils.capitalizeFirstLetter(rpcCall.getModule()))
			  .append(");\r\n");
        }
        sb.append("</script>\r\n");
        
        ResponseUtils.write(pageContext,sb.toString());
        return (EVAL_PAGE);
    }    
    ////////////////////////////////////////////////////////////////////////////////////////
    
    
        
    // [[[[[[[[[[[[[[[[ Setters/Getters  
    public String getName() { return _name; }
    public void setName(final String x) { this._name = x; }
    
    public String getAction() { return _action; }
    public void setAction(final  String x) {this._action = x; }

    public String getHiddenIFrameName() { return _hiddenIFrameName; }
    public void setHiddenIFrameName(final String x) {this._hiddenIFrameName = x; }
    
    public String getTokenValue() { return (_tokenValue); }
    public void setTokenValue(final String x) {this._tokenValue = x; }
    
    public String getThread() { return _threadName; }
    public void setThread(final String x) { _threadName = x; }         
    ////////////////////////////////////////////////////////////////////////////////////////
    
}
