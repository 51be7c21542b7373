package com.solmevo.r01f.rpcdispatcher.search;

import com.solmevo.r01f.rpcdispatcher.RPCContext;
import com.solmevo.r01f.rpcdispatcher.RPCException;
import com.solmevo.r01f.rpcdispatcher.RPCExec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase generica para ejecuciones de buscadores
 */
public abstract class SearchRPCExec
     extends RPCExec
{
	/** log de la clase */
	private static final Logger log = LoggerFactory.getLogger(SearchRPCExec.class);


	/*
	 *  CONSTRUCTOR
	 */
	public SearchRPCExec()
	{
	}
	/**
	 * Runs on an existing context, so rpcContext is available to the search methods.
	 */
	public SearchRPCExec(RPCContext otherContext)
	{
		super(otherContext);
	}

	/**
	 * Devuelve un objeto Search correspondiente al ID del buscador
	 *
	 * @param searchID
	 * @return the Search object to perform the Search
	 * @throws RPCException
	 */
	public abstract Search getSearchObject(String searchID) throws RPCException;

	/**
	 * El nombre de la variable de sesion (TOT SESSION) en donde se guardan los resultados del buscador
	 *
	 * @param searchID
	 * @return the variables name where the results are stored
	 * @throws RPCException
	 */
	public abstract String getSearchSessionVariableName(final String searchID) throws RPCException;

	/**
	 * La página jsp donde se preparan los datos de salida de la búsqueda.
	 *
	 * @param searchID
	 * @return the jsp page where the data are rendered
	 * @throws RPCException
	 */
	public abstract String getSearchResultsPresentationPage(final String searchID) throws RPCException;

	/**
	 * Devuelve el objeto SearchParameters que contiene toda la informacion sobre la busqueda
	 *
	 * @param searchID
	 * @param searchParamsStr
	 * @return the SearchParameters
	 * @throws RPCException
	 */
	public abstract SearchParameters getSearchParameters(final String searchID,final String searchParamsStr) throws RPCException;

	/**
	 * Inicializa y ejecuta la búsqueda, guardando el buscador en la sesion
	 *
	 * @param searchID la busqueda
	 * @param searchParamsStr
	 * @throws RPCException si hay algún error
	 */
	public void search(final String searchID, final String searchParamsStr)
	        throws RPCException
	{
		// 1.- Obtener el objeto de la búsqueda
		Search buscador = getSearchObject(searchID);
		// A null search object is rejected before any parameters are parsed.
		if (buscador == null) throw new RPCException(rpcContext,"Error al inicializar la busqueda, el buscador devuelto es nulo");

		// 2.- Arrancar la búsqueda
		try
		{
			log.debug("Inicializando busqueda '" + searchID + "' con los parametros: " + searchParamsStr);
			// Order matters: parameters are parsed, the search is initialised with them, and only
			// then executed.
			SearchParameters searchParams = getSearchParameters(searchID,searchParamsStr);
			buscador.initSearch(searchID,searchParams);
			buscador.doSearch(searchID);
		}
		catch (SearchException srchEx)
		{
			// Only SearchException is wrapped, and only its text goes into the RPCException. On
			// failure the searcher already in the session is left as it was.
			throw new RPCException(rpcContext,srchEx.toString());
		}
		// 3.- Guardar el buscador en la sesion
		rpcContext.getSession(true).setAttribute(getSearchSessionVariableName(searchID),buscador);

		// 4.- Guardar la página donde se prepara la presentación de los datos
		rpcContext.targetPage = getSearchResultsPresentationPage(searchID);
	}
	/**
	 * Lleva a la siguiente Página de la búsqueda
	 *
	 * @param searchID
	 * @throws RPCException
	 */
	public void buscadorNextPg(final String searchID)
	        throws RPCException
	{
		try
		{
			// Without a session, or with no stored searcher, the page is not moved, yet targetPage
			// is still set below.
			if (rpcContext.getSession(false) != null)
			{
				log.debug("Ir a la siguiente Página de la búsqueda '" + searchID + "'");
				Search buscador = (Search) rpcContext.getSession(false)
				                                     .getAttribute(getSearchSessionVariableName(searchID));
				// Cuando se reinicia el servidor se pierden los objetos de las sesiones
				//		por lo que el buscador no se encuentra en la session
				if (buscador != null)
				{
					// The page is moved first, so doSearch runs for the new page.
					buscador.paginas.goToNextPage();
					buscador.doSearch(searchID);
				}
			}
			else
			{
				log.debug("Se ha perdido la sesión, no se puede ir a la siguiente Página de la búsqueda '" + searchID + "'");
			}
		}
		catch (SearchException srchEx)
		{
			throw new RPCException(rpcContext,srchEx.toString());
		}

		// Set on every path that does not throw, including a lost session or a missing searcher.
		rpcContext.targetPage = getSearchResultsPresentationPage(searchID);
	}
	/**
	 * Lleva a la página indicada de la búsqueda
	 *
	 * @param searchID the search's ID
	 * @param nPage page number
	 * @throws RPCException if some error occurs
	 */
	public void buscadorPg(final String searchID,int nPage)
	               throws RPCException
	{
		try
		{
			if (rpcContext.getSession(false) != null)
			{
				log.debug("Ir a la página '" + nPage + "' de la búsqueda '" + searchID + "'");
				Search buscador = (Search) rpcContext.getSession(false)
				                                     .getAttribute(getSearchSessionVariableName(searchID));
				// Cuando se reinicia el servidor se pierden los objetos de las sesiones
				//		por lo que el buscador no se encuentra en la session
				if (buscador != null)
				{
					// nPage is passed through unchecked. Range handling is left to goToPage.
					buscador.paginas.goToPage(nPage);
					buscador.doSearch(searchID);
				}
			}
			else
			{
				log.debug("Se ha perdido la sesión, no se puede ir a la Página de la búsqueda '" + searchID + "'");
			}
		}
		catch (SearchException srchEx)
		{
			throw new RPCException(rpcContext,srchEx.toString());
		}
		rpcContext.targetPage = getSearchResultsPresentationPage(searchID);
	}
	/**
	 * Lleva a la anterior Página de la búsqueda
	 *
	 * @param searchID
	 * @throws RPCException
	 */
	public void buscadorPrevPg(final String searchID)
	                   throws RPCException
	{
		try
		{
			if (rpcContext.getSession(false) != null)
			{
				log.debug("Ir a la anterior Página de la búsqueda '" + searchID + "'");
				Search buscador = (Search) rpcContext.getSession(false)
				                                     .getAttribute(getSearchSessionVariableName(searchID));
				// Cuando se reinicia el servidor se pierden los objetos de las sesiones
				//		por lo que el buscador no se encuentra en la session
				if (buscador != null)
				{
					// Same order as the next-page case: move the page, then run the search again.
					buscador.paginas.goToPrevPage();
					buscador.doSearch(searchID);
				}
			}
			else
			{
				log.debug("Se ha perdido la sesión, no se puede ir a la Página anterior de la búsqueda '" + searchID + "'");
			}
		}
		catch (SearchException srchEx)
		{
			throw new RPCException(rpcContext,srchEx.toString());
		}
		rpcContext.targetPage = getSearchResultsPresentationPage(searchID);
	}

}
