/*
 * Serves module "busqueda" for the page tests. It offers a search over an in-memory list of eight
 * rows, shown three a page on /results.jsp. It also offers a greeting method that picks its own
 * result page.
 */
package com.solmevo.r01f.taglibs.xtags;

import com.solmevo.r01f.rpcdispatcher.RPCException;
import com.solmevo.r01f.rpcdispatcher.search.AbstractSearchPersist;
import com.solmevo.r01f.rpcdispatcher.search.Search;
import com.solmevo.r01f.rpcdispatcher.search.SearchParameter;
import com.solmevo.r01f.rpcdispatcher.search.SearchParameters;
import com.solmevo.r01f.rpcdispatcher.search.SearchRPCExec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test executor of the module "busqueda": a search over eight items, three a page (none for "zzz"), and a greeting.
 */
public class XTagsTestExec
	 extends SearchRPCExec {

	static class Items
		 extends AbstractSearchPersist {
		@Override
		public long getTotalResultElementsCount(String searchID, Map parameters, int maxResults) {
			// Counts by building the full list, ignoring maxResults, so the count always matches
			// the rows that are listed.
			return getSearchResults(searchID, parameters, null, null).size();
		}
		@Override
		public List getSearchResults(String searchID, Map parameters, String sortField, String sortOrder) {
			List<Map<String,String>> all = new ArrayList<>();
			// Only a parameter value ending in a space and 'zzz' yields zero rows, and any other
			// text yields all eight.
			boolean none = ((SearchParameter) parameters.get("texto")).getValue().endsWith(" 'zzz'");	// the text that finds nothing
			for (int i = 1; i <= (none ? 0 : 8); i++) {
				Map<String,String> row = new HashMap<>();
				row.put("nombre", "Item " + i);
				row.put("url", "item.jsp?n=" + i);
				all.add(row);
			}
			return all;
		}
	}

	public String saludo(String nombre, int veces) {
		// Sends the answer to rpcResult.jsp. For example, nombre "X" and veces 2 with canal "web"
		// on thread "t1" give "Hola X Hola X (web, t1)".
		rpcContext.targetPage = "/rpcResult.jsp";
		return ("Hola " + nombre + " ").repeat(veces) + "(" + rpcContext.protocolData.get("canal") + ", " + rpcContext.threadName + ")";
	}
	@Override
	public String service() {
		return "busqueda";
	}
	@Override
	public Search getSearchObject(String searchID) {
		// A new Search over Items is built on every call, with three results a page.
		return new Search(new Items(), 3, 100, null, null);
	}
	@Override
	public String getSearchSessionVariableName(String searchID) {
		return "buscador" + searchID;
	}
	@Override
	public String getSearchResultsPresentationPage(String searchID) {
		return "/results.jsp";
	}
	@Override
	public SearchParameters getSearchParameters(String searchID, String searchParamsStr) throws RPCException {
		SearchParameters params = new SearchParameters();
		// The whole search string becomes a single LIKE parameter on "texto", which Items reads
		// back.
		params.put("texto", new SearchParameter("texto", "Texto", SearchParameter.OPERATOR_LIKE, searchParamsStr));
		return params;
	}
}
