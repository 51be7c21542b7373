package com.solmevo.r01f.rpcdispatcher.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.solmevo.r01f.util.R01FPager;

/**
 * Un buscador: cuenta y recupera los resultados con un AbstractSearchPersist y los pagina con un R01FPager.
 * SearchRPCExec lo guarda en la sesion y mueve su pagina; SearchTag pinta la pagina actual.
 */
public class Search
  implements Serializable {

	private static final long serialVersionUID = -1857034761021434129L;

	/** Paginacion de los resultados */
	public R01FPager paginas;
	/** Resultados de la pagina actual (cada uno un Map columna - valor) */
	public List resultados;
	/** Parametros de la busqueda */
	public SearchParameters paramsBusqueda;

	private final AbstractSearchPersist _persist;
	private final int _pageSize;
	private final int _maxResults;
	private final String _sortField;
	private final String _sortOrder;

	/**
	 * @param persist origen de los resultados
	 * @param pageSize resultados por pagina
	 * @param maxResults numero maximo de resultados
	 * @param sortField campo por el que se ordena
	 * @param sortOrder orden de los resultados
	 */
	public Search(final AbstractSearchPersist persist,final int pageSize,final int maxResults,
				  final String sortField,final String sortOrder) {
		_persist = persist;
		_pageSize = pageSize;
		_maxResults = maxResults;
		_sortField = sortField;
		_sortOrder = sortOrder;
	}
	/**
	 * Inicia la busqueda: cuenta los resultados y deja la paginacion en la primera pagina.
	 */
	public void initSearch(final String searchID,final SearchParameters params) throws SearchException {
		paramsBusqueda = params;
		paginas = new R01FPager(_pageSize);
		paginas.setElementCount((int) _persist.getTotalResultElementsCount(searchID,params,_maxResults));
		resultados = null;
	}
	/**
	 * Recupera los resultados de la pagina actual.
	 */
	public void doSearch(final String searchID) throws SearchException {
		if (paginas == null) throw new SearchException("La busqueda " + searchID + " no se ha iniciado");
		List all = _persist.getSearchResults(searchID,paramsBusqueda,_sortField,_sortOrder);
		int from = Math.min((paginas.getCurrentPageNumber() - 1) * _pageSize,all.size());
		int to = Math.min(from + _pageSize,all.size());
		resultados = new ArrayList(all.subList(from,to));
	}
}
