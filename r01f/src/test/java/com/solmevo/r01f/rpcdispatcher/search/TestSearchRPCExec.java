/*
 * Search module over rows numbered up to 5. Rows rebuilds the list on each call from the "min"
 * search parameter. getSearchObject wraps it in a Search that shows two rows per page. The session
 * variable buscador is where the search is kept and where the test page reads it.
 */
package com.solmevo.r01f.rpcdispatcher.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A search module over five rows, two a page; the parameter "min" keeps the rows from that number on
 */
public class TestSearchRPCExec extends SearchRPCExec {

	static class Rows extends AbstractSearchPersist {
		private List rows(Map parameters) {
			String min = ((SearchParameter) parameters.get("min")).getValue();	// minimo >= 'N'
			List rows = new ArrayList();
			// Uses the text between the first and last single quote as the first row number, e.g.
			// '5' gives the single row 5; a number above 5 gives no rows.
			for (int i = Integer.parseInt(min.substring(min.indexOf('\'') + 1,min.lastIndexOf('\''))); i <= 5; i++) {
				Map row = new HashMap();
				row.put("n",Integer.toString(i));
				rows.add(row);
			}
			return rows;
		}
		@Override
		public long getTotalResultElementsCount(String searchID,Map parameters,int maxResults) {
			// Count and results rebuild the same list, so they always agree; maxResults is not
			// used here.
			return rows(parameters).size();
		}
		@Override
		public List getSearchResults(String searchID,Map parameters,String sortField,String sortOrder) {
			return rows(parameters);
		}
	}
	@Override
	public String service() {
		return null;
	}
	@Override
	public Search getSearchObject(String searchID) {
		// A new Search on each call, two rows per page, sorted on n ascending.
		return new Search(new Rows(),2,100,"n","asc");
	}
	@Override
	public String getSearchSessionVariableName(String searchID) {
		return "buscador";
	}
	@Override
	public String getSearchResultsPresentationPage(String searchID) {
		return "/search/results.jsp";
	}
	@Override
	public SearchParameters getSearchParameters(String searchID,String searchParamsStr) {
		SearchParameters params = new SearchParameters();
		// The string from the call becomes the value compared with OPERATOR_GTE on the minimo
		// field.
		params.put("min",new SearchParameter("min","minimo",SearchParameter.OPERATOR_GTE,searchParamsStr));
		return params;
	}
}
