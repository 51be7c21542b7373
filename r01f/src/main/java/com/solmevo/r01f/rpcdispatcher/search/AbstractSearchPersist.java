package com.solmevo.r01f.rpcdispatcher.search;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Clase abstracta para la popularizacion y recuperacion de la lista de elementos
 * del resultado de una busqueda
 */
public abstract class AbstractSearchPersist {
	/**
	 * Obtiene el numero total de elementos resultantes de la ejecucion de la operacion de busqueda
	 * @param searchID Id de la operacion de busqueda
	 * @param parameters Parametros para la ejecucion de la búsqueda
	 * @param maxResults Numero maximo de resultados
	 * @return Número total de elementos
	 * @throws SearchException
	 */
	public abstract long getTotalResultElementsCount (final String searchID,
													  final Map parameters,
													  int maxResults) throws SearchException;
	/**
	 * Recupera los elementos del resultado de una busqueda ordenados por un campo
	 * @param searchID Id de la operacion de busqueda
	 * @param parameters Parametros para la ejecucion de la búsqueda
	 * @param sortField Nombre del campo por el que se ordena
	 * @param sortOrder Orden de los datos
	 * @return Lista de elementos del resultado
	 * @throws SearchException
	 */
	public abstract List getSearchResults (final String searchID,
						  	   			   final Map parameters,
						  	   			   final String sortField,
						  	   			   final String sortOrder) throws SearchException;
	/**
	 * Pinta la cadena con los parametros para depuracion si su valor es distinto de nulo
	 * @param parameters
	 * @return la cadena a pintar para depurar los parametros
	 */
	protected String printParametersDebugInfo(final Map parameters) {
		// A null map returns a marker string instead of an empty one, so the log line still shows
		// that no parameters were passed.
		if (parameters != null) {
			StringBuffer sb = new StringBuffer();
			String paramDescription = null;
			for (Iterator it = parameters.values().iterator(); it.hasNext();) {
				// Every map value must be a SearchParameter, or the cast throws
				// ClassCastException. Null entries and null toString results are skipped.
				SearchParameter param = (SearchParameter) it.next();
				if (param != null) {
					paramDescription = param.toString();
					if (paramDescription != null) {
						// Each line is the parameter's toString followed by CRLF. That form
						// includes the name, the description and the code:value pairs.
						sb.append(paramDescription + "\r\n");
					}
				}
			}
			return sb.toString();
		} else {
			return "[Params null]";
		}
	}
}
