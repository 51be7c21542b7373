/*
 * Collects the attributes of one result-table cell and, when the tag closes, appends them to the
 * row data of the nearest enclosing BaseSearchRowTag. The JSP container calls each attribute
 * setter before doStartTag, and each setter creates the SearchCellData on first use and stores its
 * value. doEndTag then fills a missing href from the row, adds the cell to the row's cell list and
 * drops its own reference. The getters read the pending cell and fall back to defaults when none
 * exists.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.taglibs.xtags.objects.SearchCellData;
import com.solmevo.r01f.taglibs.xtags.objects.SearchRowData;

import java.util.ArrayList;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.tagext.Tag;
import jakarta.servlet.jsp.tagext.TagSupport;

public class SearchCellTag 
     extends TagSupport {
	 /////////////////////////////////////////////////////////////////////////////////////////
	 //  ATRIBUTOS
	 /////////////////////////////////////////////////////////////////////////////////////////
	 private static final long serialVersionUID = 1L;
	 /**
	  * Cell being built for the current use of the tag. It is null until a setter or doEndTag
	  * creates it, and null again once it has been handed to the row.
	  */
	 SearchCellData		cellData;
	 /////////////////////////////////////////////////////////////////////////////////////////
	 //  JSPTag
	 /////////////////////////////////////////////////////////////////////////////////////////
	 @Override
	 public void release(){
		 super.release();
		 cellData = null;
	 }
	 @Override
	 public int doStartTag() {
		R01FLog.to("r01f.xTags").info("Abriendo XTAG:SearchCell");
		return Tag.EVAL_BODY_INCLUDE;
	 }

	@Override
	@SuppressWarnings("unchecked")
	public int doEndTag() throws JspException {
		R01FLog.to("r01f.xTags").info("Cerrando XTAG:SearchCell");
		
		try {
			// The row tag must already be open around this one. Its rowData and cell list are
			// created here if no earlier cell did so, so the first cell of a row starts the list.
			BaseSearchRowTag rowTag = (BaseSearchRowTag)BaseSearchRowTag.findAncestorWithClass(this, BaseSearchRowTag.class);
			if (rowTag == null) throw new JspTagException("Un tag 'searchCell' debe ir dentro de un tag 'searchRow' o 'searchHeader'. Revisa el codigo fuente");
			if (rowTag.rowData == null) rowTag.rowData = new SearchRowData();
			
			// Si no tiene definido un href, coge el del row
			if (cellData == null) cellData = new SearchCellData();
			// Takes the row's href as it stands when this cell closes, so a cell with no href of
			// its own links the same way as its row.
			if (cellData.href == null) cellData.href = rowTag.rowData.href;
			
			
			// Añadir el 'SearchCell'	
			if (rowTag.rowData.cells == null) rowTag.rowData.cells = new ArrayList<SearchCellData>();
			// Cells are appended in the order they close, which keeps the order in which they
			// appear in the page.
			rowTag.rowData.cells.add(cellData);	
			// The row holds the cell now: the next use of this tag starts a new one
			cellData = null;
			
		} catch (ClassCastException ccstEx) {
				throw new JspTagException("Un tag 'searchCell' debe ir dentro de un tag 'searchRow'. Revisa el codigo fuente");
		} catch (NullPointerException nullEx) {
			// Any NullPointerException raised above is reported with this same message.
			throw new JspTagException("Un tag 'searchCell' debe ir dentro de un tag 'searchRow'. Revisa el codigo fuente");
		}		  
		return Tag.EVAL_PAGE;
	}	
	/////////////////////////////////////////////////////////////////////////////////////////
	//  PROPERTY GET/SET
	/////////////////////////////////////////////////////////////////////////////////////////
	public String getSrc(){
		if (cellData == null) return null;
		return cellData.src;
		}
	public void setSrc(String x){
		if (cellData == null) cellData = new SearchCellData();
		cellData.src = x;
		}
	
	public String getHref(){
		if (cellData == null) return null;
		return cellData.href;
		}
	public void setHref(String x){
		if (cellData == null) cellData = new SearchCellData();
		cellData.href = x;
		}
	
	public String getHeader(){
		if (cellData == null) return null;
		return cellData.header;
		}
	public void setHeader(String x){
		if (cellData == null) cellData = new SearchCellData();
		cellData.header = x;
		}
	
	public String getHeaderStyle(){
		if (cellData == null) return null;
		return cellData.headerStyle;
		}
	public void setHeaderStyle(String x){
		if (cellData == null) cellData = new SearchCellData();
		cellData.headerStyle = x;
		}

	public String getHeaderStyleClass(){
		if (cellData == null) return null;
		return cellData.headerStyleClass;
		}
	public void setHeaderStyleClass(String x){
		if (cellData == null) cellData = new SearchCellData();
		cellData.headerStyleClass = x;
		}

	/**
	 * Unlike the other text getters, style and style class report an empty string rather than null
	 * when no cell exists yet.
	 */
	public String getStyle(){
		if (cellData == null) return "";
		return cellData.style;
		}
	public void setStyle(String x){
		if (cellData == null) cellData = new SearchCellData();
		cellData.style = x;
		}

	public String getStyleClass(){
		if (cellData == null) return "";
		return cellData.styleClass;
		}
	public void setStyleClass(String x){
		if (cellData == null) cellData = new SearchCellData();
		cellData.styleClass = x;
		}

	public String getWidth(){
		// Width defaults to "100%" both when no cell exists and when the cell has no width set.
		if (cellData == null) return "100%";
		if (cellData.width == null) return "100%";	// por defecto que ocupe todo el ancho
		return cellData.width;
		}
	public void setWidth(String x){
		if (cellData == null) cellData = new SearchCellData();
		cellData.width = x;
		}

	public int getColspan(){
		// With no cell yet a colspan of 1 is reported; otherwise the stored value is returned
		// unchanged.
		if (cellData == null) return 1;
		return cellData.colspan;
		}
	public void setColspan(int x){
		if (cellData == null) cellData = new SearchCellData();
		cellData.colspan = x;
		}
}
