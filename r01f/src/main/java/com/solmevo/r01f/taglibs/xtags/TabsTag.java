/*
 * Renders a group of tabs collected from nested TabTag children as an HTML table, followed by a
 * script that builds a Tabs object. doStartTag creates the list the children append to. doEndTag
 * writes the table, with menu and content cells ordered by menuPosition, then the script, and then
 * drops the list. Menu links, content rows and script arguments derive their ids from the same
 * group and tab names, so the script and the markup refer to the same elements.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.util.ResponseUtils;
import com.solmevo.r01f.taglibs.xtags.objects.TabData;
import com.solmevo.r01f.util.StringUtils;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TabsTag
    extends TagSupport {
    private static final Logger log = LoggerFactory.getLogger(TabsTag.class);
	//------------------------------------------------------------------------------------------------------------------
	// VARIABLES DE INSTANCIA
	//------------------------------------------------------------------------------------------------------------------
	private static final long serialVersionUID = -2766430330716694537L;
	/**
	 * The group name is used in every generated id and in the script variable name. release()
	 * restores this default.
	 */
	private String _name = "r01Tabs";
	private String _menuPosition = "Left";
    //------------------------------------------------------------------------------------------------------------------
    // VARIABLES PARA USAR DENTRO DE OTROS TAGS
    //------------------------------------------------------------------------------------------------------------------
	List tabs;
	
	@Override
	public void release() {
		super.release();
		this._name = "r01Tabs";
		this._menuPosition = "Left";
		this.tabs = null;
	}
	//------------------------------------------------------------------------------------------------------------------
	// SOBRE-CARGAR METODOS DE LA CLASE BASE
	//------------------------------------------------------------------------------------------------------------------
    public int doStartTag() {
    	log.debug("Abriendo XTag:Tabs");
    	// A fresh list for each use keeps tabs from an earlier rendering out. TabTag relies on it
    	// being non-null while the body runs.
    	this.tabs = new ArrayList();
    	// EVAL_BODY_INCLUDE passes body output straight through, so any text outside tab tags
    	// appears before the table, while TabTag bodies are buffered and placed by this tag.
    	return TagSupport.EVAL_BODY_INCLUDE;
    }
    public int doEndTag() throws JspException {
    	log.debug("Cerrando XTag:Tabs");
		
		ResponseUtils.write(this.pageContext,this._composeHtml());

		// The list exists only between doStartTag and doEndTag.
		this.tabs = null; // liberar la memoria; no seguir usando la lista de tabs
		
        return EVAL_PAGE;
    }
    //------------------------------------------------------------------------------------------------------------------
    // UTILIDADES
    //------------------------------------------------------------------------------------------------------------------
    private String _composeHtml() {
    	StringBuffer sb = new StringBuffer();
    	sb.append( "<div id='tabs" + StringUtils.capitalizeFirstLetter(this._name) + "'>\r\n" );
    	sb.append( "<table align='center' width='100%'>\r\n" );
    	
    	// [1] - La posicion del menu    	
    	if (this._menuPosition.equalsIgnoreCase("Left")){
    		sb.append( "\t<tr valign='top'>\r\n" );
    		sb.append(_composeMenuHtml());
    		sb.append(_composeTabsHtml());
    		sb.append( "\t</tr>\r\n" );
    		
    	} else if (this._menuPosition.equalsIgnoreCase("Right")){
    		sb.append( "\t<tr valign='top'>\r\n" );
    		sb.append(_composeTabsHtml());
    		sb.append(_composeMenuHtml());
    		sb.append( "\t</tr>\r\n" );
    		
    	} else if (this._menuPosition.equalsIgnoreCase("Top")){
    		sb.append( "\t<tr valign='top'>\r\n" );
    		sb.append(_composeMenuHtml());
    		sb.append( "\t</tr>\r\n" );
 
    		sb.append( "\t<tr valign='top'>\r\n" );
    		sb.append(_composeTabsHtml());
     		sb.append( "\t</tr>\r\n" );
    		
    	} else if (this._menuPosition.equalsIgnoreCase("Bottom")){
    		sb.append( "\t<tr valign='top'>\r\n" );
    		sb.append(_composeTabsHtml());
     		sb.append( "\t</tr>\r\n" );    	
    		
    		sb.append( "\t<tr valign='top'>\r\n" );           		
     		sb.append(_composeMenuHtml());
    		sb.append( "\t</tr>\r\n" );
    	}
    	sb.append( "\t</table>\r\n" );
    	sb.append( "</div>\r\n");
    	
    	// [2] - El javascript
    	sb.append(_composeJavaScript());
    	
    	return sb.toString();
    }
    private String _composeMenuHtml() {
    	StringBuffer sb = new StringBuffer();
    	String menuWidth = "10%";
    	// Beside the content the menu cell takes 10% of the width; above or below it spans the
    	// full row.
    	if (this._menuPosition.equalsIgnoreCase("Top") || this._menuPosition.equalsIgnoreCase("Bottom")){ menuWidth = "100%"; }
		sb.append( "<td width='" + menuWidth + "'>\r\n" );
		sb.append( "\t<table width='100px' class='r01TabsMenuBox'>\r\n" );
		Iterator it = this.tabs.iterator();
		while (it.hasNext()){
			TabData currTabData = (TabData)it.next();
			
			// With group "r01Tabs" and tab "0", the id is "menu" followed by both names after
			// capitalizeFirstLetter. The onClick passes the same transformed tab name to selectTab
			// on the oTabs variable built in _composeJavaScript.
			String tabMenuId = "menu" + StringUtils.capitalizeFirstLetter(this._name)     						// el nombre del grupo de pestañas
							   + StringUtils.capitalizeFirstLetter(currTabData.name);   						// el nombre del menu     						
			
			sb.append("\t\t<tr align='left' ><td><a id='" + tabMenuId + "'" 				
												+" class='r01TabsMenuOptHigh'"
												+" href='#' onClick='oTabs" + StringUtils.capitalizeFirstLetter(this._name) + ".selectTab(\""
																			+ StringUtils.capitalizeFirstLetter(currTabData.name) + "\")'>"
										 + currTabData.menuText + "</a></td></tr>\r\n");
		}
		sb.append( "\t</table>\r\n" );    		
		sb.append( "</td>\r\n" );    		
    	return sb.toString();
    }
    private String _composeTabsHtml() {
    	StringBuffer sb = new StringBuffer();
		sb.append( "<td width='100%'>\r\n" );
		sb.append( "\t<table width='100%'>\r\n" );

		Iterator it = this.tabs.iterator(); 
		while (it.hasNext()){
			TabData currTabData = (TabData)it.next();
			
			// Row ids follow the menu id pattern with a "tab" prefix, which pairs each content row
			// with its menu link.
			String tabRowId = "tab" + StringUtils.capitalizeFirstLetter(this._name) 							// el nombre del grupo de pestañas
							  + StringUtils.capitalizeFirstLetter(currTabData.name);

			// Each tab's buffered body HTML is inserted unchanged into its own row.
			sb.append("\t\t<tr id='" + tabRowId + "'><td>" + currTabData.tabHtml + "</td></tr>\r\n");
		}
		sb.append( "\t</table>\r\n" );    		
		sb.append( "</td>\r\n" );    		
    	return sb.toString();
    }
    private String _composeJavaScript() {
    	// [1] - poner un 'new Tabs(...'
    	StringBuffer paramsSb = new StringBuffer();
    	// The arguments are the group name followed by every tab name in list order.
    	paramsSb.append("'" + StringUtils.capitalizeFirstLetter(this._name) + "'");
    	paramsSb.append(",");
    	Iterator it = this.tabs.iterator();
    	while (it.hasNext()){
			TabData currTabData = (TabData)it.next();
			
    		paramsSb.append("'" + StringUtils.capitalizeFirstLetter(currTabData.name) + "'");
    		// A comma is added only when another tab name follows.
    		if (it.hasNext()){ paramsSb.append(","); }
    	}    	
    	StringBuffer sb = new StringBuffer();
    	sb.append("<script>\r\n");
    	String objName = "oTabs" + StringUtils.capitalizeFirstLetter(this._name);
    	sb.append("\tvar " + objName + " = new Tabs(" + (paramsSb.toString()) + ");\r\n");
    	
    	// añadir codigo para seleccionar la primera opcion
    	if (this.tabs.size() > 0){
    		sb.append("\t" + objName + ".selectTab('" + StringUtils.capitalizeFirstLetter(((TabData)this.tabs.get(0)).name) + "');\r\n");
    	}
    	
    	sb.append("</script>\r\n");    	
    	return sb.toString();
    }
    //------------------------------------------------------------------------------------------------------------------
    // GETTERS
    //------------------------------------------------------------------------------------------------------------------
    public String getName () { return this._name; }
    public void setName (String x) { this._name = x; }
    
    /** @return Left, Right, Top o Bottom */
    public String getMenuPosition () { return this._menuPosition; }
    public void setMenuPosition (String x) { 
    	// Null, or any value other than Top, Bottom, Left or Right in any case, becomes Left, so
    	// _composeHtml always matches one branch. An accepted value keeps its case, which works
    	// because every comparison ignores case.
    	if (x == null){ 
    		this._menuPosition = "Left";
			
    	}else if (!x.equalsIgnoreCase("Top") && !x.equalsIgnoreCase("Bottom")        // posiciones de la barra del menu 
    			 && !x.equalsIgnoreCase("Left") && !x.equalsIgnoreCase("Right") ){
    		this._menuPosition = "Left"; // valor por defecto
    		
    	}else{
    		this._menuPosition = x; 
    	}
    }
}
