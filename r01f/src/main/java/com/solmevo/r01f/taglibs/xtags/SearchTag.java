/*
 * Renders a paged search result as an HTML table from a Search object plus row and cell
 * definitions held in the package-visible rows and rowHeader fields. doStartTag clears the row
 * data and the body runs. doEndTag then checks that at least one row exists and writes the output
 * of _composeHTML to the page. _composeHTML emits a script that creates the client-side navigation
 * object, then the optional header block. When results exist it adds a navigation bar, the result
 * rows and a second navigation bar. The navigation links call methods on the script variable, so
 * both places must derive the same variable name from _name.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.rpcdispatcher.search.Search;
import com.solmevo.r01f.rpcdispatcher.search.SearchParameter;
import com.solmevo.r01f.taglibs.util.ResponseUtils;
import com.solmevo.r01f.taglibs.util.TagLibsUtils;
import com.solmevo.r01f.taglibs.xtags.objects.SearchCellData;
import com.solmevo.r01f.taglibs.xtags.objects.SearchRowData;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xmlproperties.XMLLiterals;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspTagException;
import jakarta.servlet.jsp.tagext.Tag;
import jakarta.servlet.jsp.tagext.TagSupport;

public class SearchTag
	 extends TagSupport {
	/////////////////////////////////////////////////////////////////////////////////////////
	//  ATRIBUTOS
	/////////////////////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = 1L;
	/**
	 * Base of the JavaScript variable name shared by the script block and every navigation link.
	 */
	private String	   _name= "buscador";
	/**
	 * Passed with _searchID as the second and third arguments of the SearchNav constructor in the
	 * generated script.
	 */
	private String	   _rpcExecName = "busqueda";
	private String	   _searchID = "busqueda01";
	private Search	   _buscador;
	/**
	 * Prefixes every CSS class emitted, e.g. "r01ftSearchNavBar" with the default. Together with
	 * _language it selects the XMLLiterals set used for titles and pager texts.
	 */
	private String	   _codAplic = "r01ft";	// codigo de la aplicación
	private String	   _language = "es"; // idioma de los literales
	/**
	 * When false, the header block with the title, result count, parameter summary and page
	 * locator is left out.
	 */
	private boolean    _showHeader = true;


	/**
	 * Row definitions rendered once per result; their cells name keys of each result map rather
	 * than literal text.
	 */
	List		   rows; 	// Lista con la información de las filas de datos.
	/**
	 * Optional column-title row; its cells' src and href are written as given, not looked up in
	 * the results.
	 */
	SearchRowData  rowHeader;	// Información de la fila de cabeceras.
		
	/////////////////////////////////////////////////////////////////////////////////////////
	//  JSPTag
	/////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void release(){
		// Puts most attributes back to fixed values; the row data is cleared in doStartTag rather
		// than here.
		super.release();
		_name= "buscador";
		_rpcExecName = "busqueda";
		_buscador= null;
		_codAplic = "r01ft";
		_language = "cast";
		_showHeader = true;
	}

	@Override
	public int doStartTag() {
		R01FLog.to("r01f.xTags").info("Abriendo XTAG:Search");
		// The row tags fill these afresh on each use of the tag
		rows = null;
		rowHeader = null;
		return Tag.EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {
		R01FLog.to("r01f.xTags").info("Cerrando XTAG:Search");
		// A null list and an empty list fail alike, since without a row definition there is
		// nothing to print for each result.
		if (rows == null) throw new JspTagException("No se han definido filas (tag 'searchRow') en el tag 'search'. Revisa el codigo fuente");
		if (rows.size() == 0) throw new JspTagException("No se han definido filas (tag 'searchRow') en el tag 'search'. Revisa el codigo fuente");
		
		// Componer HTML
		ResponseUtils.write(this.pageContext,_composeHTML());				
		return Tag.EVAL_PAGE;
	}	
	/////////////////////////////////////////////////////////////////////////////////////////
	//  GET/SET
	/////////////////////////////////////////////////////////////////////////////////////////
	public String getName(){return _name;}	public void setName(String x){_name = x;}
	public Search getBuscador (){return this._buscador;} public void setBuscador (Search x){this._buscador = x;}
	public String getRpcExecName(){return _rpcExecName;}	public void setRpcExecName(String x){_rpcExecName = x;}
	
	public String getSearchID(){return _searchID;}	
	public void setSearchID(String x){_searchID = x;}
	
	public String getCodigoAplicacion(){return _codAplic;}	public void setCodigoAplicacion(String x){_codAplic = x;}
	
	public boolean showHeader(){return _showHeader;}public void setShowHeader(boolean x){_showHeader = x;}

	public String getLanguage(){return _language;}	public void setLanguage(String x){_language = x;}
	
	///////////////////////////////////////////////////////////////////////////////////////////////////
	//  METODOS PRIVADOS
	///////////////////////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unchecked")
    private String _composeHTML(){

		StringBuffer sb = new StringBuffer();
		// The same expression is repeated in _composeNavBarHTML. Changing one without the other
		// leaves the page links calling a variable the script never declares.
		String searchObjVarName =  "oSrch" + StringUtils. capitalizeFirstLetter(_name);
		sb.append("\r\n");
		sb.append("<script>\r\n");
		sb.append("\t// Objeto que maneja los eventos de la busqueda..\r\n");
		// The script uses the page variable oRPCForm, written by an rpcForm tag with the default
		// name, that must exist before it runs. _rpcExecName and _searchID are placed inside
		// single-quoted JavaScript literals.
		sb.append("\tvar " + searchObjVarName +" = new SearchNav(oRPCForm,'" + _rpcExecName + "','" + _searchID + "');\r\n");
		sb.append("</script>\r\n");
		
		sb.append("<table class='r01Default'>\r\n");

		if (_showHeader) {
			sb.append("<tr><td><!-- Cabecera con la descripción de la búsqueda -->\r\n");
			sb.append(_composeHeaderHTML());
			sb.append("</td></tr>\r\n");
		}

		// Without a Search or its result list, only the header block (if enabled) is produced
		// inside the outer table.
		if (_buscador != null &&  _buscador.resultados != null) {
			// Barra de navegación entre la página de resultados encontrados
			sb.append("<tr><td><!-- Barra de navegación por las páginas encontradas -->\r\n");
			sb.append(_composeNavBarHTML());
			sb.append("</td></tr>\r\n");
		
			// Resultados
			sb.append("<tr><td><!-- Resultados de la búsqueda -->\r\n");
			sb.append(_composeSearchResultsHTML());
			sb.append("</td></tr>\r\n");
		
			// Barra de navegación entre la página de resultados encontrados
			sb.append("<tr><td><!-- Barra de navegación por las páginas encontradas -->\r\n");
			// The same bar is built a second time so navigation appears both above and below the
			// results.
			sb.append(_composeNavBarHTML());
			sb.append("</td></tr>\r\n");
		}		
		sb.append("</table>\r\n");
		return sb.toString();
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	//  METODO: Componer bloque de la cabecera
	///////////////////////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unchecked")
    private String _composeHeaderHTML(){

		// Literals are looked up per application code and language; by default that is code
		// "r01ft" with language "es".
		XMLLiterals lits = new XMLLiterals(_codAplic,_language);
		StringBuffer sb = new StringBuffer();
		
		// Nothing is written when no Search is set, so the header row then holds an empty cell.
		if (_buscador != null) {
			sb.append("<table>\r\n");
			sb.append("<tr><td>\r\n");
			sb.append("<table class='" + _codAplic + "SearchHeaderBox'>\r\n");
			sb.append("<tr class='" + _codAplic + "SearchHeadTitle'><td>"+lits.get("busqueda/cabecera/titulo")+"</td></tr>\r\n");
			sb.append("<tr class='" + _codAplic + "SearchHeadText'><td><strong>\r\n");
			if (_buscador.paginas != null) {
				// Chooses the count message with or without the filter summary, depending on
				// whether any search parameter exists. The element count fills its single
				// placeholder, e.g. 42 results passes {"42"} to customize.
				if (_buscador.paramsBusqueda != null && _buscador.paramsBusqueda.size() > 0) sb.append(lits.customize("busqueda/cabecera/resultadosConParametros",new String[] {Integer.toString(_buscador.paginas.getElementCount())}) + "\r\n");
				else sb.append(lits.customize("busqueda/cabecera/resultadosSinParametros",new String[] {Integer.toString(_buscador.paginas.getElementCount())}) + "\r\n");
			} else {
				sb.append (lits.get("busqueda/cabecera/noResultados") + "\r\n");
			}
			sb.append("</strong></td></tr>\r\n");
			if (_buscador.paramsBusqueda != null) {
				SearchParameter currParam; String descripton;
				Map.Entry me = null;
				sb.append("<tr class='" + _codAplic + "SearchHeadText'><td><!-- Resumen de la búsqueda -->\r\n");
				Iterator it = _buscador.paramsBusqueda.entrySet().iterator();
				while(it.hasNext()) {
					me = (Map.Entry)it.next();
					currParam = (SearchParameter)me.getValue(); 
					descripton = currParam != null ? currParam.getDescription() : null;
					// Each parameter with a description adds one escaped line; null entries and
					// parameters without a description are skipped.
					if (currParam != null && descripton != null) sb.append(_escapeHTML(descripton) + "<br/>\r\n");
				}
				sb.append("</td></tr>\r\n");
			}
			sb.append("</table>\r\n");
			sb.append("</td></tr>\r\n");
			// The locator shows the current page of the total and the first and last element
			// numbers on it, e.g. page 2 of 5 with elements 11 to 20. It is shown only when at
			// least one page exists.
			if (_buscador.paginas != null && _buscador.paginas.getPageCount() > 0) {
				sb.append("<tr><td>\r\n");
				sb.append("<table align='center'>\r\n");
				sb.append("<tr class='" + _codAplic + "SearchHeadText'><td>\r\n");
				sb.append(lits.customize("busqueda/localizadorPagina",new String[] {Integer.toString(_buscador.paginas.getCurrentPageNumber()),Integer.toString(_buscador.paginas.getPageCount())}) + "<br>\r\n");
				sb.append(lits.customize("busqueda/localizadorResultados",new String[] {Integer.toString(_buscador.paginas.getPageFirstElementNumber()),Integer.toString(_buscador.paginas.getPageLastElementNumber())}) + "\r\n");
				sb.append("</td></tr>\r\n");
				sb.append("</table>\r\n");
				sb.append("</td></tr>\r\n");
			}
			sb.append("</table>\r\n");
		}
		return sb.toString();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	//  METODO: Componer bloque de los resultados de la búsqueda
	///////////////////////////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unchecked")
    private String _composeSearchResultsHTML(){
		StringBuffer sb = new StringBuffer();
		
		// Imprimir un encabezado con el nombre de cada columna..
		sb.append("<table width='100%'>\r\n");
		// The title row starts with an empty cell so its titles line up with the data cells. Those
		// cells sit to the right of the result-number cell.
		if (rowHeader != null) {
			sb.append("<tr>\r\n");
			// Poner una celda de cabecera vacia para el número de resultado
			sb.append("\t<td>&nbsp;</td>\r\n");

			Iterator cit = rowHeader.cells.iterator();
			while(cit.hasNext()) {
				SearchCellData currCell = (SearchCellData)cit.next();
				// For the title row, src is printed as the text and href as the link itself,
				// instead of being used as keys into a result.
				String text = currCell.src;
				String href = currCell.href;
				sb.append("<td " + (currCell.styleClass==null ? "" : "class='"+currCell.styleClass+"' ") + (currCell.style==null ? "" : "style=\""+TagLibsUtils.fixQuotations(currCell.style)+"\" ") + (currCell.width==null ? "" : "width='"+currCell.width+"' ") + "colspan='"+currCell.colspan+"'>\r\n");
				if (href != null) sb.append("<a" + (href != null ? " href=\""+TagLibsUtils.fixQuotations(href)+"\" " : " ") + "style='text-decoration: none;'>\r\n");	// El enlace solo se añade si la celda tiene href
				sb.append((text==null ? "" : text) + "\r\n");
				if (href != null) sb.append("</a>\r\n");
				sb.append("</td>\r\n");
			}
			sb.append("</tr>\r\n");	
		}// Mostrar cada fila de información de los resultados contando del primer resultado..
			
		Map element = null;
		// Numbering follows the page position, e.g. on a page whose first element is 21 the
		// results are labelled 21, 22 and so on.
		int nProc = _buscador.paginas.getPageFirstElementNumber();
		Iterator it = _buscador.resultados.iterator();
		while (it.hasNext()) {
			// Imprimir la línea
			element = (Map)it.next();
			sb.append("<tr>\r\n");
			// The number cell spans its own row plus one row per definition, e.g. two row
			// definitions give rowSpan 3.
			int nRows = rows.size() + 1;
			sb.append("\t<td class='" + _codAplic + "SearchResultNumber' rowSpan='"+nRows+"'>" + (nProc++) + "</td>\r\n");
			sb.append("</tr>\r\n");
			
			// Dentro de cada elemento se puede mostrar varias lineas de información
			Iterator rit = rows.iterator();
			while (rit.hasNext()) {
				SearchRowData currRow = (SearchRowData)rit.next();
				sb.append("<tr>\r\n");
					Iterator cit = currRow.cells.iterator();
					while(cit.hasNext()) {
						SearchCellData currCell = (SearchCellData)cit.next();
						// src and href name entries of the result map. A missing entry yields
						// null, which prints an empty cell and omits the link. The text is
						// escaped, while the href only goes through TagLibsUtils.fixQuotations
						// before being placed in a double-quoted attribute.
						String text = _escapeHTML((String)element.get(currCell.src));
						String href = (String)element.get(currCell.href);
						sb.append("\t<td " + (currCell.styleClass==null ? "" : "class='"+currCell.styleClass+"' ") + (currCell.style==null ? "" : "style=\""+TagLibsUtils.fixQuotations(currCell.style)+"\" ") + (currCell.width==null ? "" : "width='"+currCell.width+"' ") + "colspan='"+currCell.colspan+"'>\r\n");
						if (href != null) sb.append("<a" + (href != null ? " href=\""+TagLibsUtils.fixQuotations(href)+"\" " : " ") + "style='text-decoration: none;'>\r\n");	// El enlace solo se añade si la celda tiene href
						sb.append((text==null ? "" : text) + "\r\n");
						if (href != null) sb.append("</a>\r\n");
						sb.append("\t</td>\r\n");
					}
					sb.append("</tr>\r\n");
			}
		}
		sb.append("</table>\r\n");
		
		return sb.toString();
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	//  METODO: Codificar texto para su inclusión en HTML
	///////////////////////////////////////////////////////////////////////////////////////////////////
	private static String _escapeHTML(String s) {
		// Null passes through unchanged, and callers treat it as no text.
		if (s == null) return null;
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Replaces the five characters significant in HTML text and quoted attributes; e.g.
			// a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
			switch (c) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////
	//  METODO: Componer bloque con la navegación de la búsqueda
	///////////////////////////////////////////////////////////////////////////////////////////////////

	private String _composeNavBarHTML(){
		XMLLiterals lits = new XMLLiterals(_codAplic,_language);
		String searchObjVarName =  "oSrch" + StringUtils. capitalizeFirstLetter(_name);
		StringBuffer sb = new StringBuffer();

		// Si no hay más de una página..se muestra una barra vacía.
		if (_buscador.paginas.getPageCount() <= 1) sb.append("<table width='100%' class='" + _codAplic + "SearchNavBar'><tr><td>&nbsp;</td></tr></table>\r\n");
		else {
			sb.append("<table class='" + _codAplic + "SearchNavBar'><tr>\r\n");

			// Link a la página anterior:
			// [ << ]
			if ( _buscador.paginas.getCurrentPageNumber() > 1 ) {
				sb.append("<td width='2%' align='right'>\r\n");
				sb.append("<a href='JavaScript:"+searchObjVarName+".prevPg()' class='" + _codAplic + "SearchNavBarBookMark'>&lt;&lt;</a>\r\n");
				sb.append("</td>\r\n");
				// [ < Anterior ]
				sb.append("<td width='18%' align='left'>\r\n");
				sb.append("<a href='JavaScript:"+searchObjVarName+".prevPg()' class='" + _codAplic + "SearchNavBarBookMark'>"+lits.get("busqueda/paginador/paginaAnterior")+"</a>\r\n");
				sb.append("</td>\r\n");
			} else {
				sb.append("<td width='2%' align='right'>&nbsp;</td>\r\n");
				sb.append("<td width='18%' align='left'>&nbsp;</td>\r\n");
			}
	
			// Números de página del bloque actual
			sb.append("<td align='center'>\r\n");
			// Only the page numbers of the current block are listed. The current page is plain
			// text and every other number calls pg(n) on the script object.
			for (int i=0;i<_buscador.paginas.getCurrentBlockPageNumbers().length;i++) {
				if (_buscador.paginas.getCurrentBlockPageNumbers()[i] == _buscador.paginas.getCurrentPageNumber()) sb.append("<font color='black'>" + _buscador.paginas.getCurrentBlockPageNumbers()[i] + "</font>\r\n");
				else sb.append("<a href='JavaScript:" + searchObjVarName + ".pg(" + _buscador.paginas.getCurrentBlockPageNumbers()[i] + ")' class='" + _codAplic + "SearchNavBarBookMark'>" + _buscador.paginas.getCurrentBlockPageNumbers()[i] + "</a>\r\n");
			}
			sb.append("</td>\r\n");
	
			// Link a siguiente página:
			// [ Siguiente > ]
			// [ >> ]
			if ( _buscador.paginas.getCurrentPageNumber() < _buscador.paginas.getPageCount() ) {
				sb.append("<td width='18%' align='right'>\r\n");
				sb.append("<a href='JavaScript:"+searchObjVarName+".nextPg()' class='" + _codAplic + "SearchNavBarBookMark'>"+lits.get("busqueda/paginador/paginaSiguiente")+"</a>\r\n");
				sb.append("</td>\r\n");
				sb.append("<td width='2%' align='right'>\r\n");
				sb.append("<a href='JavaScript:"+searchObjVarName+".nextPg()' class='" + _codAplic + "SearchNavBarBookMark'>&gt;&gt;</a>\r\n");
				sb.append("</td>\r\n");
			} else {
				sb.append("<td width='18%' align='right'>&nbsp;</td>\r\n");
				sb.append("<td width='2%' align='right'>&nbsp;</td>\r\n");
			}
			sb.append("</tr></table>\r\n");
		}
		return sb.toString();
	}
}
