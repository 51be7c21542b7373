package com.solmevo.r01f.auxdata;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.util.StringMap;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuxDataManager {
	private static final Logger log = LoggerFactory.getLogger(AuxDataManager.class);
		
	/**
	 * Obtiene los datos auxiliares
	 * @param appCode código de la aplicación
	 * @param dataSet identificador del conjunto de datos a cargar
	 * @param params propiedades necesarias para la carga de datos
	 * @return
	 * @throws AuxDataLoaderException
	 */
	public static Map getAuxData(final String appCode, 
								 final String dataSet, 
								 final Properties params) throws AuxDataLoaderException {
		// Both appCode and dataSet are required, because they form the configuration lookup; if
		// either is null, nothing is read.
		if (appCode != null && dataSet != null) {
			return _loadAuxData(appCode,dataSet,params);
		} else {
			throw new AuxDataLoaderException("No se pueden obtener los datos auxiliares ya que falta uno de los datos (appCode:"+appCode + " dataSetOid:" + dataSet +")");
		}
	}

	/**
	 * Obtiene los datos auxiliares
	 * @param appCode código de la aplicación
	 * @param dataSet identificador del conjunto de datos a cargar
	 * @param params propiedades necesarias para la carga de datos
	 * @return
	 * @throws AuxDataLoaderException
	 */
	public static Map getAuxData(final String appCode, 
								 final String dataSet, 
								 final String[][] params) throws AuxDataLoaderException {
		// When params is null, an empty Properties is passed on, so the loader always receives a
		// non-null object from this overload.
		Properties p = new Properties();
		
		if (params != null) {
			Map paramsMap = new StringMap(params);
			p.putAll(paramsMap);
			return AuxDataManager.getAuxData(appCode,dataSet,p);
		} else {
			return AuxDataManager.getAuxData(appCode,dataSet,p);
		}
	}

	/**
	 * Obtiene los datos auxiliares
	 * @param appCode código de la aplicación
	 * @param dataSet identificador del conjunto de datos a cargar
	 * @param params propiedades necesarias para la carga de datos
	 * @return
	 * @throws AuxDataLoaderException
	 */
	@SuppressWarnings("unchecked")
	public static Map getAuxData(final String appCode, 
								 final String dataSet, 
								 final Map params) throws AuxDataLoaderException {
		Properties p = new Properties();
		
		if (params != null) {
			p.putAll(params);
			return AuxDataManager.getAuxData(appCode,dataSet,p);
		} else {
			return AuxDataManager.getAuxData(appCode,dataSet,p);
		}
	}

	/**
	 * Carga los datos auxiliares
	 * @param appCode
	 * @param dataSetOid
	 * @param params
	 * @return
	 * @throws AuxDataLoaderException
	 */
	@SuppressWarnings("unchecked")
	private static Map _loadAuxData(final String appCode,
									final String dataSetOid,
									final Properties params) throws AuxDataLoaderException {
		// The class name and the loaderProperties are read from the same auxDataLoader entry,
		// selected by its oid.
		String auxDataLoaderClassName = XMLProperties.get(appCode,"auxDataLoaders/auxDataLoader[@oid='" + dataSetOid + "']/loaderImplClass");
		// A copy: XMLProperties hands out the Properties object it caches.
		Properties props = new Properties();
		props.putAll(XMLProperties.getProperties(appCode,"auxDataLoaders/auxDataLoader[@oid='" + dataSetOid + "']/loaderProperties"));
		// Call-time params are added after the configured loaderProperties, so a key present in
		// both takes the call-time value.
		props.putAll(params);
		
		// This is logged before the null check, so a missing loader class shows up as
		// "loaderClassName:null".
		log.debug(_composeConfigDebugInfo(auxDataLoaderClassName,props));
		
		if (auxDataLoaderClassName == null) {
			throw new AuxDataLoaderException("Error de configuracion: No se ha encontrado el nombre de la clase cargadora de los datos auxilares para el dataSet: " + dataSetOid + ". Revisa el fichero de configuracion de la aplicacion " + appCode);
		} else {
			try {
				// A new loader instance is created on every call; nothing is cached between calls.
				AuxDataLoader dataLoader = (AuxDataLoader)ReflectionUtils.getObjectInstance(auxDataLoaderClassName);
				return dataLoader.load(appCode,dataSetOid,props);
			} catch (ClassCastException ccEx) {
				throw new AuxDataLoaderException("La clase cargadora de datos auxiliares " + auxDataLoaderClassName + " NO implementa el interfaz AuxDataLoader!");
			} catch (ReflectionException refEx) {
				throw new AuxDataLoaderException("Error al instanciar la clase cargadora de datos auxiliares",refEx);
			}
		}
	}
	/**
	 * Compone un buffer con la configuracion de carga de los datos auxiliares en tiempo de ejecucion 
	 * @param loaderClassName
	 * @param props
	 * @return
	 */
	private static String _composeConfigDebugInfo(final String loaderClassName,
												  final Properties props) {
		StringBuffer sb = new StringBuffer(119);
		sb.append("Cargando datos auxiliares utilizando la siguiente configuracion del loader:")
		  .append("\r\n\tloaderClassName:").append(loaderClassName);
		if (props != null) {
			sb.append("\r\n\tproperties:");
			for (Map.Entry me : props.entrySet()) {
				sb.append("\r\n\t\t").append(me.getKey()).append(": ").append(me.getValue()); 
			}
		} else {
			sb.append("\r\n\tproperties: null");
		}
		return sb.toString();
	}

	/**
	 * Manual run against the "r01ft" application and "testDataSet" with lang=es, logging each
	 * entry and the elapsed time.
	 */
	public static void main(String[] args) {
		try
		{
			long t1 = System.currentTimeMillis();

			StringMap mapLangTest = new StringMap(new String[][] {{"lang","es"}});
			for(int times=0;times<1;times++)
			{
				Map m = AuxDataManager.getAuxData("r01ft","testDataSet",mapLangTest);
				Map.Entry me = null;
				Iterator it = m.entrySet().iterator();
				while(it != null && it.hasNext())
				{
					me = (Map.Entry)it.next();
					log.debug(me.getKey() + ":" + me.getValue());
				}
			}
			
			long t2 = System.currentTimeMillis();
			// This is integer division: 1500 ms prints "1sg - 1500msg".
			log.debug("\r\n\r\nTime Elapsed: " + ((t2 - t1) / 1000) + "sg - " + ((t2 - t1)) + "msg");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
