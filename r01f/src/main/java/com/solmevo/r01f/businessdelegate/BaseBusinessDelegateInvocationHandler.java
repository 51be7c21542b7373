package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.xmlproperties.XMLExternalProperties;
import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase base para los diferentes tipos de handlers que se pueden instanciar en un Bzd.
 */
abstract class BaseBusinessDelegateInvocationHandler implements InvocationHandler {
	
	private static final Logger log = LoggerFactory.getLogger(BaseBusinessDelegateInvocationHandler.class);
		
    /** Clase de bzd desconocida */
    static final int BZD_UNKNOWN = -1;
    
    /** Tipo de clase local */
    static final int BZD_LOCALCLASS_TYPE = 1;
    
    /** Tipo ejb */
    static final int BZD_EJB_TYPE = 2;
    
    /** Tipo rpc servlet */
    static final int BZD_RPCSERVLET_TYPE = 3;
    
    /** Otro tipo */
    static final int BZD_OTHER = 4;
    
    /** Tipo webservice */
    static final int BZD_WEBSERVICE = 5;
    
    /** Cache de configuración */
    private static Map _CONFIG_CACHE = new HashMap(100);
    
    /** Cache de ficheros de configuración propietaria XML */
    private static Map _XMLExtProps_CACHE = null;
    
    //----------------------------------------------------------------------------------------------------------
    // PROPIEDADES PRIVADAS
    //----------------------------------------------------------------------------------------------------------
    /** código aplicación */
    private String _appCode;
    
    /** id del bean */
    private String _bzdOid;
    
    /** número de reintentos de comunicación con la implementación del Bzd */
    private int _retryTimes = 1;
    
    
    //----------------------------------------------------------------------------------------------------------
    // CONSTRUCTORES    
    //----------------------------------------------------------------------------------------------------------    
    /**
     * Constructor por defecto
     */
    BaseBusinessDelegateInvocationHandler() {
    	// nothing
    }
    
    /**
     * Constructor
     * @param newAppCode código aplicación
     * @param newBzdOid id del bean
     */
	BaseBusinessDelegateInvocationHandler(final String newAppCode,
																				final String newBzdOid) {
		this._appCode = newAppCode;
		this._bzdOid = newBzdOid;
	}
	
	//----------------------------------------------------------------------------------------------------------
    // ACCESO A PROPIEDADES
    //----------------------------------------------------------------------------------------------------------
	/**
	 * Obtiene el código de la aplicación
	 * @return appCode
	 */
	String getAppCode() { 
		return this._appCode; 
	}
    
	/**
	 * Obtiene el id del bean
	 * @return bzdOid
	 */
	String getBzdOid() { 
		return this._bzdOid; 
	}
    
	/**
	 * Establece el número de reintentos de comunicación con la implementación del Bzd
	 * @param newRetryTimes número de reintentos
	 */
	void setRetryTimes(final int newRetryTimes) { 
		this._retryTimes = newRetryTimes; 
	}
    
	/**
	 * Obtiene el número de reintentos de comunicación con el Bzd
	 * @return número de reintentos de comunicación con el Bzd
	 */
	int getRetryTimes() { 
		return this._retryTimes; 
	}
    
    
    //----------------------------------------------------------------------------------------------------------
    // METODO ABSTRACTO
    //----------------------------------------------------------------------------------------------------------
	/**
	 * Invoca al servicio
	 * @param method método 
	 * @param args parámetros
	 * @return respuesta del servicio
	 * @throws Throwable en caso de error
	 */
	abstract Object doInvoke(Method method,Object[] args) throws Throwable;
    
	
	//----------------------------------------------------------------------------------------------------------
    // METODO INVOCACION
    //----------------------------------------------------------------------------------------------------------
    /**
     * Método principal By passed al implementar el interfaz InvocationHandler
     * Este método hace de proxy invocando al método correspondiente en el Bzd
     * @param proxy proxy que implementa el interfaz
     * @param method método principal a invocar (implementado en clases hijas)
     * @param args parametros de la llamada al metodo en el SB
     * @return respuesta del metodo remoto en el bzd
     * @throws Throwable programática
     */
    public Object invoke(final Object proxy,
    					 final Method method,
    					 final Object[] args)
    throws Throwable {
        // Attempts count from 1. With _retryTimes = 3, doInvoke runs up to three times, and the
        // warnings report 2 and then 1 retries left.
        int trys = 1;  // Contador de intentos
        
        // With _retryTimes below 1 the loop never runs, and null is returned without invoking
        // anything.
        while (trys <= this._retryTimes) {
        	try {
	            log.debug("try(" + trys + "): Invocando el metodo (" + method + ") en el Objeto " + proxy.getClass().getName());
	            return doInvoke(method,args);
        	} catch (NoSuchMethodException nsmEx) {
				// [1] - Problemas de implementacion ( no existe el metodo en el objeto que implementa al Bzd )
				//no se hacen reintentos
				trys = this._retryTimes +1;
				// A missing method is a mismatch between the implementation and the interface, so
				// it is rethrown at once without retrying.
				log.error("No se encuentra el metodo (" + method + ") en el objeto " + proxy.getClass().getName() + ". Este objeto DEBE TENER LOS MISMOS METODOS y CON LA MISMA SIGNATURA que el Business Delegate!!!");
				nsmEx.printStackTrace(System.out);
				throw nsmEx;
			} 			    
			catch (IllegalAccessException illAccEx) 
			{
				// Access failures are not retried; they are rethrown wrapped in a plain Exception.
				trys = this._retryTimes;
				illAccEx.printStackTrace(System.out);
				throw new Exception(illAccEx);
				
			} catch (Throwable th) {
				// Every other Throwable is retried until the attempt count reaches _retryTimes.
				if (trys < this._retryTimes) {
					log.warn("...try(" + trys + "): Error al invocar el metodo '" + method + ") del Objeto " + proxy.getClass().getName() + ".\r\n\tQuedan " + (this._retryTimes - trys) + " reintentos\r\n" + th.getMessage());
					trys++;
				} else {
					log.error("Se ha alcanzado el limite de " + trys + " reintentos para ejecutar el metodo (" + method + ") en el Objeto " + proxy.getClass().getName());
					// On the last failure, a reflective InvocationTargetException is unwrapped so
					// the caller sees the implementation's own exception.
					if (th instanceof InvocationTargetException) {
						((InvocationTargetException)th).getTargetException().printStackTrace(System.out);
						throw ((InvocationTargetException)th).getTargetException();
					} else {
						th.printStackTrace(System.out);
						throw th;
					} 
				}
			}
	
        }
        return null;
    }
    
    
    //----------------------------------------------------------------------------------------------------------
    // Métodos privados
    //----------------------------------------------------------------------------------------------------------
    /**
     * This method is used to determine the type of a BusinessDelegate. The
     * value of the type is read from the properties file of the bzd object
     * <br>
     * <pre> <bzdType>
     *  <br>bzdType[property bzdType]
     * <br></bzdType></pre>
     * <br>
     * Each BZD object must implement the interface that contains the definition of the
     * business methods of the BZD. This is stored into the XML properties configuration file as follows:
     * <br>
     * <pre> <businessDelegatesConfig>
     *  <br><businessDelegate oid="[OID(like C01)]">
     *      <br><bzdClass[property bzdClass]
     *      <br></bzdClass[property bzdClass>
     *      <br>[PROPERTY NAME][property value]
     *      <br></>
     *      <br>....
     *  <br></businessDelegate[OID(like C01)]>
     *  <br>...
     * <br></businessDelegatesConfig></pre>
     *
     * @return the bzd type or BZD_UNKNOWN.
     * @see BaseBusinessDelegateFactory
     */
    protected static int getBusinessDelegateType(final String theAppCode,final String theBzdOid) {
        String bzdTypeStr;
        int bzdType;

        // The value is read through getBzdConfigProperty, so it follows the same storage choice
        // and cache.
        bzdTypeStr = getBzdConfigProperty(theAppCode,theBzdOid,"bzdType","bzdType");

        // Matching ignores case ("ejb" gives BZD_EJB_TYPE); a missing or unrecognised value gives
        // BZD_UNKNOWN, which getBzd rejects.
        if (bzdTypeStr == null) {
            log.error("[ERROR](null) >>No esta definido el parametro businessDelegatesConfig/businessDelegate[@oid'{}']/bzdType, en el fichero de configuracion de BZD",theBzdOid);
            bzdType = BZD_UNKNOWN;
        } else if (bzdTypeStr.equalsIgnoreCase("Class")) {
            bzdType = BZD_LOCALCLASS_TYPE;
        } else if (bzdTypeStr.equalsIgnoreCase("EJB")) {
            bzdType = BZD_EJB_TYPE;
        } else if (bzdTypeStr.equalsIgnoreCase("RPCServlet")) {
            bzdType = BZD_RPCSERVLET_TYPE;
        } else if (bzdTypeStr.equalsIgnoreCase("Other")) {
            bzdType = BZD_OTHER;
        } else {
            bzdType = BZD_UNKNOWN;
        }

        return bzdType;
    }    
    /**
     * This method gets a property of a bzd from the application properties or from an external XML
     * properties file, depending on the businessDelegatesConfig[@storage] attribute of the application properties.
     * The values found are cached.
     * @param propertyName the name of the property
     * @return the value of the property or <b>null</b> if the property was not found.
     */
    protected static synchronized String getBzdConfigProperty(final String appCode,final String bzdOid,final String propertyName,final String propXPath) {
    	// The cache key joins the three values, e.g. "r01ft", "C01", "bzdClass" give
    	// "r01ft.C01.bzdClass".
    	String propOid = appCode + "." + bzdOid + "." + propertyName;
    	String outProperty = (String)_CONFIG_CACHE.get(propOid);
    	
    	// Only non-null values are cached, so a missing property is looked up again on every call.
    	if (outProperty == null) {
	        // XPath para configurar
	    	String propXPathToUse = "businessDelegatesConfig/businessDelegate[@oid='" + bzdOid + "']/" + propXPath;
	    	
	    	// el fichero de configuración
	        String storage = (String)_CONFIG_CACHE.get(appCode + ".storage");
	        
	        // The storage choice is cached per appCode under "<appCode>.storage", in the same map
	        // as the property values.
	        if (storage == null) { 
	        	storage = XMLProperties.get(appCode,"businessDelegatesConfig[@storage]/@storage");
	        	_CONFIG_CACHE.put(appCode + ".storage",storage);
	        }
	        
	        // The null stored just above is replaced here, so after the first lookup the cached
	        // storage is never null.
	        if (storage == null) {
	        	storage = "properties"; // por defecto el fichero de propiedades de la aplicación
	        	_CONFIG_CACHE.put(appCode + ".storage",storage);
	        	log.warn("NO se ha establecido el valor del atributo businessDelegatesConfig[@storage] que establece desde donde se cargan las propiedades de bzd (fichero props de la aplicación / fichero props externo independiente para config de bzd)\r\nSe utiliza el fichero properties de la aplicación por defecto!!!");
	        }
	        
	        // Any value other than "properties" is taken as the external configuration file and
	        // passed to XMLExternalProperties.
	        if ("properties".equals(storage)) {    
	        	// [1] - Obtener
	        	outProperty = XMLProperties.get(appCode,propXPathToUse);				
	        	
	        } else {
				// [2] - Acceder al fichero XML especifico de propiedades de bzd
				if (_XMLExtProps_CACHE == null) _XMLExtProps_CACHE = new HashMap(10);
				// One XMLExternalProperties is built per appCode, on first use, and then reused;
				// its file is the storage read on that first use.
				XMLExternalProperties props = (XMLExternalProperties)_XMLExtProps_CACHE.get(appCode);
				if (props == null) {
					props = new XMLExternalProperties(storage);
					_XMLExtProps_CACHE.put(appCode,props);
				}
				
				// Buscar en el fichero de propiedades
				String theProp = props.get(appCode,propXPathToUse);
				
				if (theProp != null) outProperty = new String(theProp);
			}
			
	        
	        if (outProperty != null) _CONFIG_CACHE.put(propOid,outProperty);
    	}	        
        return outProperty;
    }    
    

}
