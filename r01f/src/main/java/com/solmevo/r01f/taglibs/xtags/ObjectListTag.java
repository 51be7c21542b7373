package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.util.ResponseUtils;
import com.solmevo.r01f.taglibs.xtags.objects.XTag;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.PageContext;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tag que crea los tag complejos del tipo lista (array) y genera el codigo 
 * JavaScript necesario para establecer y obtener los datos. Este tag SOLO
 *  se puede incluir dentro de los tags 'Object'
 * 
 */
public class ObjectListTag
     extends BaseXTag {

    // [[[[[[[[[[[[[[[[ CONST 
 	private final static Logger log = LoggerFactory.getLogger(ObjectListTag.class);
	////////////////////////////////////////////////////////////////////////////////////////
	
	private static final long serialVersionUID = 8852634239759253362L;

	 
    // [[[[[[[[[[[[[[[[ Constructor 
    public ObjectListTag() { _tagType = 11; }
    ////////////////////////////////////////////////////////////////////////////////////////
    
    
    // [[[[[[[[[[[[[[[[ JSP tag overwritten method METHODS 
    @Override 
    public void release() {
    	super.release();  	
    }    
    ////////////////////////////////////////////////////////////////////////////////////////
   
       
    // [[[[[[[[[[[[[[[[ JSP tag start/end METHODS 
 
    /**
     * Crea un tag 'array' que es hijo del tag 'obj' actual
     */
    @Override
    public int doStartTag() 
    		throws JspException {    	
    	// Pushes a new list XTag under the current object XTag and makes it current, so tags
    	// nested inside attach to the list. doEndTag pops it again. With JS generation off, only
    	// the wrapper div is written.
    	log.debug("Abriendo XTAG:ObjectList '" + _fullPathName + "'");
    	
		if (_generateJS) {
			// Obtiene el tag 'object' actual		
			XTag newXTag = new XTag(_xmlElemName,_fullPathName,11,_check,false,false);
			// The page-scope attribute holds the innermost open XTag. Each XTag's parentXTag link
			// leads back to the enclosing ones, so the chain works as a stack.
			XTag parentXTag = (XTag)pageContext.getAttribute("com.solmevo.r01f.taglibs.xtags.XTAG_CURROBJECT",
															 PageContext.PAGE_SCOPE);		
			// Unlike ObjectTag, this tag never writes the script itself, so an enclosing object
			// tag must already be open.
			if (parentXTag == null) throw new JspTagException("Un tag ObjectList debe ser hijo de un ObjectTag");
			
			// Si por error se llama al tag fuera del el padre 'object', se evita convertir a null el
			// atributo del objeto actual
			if (parentXTag != null) {
				parentXTag.addChildXTag(newXTag);				
			}						
			// The list becomes current only after it is attached to its parent. doEndTag restores
			// whatever parentXTag the list then holds.
			pageContext.setAttribute("com.solmevo.r01f.taglibs.xtags.XTAG_CURROBJECT",newXTag,
									 PageContext.PAGE_SCOPE);			
		}
		
		// si se generan controles en HTML crear un div con el nombre
		if (_generateHTML) ResponseUtils.write(pageContext,"<div id=\"" + _fullPathName + "\">");
		
		// The body is buffered, and doEndTag writes it out before the closing div.
		return EVAL_BODY_BUFFERED;	// el contenido HTML del tag se bufferizará    	
    }

    @Override
	public int doEndTag() 
						throws JspException {
    	log.debug("Cerrando XTAG:ObjectList'" + _fullPathName + "'");
    	
    	try {
    		// Siempre que se haga una tag body directamente al output sin
    		// tocarlo siquiera es una movida porque se pueden colar entre los 
    		// XTags y provocar errores muy raros
    		bodyContent.writeOut(pageContext.getOut());
			// Pops back to the parent object. If no XTag is current, the NullPointerException is
			// rethrown below as a JspTagException.
			if (_generateJS) {
				// Obtener el tag del tag array actual,cerrarlo y colocar el tag 'object' padre en el mismo
				// nivel del contexto
				XTag currXTag = (XTag)pageContext.getAttribute("com.solmevo.r01f.taglibs.xtags.XTAG_CURROBJECT",
															   PageContext.PAGE_SCOPE);		
				pageContext.setAttribute("com.solmevo.r01f.taglibs.xtags.XTAG_CURROBJECT",
									     currXTag.parentXTag,
									     PageContext.PAGE_SCOPE);
			}		
		} // try-catch	
		catch (IOException ioEx) {
			throw new JspTagException(ioEx.getMessage());
		}
		catch (NullPointerException nullEx) {
			throw new JspTagException("Error al cerrar el tag ObjectListTag, comprueba el codigo fuente: " +  nullEx.getMessage());
		}
		catch (ClassCastException ccstEx) {
	    	throw new JspTagException("Error al cerrar el tag ObjectListTag, comprueba el codigo fuente: " +  ccstEx.getMessage());
		}		    	
		
		// si se generan controles en HTML cerrar el div
		if (_generateHTML) ResponseUtils.write(pageContext,"</div>");
			
		return EVAL_PAGE; // continua evaluando el resto de la JSP
	}
    ////////////////////////////////////////////////////////////////////////////////////////
}
