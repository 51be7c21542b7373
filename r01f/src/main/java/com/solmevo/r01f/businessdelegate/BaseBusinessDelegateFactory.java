package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.reflection.ReflectionUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase abstracta que proporciona metodos para poder crear clases independientes
 * de bussiness delegates (los cuales actuaran como proxies frente a sus implementaciones
 * en SB, beans, etc)
 */
public abstract class BaseBusinessDelegateFactory {
	
	private static final Logger log = LoggerFactory.getLogger(BaseBusinessDelegateFactory.class);
	
    /**
     * Obtiene una instancia Bzd
     * @param appCode codigo aplicacion Request Context
     * @param bzdOid id del bean BZD
     * @return el Bzd solicitado
     * @throws BzdConfigException si se produce algún error en la configuración
     */
	protected Object getBzd(final String appCode,
			 			    final String bzdOid) throws BzdConfigException {

		// The interface name and the implementation type both come from the bzd configuration of
		// this appCode/bzdOid.
		log.trace("BZD >>> Obtener el Bzd '{}' para la aplicación {}.",bzdOid,appCode);
		
		// [1] - Obtener el interfaz del Bzd
		String bzdInterface = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(appCode,bzdOid,"bzdClass", "bzdClass");
		log.trace("El interface es {}",bzdInterface);
		
		// [2] - Obtener el tipo de implementación del Bzd ( EJB, RPCServlet, local java Class,... )
		int bzdType = BaseBusinessDelegateInvocationHandler.getBusinessDelegateType(appCode,bzdOid);
		
		try {
			InvocationHandler handler = null;
			
			// Según el tipo (ejb, rpc servlet, clase java) crear un ProxyHandler que soporte dicho tipo,
			// que será el encargado de invocar al servicio
			switch(bzdType) {
				// An unknown type fails here, before the interface class is loaded.
				case BaseBusinessDelegateInvocationHandler.BZD_UNKNOWN:
					throw new BzdConfigException("NO se conoce el tipo de BZD a crear!");
					
				case BaseBusinessDelegateInvocationHandler.BZD_LOCALCLASS_TYPE:
					log.trace("BZD >>> Bzd vía clase Java.........");
					handler = new LocalClassBusinessDelegateInvocationHandler(appCode,bzdOid);
					break;
				case BaseBusinessDelegateInvocationHandler.BZD_EJB_TYPE:
					log.trace("BZD >>> Bzd vía RMI (EJB).........");
					handler = new EJBBusinessDelegateInvocationHandler(appCode,bzdOid);
					break;
				case BaseBusinessDelegateInvocationHandler.BZD_RPCSERVLET_TYPE:
					log.trace("BZD >>> Bzd vía RPC Servlet.........\r\n");
					handler = new RPCServletBusinessDelegateInvocationHandler(appCode,bzdOid);
					break;
				case BaseBusinessDelegateInvocationHandler.BZD_OTHER:
					log.trace("BZD >>> Bzd vía OTHER (Client Customized Implementation)........");
					handler = new OtherBusinessDelegateInvocationHandler(appCode,bzdOid);
					break;
				// Any other value falls here and is rejected, including BZD_WEBSERVICE, which has
				// no handler.
				default:
					throw new BzdConfigException("Business Delegate NO soportado actualmente. Revisa el parametro clientObjectsConfig/bzdType en el fichero de properties de las clases cliente");
			}
		  		
			// [3] - Obtener la clase de Java para crear la instancia del Bzd
			Class<?> bzdInterfaceDef = ReflectionUtils.getObjectClassDef(bzdInterface);
			
			log.trace("La clase implementadora del BZD es :{}",bzdInterfaceDef.toString());
			
			// The proxy implements only the configured interface, and every call on it goes to the
			// handler chosen above.
			return _createProxyInstance(bzdInterfaceDef,handler);
			
		} catch (ClassNotFoundException cnfEx) {
			// The trace is printed, but the thrown BzdConfigException does not carry the cause.
			cnfEx.printStackTrace(System.out);
			throw new BzdConfigException("Error al obtener la definicion del interfaz " + bzdInterface + ". Comprobar si el interfaz esta en el classpath!!");
		}
	}
	//------------------------------------------------------------------------------------------------------
	//	EJB
	//------------------------------------------------------------------------------------------------------
	
    /**
     * Obtiene una instancia de un Bzd EJB
     * @param bzdInterface definición de interfaz bzd a obtener
     * @param checkLocalEjb si se recoje el bzd local o remoto de una cuenca separada
     * @param ejbJndi nombre jndi del ejb remoto a invocar
     * @param ejbHomeClassName nombre de la clase para obtener el home ejb
     * @param contextFactory factoría de contexto jndi
     * @param contextURLProvider proveedor de contexto jndi
     * @param contextUser cuenta con permisos de acceso en la conexión 
     * @param contextPassword contraseña cuenta con permisos de acceso en la conexión
     * @return el Bzd solicitado
     * @throws BzdConfigException si se produce algún error en la configuración
     */
	protected Object getEjbBzd(final String bzdInterface,
							   final boolean checkLocalEjb,
							   final String ejbJndi,
							   final String ejbHomeClassName,
			 				   final String contextFactory,
				 			   final String contextURLProvider,
								 final String contextUser,
							   final String contextPassword) throws BzdConfigException {
		try {
			// The handler type is fixed to EJB, and the connection data come from the arguments
			// rather than from configuration; the app code "r01ft" and the oid "defEjb" are
			// constants.
			InvocationHandler handler = new EJBBusinessDelegateInvocationHandler("r01ft","defEjb",
																				 checkLocalEjb,
																				 ejbJndi,
																				 ejbHomeClassName,
																				 contextFactory,
																				 contextURLProvider,
																				 contextUser,contextPassword);
			
			// la clase implementadora del Bzd
			@SuppressWarnings("rawtypes")
			Class bzdInterfaceDef = ReflectionUtils.getObjectClassDef(bzdInterface);
			
			// Unlike getBzd, this method never reads a bzdType, so no type check is made.
			return _createProxyInstance(bzdInterfaceDef,handler);
		} catch (ClassNotFoundException cnfEx) {
			cnfEx.printStackTrace(System.out);
			throw new BzdConfigException("Error al obtener la definicion del interfaz " + bzdInterface + ". Comprobar si el interfaz esta en el classpath!!");
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	//	RPC CONNECTION
	//------------------------------------------------------------------------------------------------------

    /**
     * Obtiene una instancia de un Bzd RPCServlet
     * @param bzdInterface definición de interfaz bzd a obtener
     * @param rpcServletURL url servlet rpc
     * @param rpcModule ruta modulo rpc
     * @param xoMapFile ruta xommap 
     * @param conxTimeOut time out conexión
     * @param proxyHost proxy host
     * @param proxyPort proxy port
     * @param proxyUsr proxy usuario
     * @param proxyPwd proxy password
     * @return el Bzd solicitado
     * @throws BzdConfigException si se produce algún error en la configuración
     */
	protected Object getRPCServletBzd(final String bzdInterface,																	
																		final String rpcServletURL,
																		final String rpcModule,
																		final String xoMapFile,
																		final long conxTimeOut,
																		final String proxyHost,
																		final String proxyPort,
																		final String proxyUsr,
																		final String proxyPwd) throws BzdConfigException {
		try {
			// The handler is fixed to RPC servlet and built from the arguments, under the constant
			// app code "r01ft" and oid "defRPC".
			InvocationHandler handler = new RPCServletBusinessDelegateInvocationHandler("r01ft","defRPC",
																						rpcServletURL,
							                                                            rpcModule,
							                                                            xoMapFile,
							                                                            conxTimeOut,
							                                                            proxyHost,
							                                                            proxyPort,
							                                                            proxyUsr,
							                                                            proxyPwd);
			
			// la clase implementadora del Bzd
			@SuppressWarnings("rawtypes")
			Class bzdInterfaceDef = ReflectionUtils.getObjectClassDef(bzdInterface);
			
			return _createProxyInstance(bzdInterfaceDef,handler);
		} catch (ClassNotFoundException cnfEx) {
			cnfEx.printStackTrace(System.out);
			throw new BzdConfigException("Error al obtener la definicion del interfaz " + bzdInterface + ". Comprobar si el interfaz esta en el classpath!!");
		}
	}
	//------------------------------------------------------------------------------------------------------
	//	JAVA CLASS
	//------------------------------------------------------------------------------------------------------

    /**
     * Obtiene una instancia de un Bzd Java
     * @param bzdInterface definición de interfaz bzd a obtener
     * @param bzdImpl definición de clase bzd a instanciar
     * @return el Bzd solicitado
     * @throws BzdConfigException si se produce algún error en la configuración
     */
	@SuppressWarnings("rawtypes") 
	protected Object getClassBzd(final String bzdInterface,
																				 final String bzdImpl) throws BzdConfigException {
		try {
			// Only the implementation class name is passed; the app code "r01ft" and the oid
			// "defLocalClass" are constants.
			InvocationHandler handler = new LocalClassBusinessDelegateInvocationHandler("r01ft","defLocalClass",
							                                                            bzdImpl);
			
			// la clase implementadora del Bzd
			Class bzdInterfaceDef = ReflectionUtils.getObjectClassDef(bzdInterface);
			
			return _createProxyInstance(bzdInterfaceDef,handler);
		} catch (ClassNotFoundException cnfEx) {
			cnfEx.printStackTrace(System.out);
			throw new BzdConfigException("Error al obtener la definicion del interfaz " + bzdInterface + ". Comprobar si el interfaz esta en el classpath!!");
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	//	HELPER METHODS
	//------------------------------------------------------------------------------------------------------
    /**
     * Crea un proxy para un interfaz invocado de acuerdo a un handler
     * @param bzdClassDef definición de clase bzd del proxy
     * @param invocationHandler manejador de invocaciones
     * @return el proxy creado
     * @throws BzdConfigException si se produce algún error en la configuración
     */
	@SuppressWarnings("rawtypes") 
	private static Object _createProxyInstance(final Class bzdClassDef,
											   final InvocationHandler invocationHandler) throws BzdConfigException {
		try {
			// The proxy is defined in the interface's own class loader, so the interface must be
			// visible from it.
			return Proxy.newProxyInstance(bzdClassDef.getClassLoader(),
										  new Class[] {bzdClassDef},
										  invocationHandler);
		} catch (IllegalArgumentException argExc) {
			throw new BzdConfigException("Error al obtener el servicio a ser invocado. Revisar la configuración y las comunicaciones.");
		} catch (NullPointerException nullExc) {
			throw new BzdConfigException("Error al obtener el servicio a ser invocado. Revisar la configuración y las comunicaciones.");
		}
	}
	
	
}
