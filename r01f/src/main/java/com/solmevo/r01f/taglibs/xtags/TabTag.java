/*
 * Collects one tab of a tab group. The tag buffers its body, and doAfterBody packs that HTML with
 * a name and menu text into a TabData. It appends that TabData to the list of the nearest
 * enclosing TabsTag, which renders all tabs when it closes, so the body is never written to the
 * page directly.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.xtags.objects.TabData;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.tagext.BodyTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TabTag
    extends BodyTagSupport {
    private static final Logger log = LoggerFactory.getLogger(TabTag.class);
	private static final long serialVersionUID = 4172078875829634987L;
	//------------------------------------------------------------------------------------------------------------------
	// VARIABLES DE INSTANCIA
	//------------------------------------------------------------------------------------------------------------------
    private String _name;
    private String _menuText;
    
	@Override
	public void release() {
		super.release();
		this._name = null;
		this._menuText = null;
	}
    
    public int doStartTag() {
    	log.debug("Abriendo XTag:Tab");
    	// Buffering keeps the tab's HTML out of the page so that the parent can place it inside
    	// its table.
    	return BodyTagSupport.EVAL_BODY_BUFFERED;
    }

    public int doAfterBody()
    		 throws JspException {
    	TabData tabData = new TabData();
    	tabData.name = this._name;
    	tabData.menuText = this._menuText;
    	tabData.tabHtml = getBodyContent().getString();    	

    	try {
    		TabsTag parentTabs = (TabsTag) findAncestorWithClass(this,TabsTag.class);
    		// A tab with no enclosing TabsTag is rejected, with the same message used by both
    		// catch blocks below.
    		if (parentTabs == null){
    			throw new JspTagException("Un tag 'tab' debe ir dentro de un tag 'tabs'. Revisa el codigo fuente");
    		}
    		if (tabData.name == null){
    			// An unnamed tab takes its position in the parent list: the third tab added
    			// without a name gets "2", which then feeds the parent's element ids.
    			tabData.name = Integer.toString(parentTabs.tabs.size());
    		}
    		if (tabData.menuText == null){
    			tabData.menuText = "-menuText no definido-";
    		}
    		parentTabs.tabs.add(tabData);
    	} catch (ClassCastException ccstEx) {
    		throw new JspTagException("Un tag 'tab' debe ir dentro de un tag 'tabs'. Revisa el codigo fuente");
    	} catch (NullPointerException nullEx) {
    		throw new JspTagException("Un tag 'tab' debe ir dentro de un tag 'tabs'. Revisa el codigo fuente");
    	}
    	// The body is evaluated only once, so each tab is added exactly once.
    	return SKIP_BODY;
    }
        
    public int doEndTag() {
    	log.debug("Cerrando XTag:Tab");

    	return EVAL_PAGE;
    }

    //------------------------------------------------------------------------------------------------------------------
    // GETTERS/SETTERS
    //------------------------------------------------------------------------------------------------------------------
    public String getName () { return this._name; }
    public void setName (String x) { this._name = x; }
    
    public String getMenuText () { return this._menuText; }
    public void setMenuText (String x) { this._menuText = x; }

}
