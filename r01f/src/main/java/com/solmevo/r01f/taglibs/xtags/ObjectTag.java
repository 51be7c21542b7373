package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.util.ResponseUtils;
import com.solmevo.r01f.taglibs.xtags.objects.XTag;
import com.solmevo.r01f.util.StringUtils;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.PageContext;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tag que crea los tags complejos del tipo objeto y, en el tag raiz, genera
 * las funciones JavaScript para obtener el XML y limpiar los controles
 * 
 */
public class ObjectTag
     extends BaseXTag {

    // [[[[[[[[[[[[[[[[ CONST 
 	private final static Logger log = LoggerFactory.getLogger(ObjectTag.class);
	////////////////////////////////////////////////////////////////////////////////////////
	
	private static final long serialVersionUID = -5606956769938139452L;

	
	// [[[[[[[[[[[[[[[[ Constructor 
    public ObjectTag() { _tagType = 10; }
    ////////////////////////////////////////////////////////////////////////////////////////
    
    
    // [[[[[[[[[[[[[[[[ JSP tag overwritten METHODS 
    @Override 
    public void release() {
    	super.release();
    }
    ////////////////////////////////////////////////////////////////////////////////////////
   
    
    // [[[[[[[[[[[[[[[[ JSP tag start/end METHODS 
    @Override
	public int doStartTag() 
    		throws JspException {
    	// Works like ObjectListTag, except that no enclosing object is required. An object opened
    	// with none current is the root, and the script is written when it closes.
    	log.debug("Abriendo XTAG:Object '" + _fullPathName + "'");
    	
		if (_generateJS) {
			XTag newXTag = new XTag(_xmlElemName,_fullPathName,10,_check,false,false);
			XTag parentXTag = (XTag)pageContext.getAttribute("com.solmevo.r01f.taglibs.xtags.XTAG_CURROBJECT",
															 PageContext.PAGE_SCOPE);
			// With no current XTag this is the root object. It is attached nowhere and becomes the
			// bottom of the chain.
			if (parentXTag != null) {
				parentXTag.addChildXTag(newXTag);				
			}						
			pageContext.setAttribute("com.solmevo.r01f.taglibs.xtags.XTAG_CURROBJECT",
								     newXTag,
								     PageContext.PAGE_SCOPE);			
		}
		if (_generateHTML) ResponseUtils.write(pageContext,"<div id=\"" + _fullPathName + "\">\r\n");
		
		return EVAL_BODY_BUFFERED;	// el contenido HTML del tag se bufferizará    	
    }

    /**
     * SKIP_BODY means the body is evaluated only once into the buffer.
     */
    @Override
	public int doAfterBody() {
		return SKIP_BODY;
	}

	@Override
	public int doEndTag() 
						 throws JspException {
    	log.debug("Cerrando XTAG:Object '" + _fullPathName + "'");
    	
    	// The body goes out before the closing div so its controls stay inside the div with this
    	// object's id.
    	try {
    		// Siempre que se haga una tag body directamente al output sin
    		// tocarlo siquiera es una movida porque se pueden colar entre los 
    		// XTags y provocar errores muy raros
    		bodyContent.writeOut(pageContext.getOut()); 
		} // try-catch	
		catch (IOException ioEx) {
			throw new JspTagException(ioEx.getMessage());
		}
		
		// si se generan controles en HTML cerrar el div
		if (_generateHTML) ResponseUtils.write(pageContext,"</div>\r\n");
				
		// si se generan scripts, crear las funciones get XML y clear en base a lo
		// contenido dentro del tag y cerrar los scripts
		if (_generateJS) {
			// If no XTag is current, currXTag is null and the NullPointerException below becomes a
			// JspTagException.
			XTag currXTag = (XTag)pageContext.getAttribute("com.solmevo.r01f.taglibs.xtags.XTAG_CURROBJECT",
														   PageContext.PAGE_SCOPE);
	    	// Only the root emits the script, and only at its end, once every nested tag has
	    	// attached its children to the tree. A child just pops back to its parent. The root
	    	// removes the attribute, so a later root object on the same page starts a new tree.
	    	try {
				// Si es el tag raiz puede incluir las funciones get XML y clear
				// si no es el raiz simplemente cerrar el tag actual
				if (currXTag.parentXTag == null) {
					StringBuffer sb = new StringBuffer();
					// For _xmlElemName "cliente" and _name "form1" this writes getClienteXML(),
					// returning getCliente(gE('form1')), and clearClienteControls(), calling
					// clearCliente(gE('form1')): the root div's id.
					String capName = StringUtils.capitalizeFirstLetter(_xmlElemName);
					// Scripts
					sb.append("<script language='JavaScript'>\r\n");
					sb.append(currXTag.getJavaScript());
					sb.append("\r\n");
					sb.append("function get" + capName + "XML() {\r\n"); 
					sb.append("\treturn get" + capName + "(gE('" + _fullPathName + "'));\r\n");
					sb.append("}\r\n");
					sb.append("function clear" + capName + "Controls() {\r\n");
					sb.append("\tclear" + capName + "(gE('" + _fullPathName + "'));\r\n");
					sb.append("}\r\n");
					sb.append("</script>\r\n");
					log.debug(sb.toString());
							
					//Escribir el código JavaScript generado en la respuesta HTTP
					ResponseUtils.write(pageContext,sb.toString());
					
					//Eliminar el atributo de máximo nivel
					pageContext.removeAttribute("com.solmevo.r01f.taglibs.xtags.XTAG_CURROBJECT",
												PageContext.PAGE_SCOPE);
				}
				else { // is a child Xtag
					//Volver a colocar el objeto XTag padre del actual
					pageContext.setAttribute("com.solmevo.r01f.taglibs.xtags.XTAG_CURROBJECT",
												   currXTag.parentXTag,
												   PageContext.PAGE_SCOPE);					
				}
	    	} catch (NullPointerException nullEx) {
	    		throw new JspTagException("Error al cerrar el tag ObjectTag, comprueba el codigo fuente: " +  nullEx.getMessage());
	    	} catch (ClassCastException ccstEx) {
	    	throw new JspTagException("Error al cerrar el tag ObjectTag, comprueba el codigo fuente: " +  ccstEx.getMessage());
	    	}
	    } // if
		return EVAL_PAGE; // continua evaluando el resto de la JSP
	}
   ////////////////////////////////////////////////////////////////////////////////////////
}
