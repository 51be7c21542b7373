package com.solmevo.r01f.example;

import com.solmevo.r01f.rpcdispatcher.search.AbstractSearchPersist;
import com.solmevo.r01f.rpcdispatcher.search.Search;
import com.solmevo.r01f.rpcdispatcher.search.SearchParameter;
import com.solmevo.r01f.rpcdispatcher.search.SearchParameters;
import com.solmevo.r01f.rpcdispatcher.search.SearchRPCExec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Executor of the example's RPC module "tags", called from the pages that use the JSP tags: a greeting
 * shown on a result page (rpc.jsp) and a search of towns by part of their name (search.jsp, results.jsp).
 */
public class ExampleTagsRPCExec
	 extends SearchRPCExec {

	private static final String[][] TOWNS = {
		{"Vitoria-Gasteiz","Araba"},{"Llodio","Araba"},{"Amurrio","Araba"},{"Salvatierra","Araba"},
		{"Donostia","Gipuzkoa"},{"Irun","Gipuzkoa"},{"Errenteria","Gipuzkoa"},{"Eibar","Gipuzkoa"},{"Zarautz","Gipuzkoa"},
		{"Bilbao","Bizkaia"},{"Barakaldo","Bizkaia"},{"Getxo","Bizkaia"},{"Portugalete","Bizkaia"},{"Durango","Bizkaia"}};

	/** The towns whose name holds the text. */
	static class Towns
		 extends AbstractSearchPersist
		 implements Serializable {
		private static final long serialVersionUID = 1L;
		String text = "";
		@Override
		public long getTotalResultElementsCount(final String searchID,final Map parameters,final int maxResults) {
			return Math.min(getSearchResults(searchID,parameters,null,null).size(),maxResults);
		}
		@Override
		public List getSearchResults(final String searchID,final Map parameters,final String sortField,final String sortOrder) {
			List<Map<String,String>> found = new ArrayList<>();
			for (String[] town : TOWNS) {
				if (!town[0].toLowerCase().contains(text.toLowerCase())) continue;
				Map<String,String> row = new HashMap<>();
				row.put("municipio",town[0]);
				row.put("provincia",town[1]);
				found.add(row);
			}
			return found;
		}
	}

	@Override
	public String service() {
		return "tags";
	}
	/** Greets nombre veces times and names the page that shows it. */
	public String saludo(final String nombre,final int veces) {
		rpcContext.targetPage = "/rpcResult.jsp";
		return ("Hola " + nombre + " ").repeat(veces) + "(" + rpcContext.protocolData.get("canal") + ")";
	}
	/** The towns of the search being started: getSearchParameters gives them the text. */
	private final Towns _towns = new Towns();

	@Override
	public Search getSearchObject(final String searchID) {
		return new Search(_towns,3,100,null,null);
	}
	@Override
	public String getSearchSessionVariableName(final String searchID) {
		return "buscador" + searchID;
	}
	@Override
	public String getSearchResultsPresentationPage(final String searchID) {
		return "/results.jsp";
	}
	@Override
	public SearchParameters getSearchParameters(final String searchID,final String searchParamsStr) {
		_towns.text = searchParamsStr == null ? "" : searchParamsStr;
		SearchParameters params = new SearchParameters();
		params.put("municipio",new SearchParameter("municipio","Municipio",SearchParameter.OPERATOR_LIKE,_towns.text));
		return params;
	}
}
