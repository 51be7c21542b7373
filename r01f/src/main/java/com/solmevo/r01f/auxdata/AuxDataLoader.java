package com.solmevo.r01f.auxdata;

import java.util.Map;
import java.util.Properties;

/**
 * Cargador de un conjunto de datos auxiliares (codigo -> valor). AuxDataManager crea la clase indicada en
 * auxDataLoaders/auxDataLoader[@oid='dataSet']/loaderImplClass y le pasa las propiedades de loaderProperties
 * junto con las de la llamada.
 */
public interface AuxDataLoader {
	/**
	 * Carga los datos auxiliares
	 * @param appCode código de la aplicación
	 * @param dataSetOid identificador del conjunto de datos
	 * @param props propiedades del cargador
	 * @return mapa codigo -> valor
	 * @throws AuxDataLoaderException si no se pueden cargar
	 */
	public Map load(String appCode,String dataSetOid,Properties props) throws AuxDataLoaderException;
}
