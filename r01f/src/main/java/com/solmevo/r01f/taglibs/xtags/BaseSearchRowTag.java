/*
 * Collects the cells of one search row, or of the header row, and hands them to the enclosing
 * search tag when the tag closes. setHref creates the row data on first use, and the body runs in
 * between. doEndTag then either appends the row to the search's list of rows or stores it as the
 * single header, depending on the subclass.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.taglibs.xtags.objects.SearchRowData;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tag que genera una fila de titulos en un tag search
 */
public abstract class BaseSearchRowTag
    extends TagSupport {
  private static final Logger log = LoggerFactory.getLogger(BaseSearchRowTag.class);

  /** serialVersionUID */
  private static final long serialVersionUID = 4968327394406418777L;

/** Array de celdas que van en la fila */
SearchRowData rowData;

@Override
public void release() {
	super.release();
	rowData = null;	
}
public int doStartTag() {
	log.debug("Abriendo XTAG:SearchHeader/SearchRow");
	
	// The body is written straight to the page, so any nested tags run before doEndTag checks the
	// cells.
	return(EVAL_BODY_INCLUDE);
}
public int doEndTag()
		throws JspException {
	log.debug("Cerrando XTAG:SearchHeader/SearchRow");
	
	// A missing row, a null cell list or an empty cell list all fail the same way.
	if (rowData==null || rowData.cells==null || rowData.cells.size()==0) {
		throw new JspTagException("No se han definido celdas (tag 'searchCell') en el tag 'searchHeader/searchRow'. Revisa el codigo fuente");
	}
	try {
		SearchTag searchTag = (SearchTag)findAncestorWithClass(this, SearchTag.class);
		if (searchTag==null) throw new JspTagException("Un tag 'searchHeader/searchRow' debe ir dentro de un tag 'search'. Revisa el codigo fuente");
		
		// A subclass that is neither of these two stores nothing, but its row is still cleared
		// below.
		if (this instanceof SearchRowTag) {
			if (searchTag.rows==null) searchTag.rows = new ArrayList<SearchRowData>();
			searchTag.rows.add(rowData);
		}
		else if (this instanceof SearchHeaderTag) {
			// A second header inside the same search is rejected rather than replacing the first.
			if (searchTag.rowHeader!=null) throw new JspTagException("Un tag 'search' solo puede tener un tag 'searchHeader' con los titulos de cabecera");
			searchTag.rowHeader = rowData;
		}
		// The search holds the row now: the next use of this tag starts a new one
		rowData = null;
	}
	catch(ClassCastException ccstEx) {
		throw new JspTagException("Un tag 'searchHeader/searchRow' debe ir dentro de un tag 'search'. Revisa el codigo fuente");
	}
	catch(NullPointerException nullEx) {
		throw new JspTagException("Un tag 'searchHeader/searchRow' debe ir dentro de un tag 'search'. Revisa el codigo fuente");
	}
	return(EVAL_PAGE);	
}
/**
 * @return the href
 */
public String getHref() {
	if (rowData==null) return null;
	return rowData.href;
}
/**
 * @param x the href to set
 */
public void setHref(String x) {
	// The row data is created here if no earlier call created it.
	if (rowData==null) rowData = new SearchRowData();
	rowData.href = x;
}


}
