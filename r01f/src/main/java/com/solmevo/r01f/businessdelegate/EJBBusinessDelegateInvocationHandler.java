/*
 * Invokes business-delegate methods on an EJB through reflection, choosing between a local and a
 * remote home interface from per-delegate settings. Settings for each delegate are kept in a
 * static, synchronized cache keyed by "appCode.bzdOid". Entries come from the configuration file
 * the first time they are needed, or from the explicit-settings constructor. On every call,
 * doInvoke first runs _init, which reads the cached settings and creates a fresh target bean
 * through ServiceLocator and EJBAdapter. It then calls the method with the same name and parameter
 * types on that bean. Exceptions thrown by the bean are unwrapped from InvocationTargetException,
 * EJBException and RemoteException layers before being rethrown.
 */
package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.ejb.EJBAdapter;
import com.solmevo.r01f.ejb.ServiceLocator;
import com.solmevo.r01f.ejb.ServiceLocatorException;
import com.solmevo.r01f.reflection.ReflectionUtils;

import jakarta.ejb.EJBException;
import jakarta.ejb.EJBHome;
import jakarta.ejb.EJBLocalHome;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EJB Business Delegate invocation handler
 */
class EJBBusinessDelegateInvocationHandler
	 extends BaseBusinessDelegateInvocationHandler {
///////////////////////////////////////////////////////////////////////////////////////////
//	MEMBERS
///////////////////////////////////////////////////////////////////////////////////////////
	private static final Logger log = LoggerFactory.getLogger(EJBBusinessDelegateInvocationHandler.class);
	/**
	 * Shared by every handler instance; maps "appCode.bzdOid" to an EJBConfigWrapper. A later put
	 * for the same key replaces the earlier entry, so the explicit-settings constructor overrides
	 * whatever was loaded from the file.
	 */
	private static Map _ejbCfgCache = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Bean instance that doInvoke calls; replaced by each _init, so it is null until the first
	 * _init runs.
	 */
	private transient Object _remoteEJB = null;
    /**
     * Log prefix; only the two-argument constructor appends the application code and delegate id
     * to it.
     */
    private transient String opDesc = "BZD (EJBBusinessDelegateInvocationHandler) >>>";
    
    /**
     * Access settings for one delegate: the cache key, the local/remote decision, and two lazily
     * created Properties holding the local and remote lookup values.
     */
    class EJBConfigWrapper {
        public transient String ejbKey         = null;
        /**
         * Both loading paths overwrite checkLocal and isLocal, so these true defaults only last
         * for a wrapper built with the blank constructor.
         */
        public transient boolean checkLocal    = true;
        public transient boolean isLocal       = true;

        public transient Properties localEJBProperties = null;
        public transient Properties remoteEJBProperties = null;
        
        public EJBConfigWrapper() {
        	// BLANK
        }
        /**
         * Builds the cache key as appCode + "." + bzdOid; for example, "app" and "orders" give
         * "app.orders", the same string _init uses for lookups.
         */
        public EJBConfigWrapper(final String appCode, final String bzdOid) {
			this.ejbKey = new StringBuilder()
					    	  .append(appCode).append(".").append(bzdOid)
					    	  .toString();
        	
        }
        public void addLocalEJBProperty(final String propertyName, final String propertyValue) {
        	// Null names or values are skipped, so a setting missing from the configuration leaves
        	// no key, and the matching get returns null rather than an empty value.
        	if (propertyName == null || propertyValue == null) return;
        	
        	// The Properties object is created on the first accepted value only; before that, the
        	// getters return null.
        	if (this.localEJBProperties == null)  {
        		this.localEJBProperties = new Properties();
        	}
        	this.localEJBProperties.put(propertyName, propertyValue);
        }
        public String getLocalEJBProperty(final String propertyName) {
        	// Returns null both when no local property was ever added and when this name is
        	// absent.
        	return this.localEJBProperties != null ? this.localEJBProperties.getProperty(propertyName) : null;
        }
        public void addRemoteEJBProperty(final String propertyName, final String propertyValue) {
        	if (propertyName == null || propertyValue == null) return;
        	
        	if (this.remoteEJBProperties == null)  {
        		this.remoteEJBProperties = new Properties();
        	}
        	this.remoteEJBProperties.put(propertyName, propertyValue);
        }
        public String getRemoteEJBProperty(final String propertyName) {
        	return this.remoteEJBProperties != null ? this.remoteEJBProperties.getProperty(propertyName) : null;
        }        
        /**
         * Builds a multi-line text for the access mode chosen by isLocal. Missing JNDI or
         * home-class entries show as "Not defined", and a warning line appears when that mode has
         * no properties at all.
         */
        public String composeDebugInfo() {
        	StringBuffer sb = new StringBuffer(167);
        	sb.append("--Configuración de acceso al EJB: ");
        	sb.append(this.ejbKey);
        	sb.append(" checkLocal=");
        	sb.append(this.checkLocal);
        	sb.append("\r\n");
        	if (this.isLocal) {
        		sb.append("\t- acceso=local\r\n");
        		if (this.localEJBProperties != null) {
        			sb.append("\t-ejbLocalHomeClassName=");
        			sb.append(this.localEJBProperties.getProperty("ejbLocalHomeClassName","Not defined"));
        			sb.append("\r\n\t-ejbLocalJndi=");
        			sb.append(this.localEJBProperties.getProperty("ejbLocalJndi","Not defined"));
        			sb.append("\r\n");
        		} else {
        			sb.append("\tNO SE HAN DEFINIDO PROPIEDADES PARA EL ACCESO AL EJB DE FORMA LOCAL: Revisa el fichero de configuracion del bzd!!!");
        		}
        	} else {
        		sb.append("\t- acceso=remoto\r\n");

        		if (this.remoteEJBProperties != null) {
        			sb.append("\t-ejbRemoteHomeClassName=");
        			sb.append(this.remoteEJBProperties.getProperty("ejbRemoteHomeClassName","Not defined"));
        			sb.append("\r\n\t-ejbRemoteJndi=");
        			sb.append(this.remoteEJBProperties.getProperty("ejbRemoteJndi","Not defined"));
        			sb.append("\r\n");
        		} else {
        			sb.append("\tNO SE HAN DEFINIDO PROPIEDADES PARA EL ACCESO AL EJB DE FORMA REMOTA: Revisa el fichero de configuracion del bzd!!!");
        		}
        	}
        	return sb.toString();
        }
    }
///////////////////////////////////////////////////////////////////////////////////////////
//	CONSTRUCTORS
///////////////////////////////////////////////////////////////////////////////////////////
	public EJBBusinessDelegateInvocationHandler() {
    }
	/**
	 * Loads the settings and creates the bean immediately, so construction fails with
	 * BzdConfigException when settings are missing or no bean instance can be obtained. opDesc is
	 * extended before _init so that its log lines carry the ids.
	 */
	public EJBBusinessDelegateInvocationHandler(final String newAppCode, final String newBzdOid) throws BzdConfigException {
	        super (newAppCode,newBzdOid);
	        opDesc += " aplicacion " + newAppCode + " identificador del Bzd " + newBzdOid;
	        _init();
	}
    /**
     * Constructor con la configuración de acceso al EJB
     */
	public EJBBusinessDelegateInvocationHandler(final String newAppCode, final String newBzdOid,
												final boolean newCheckLocal,
												final String newEjbJndi,final Class newEjbHomeClassDef,
												final String newContextFactory,final String newContextURLProvider,
												final String newContextUser,final String newContextPassword) throws BzdConfigException {
		// Delegates using the home class's name; a null class makes getName throw
		// NullPointerException.
		this(newAppCode,newBzdOid,
			 newCheckLocal,
			 newEjbJndi,newEjbHomeClassDef.getName(),
			 newContextFactory,newContextURLProvider,newContextUser,newContextPassword);
	}   
	/**
	 * Builds the settings from arguments instead of the file and caches them, but creates no bean;
	 * _remoteEJB stays null until doInvoke runs _init, which then finds this cached entry.
	 */
	public EJBBusinessDelegateInvocationHandler(final String newAppCode, final String newBzdOid,
												final boolean newCheckLocal,
												final String newEjbJndi,final String newEjbHomeClassName,
												final String newContextFactory,final String newContextURLProvider,
												final String newContextUser,final String newContextPassword) throws BzdConfigException {
        super (newAppCode,newBzdOid);
        
        EJBConfigWrapper cfg = new EJBConfigWrapper(newAppCode,newBzdOid);
        
        cfg.checkLocal = newCheckLocal;
        // Remote is the default; it changes only through the checkLocalHomeInterface result below.
        cfg.isLocal = false;
        
        // With checkLocal, isLocal takes the result of checkLocalHomeInterface only when both the
        // JNDI name and the home class are non-null; otherwise the remote interface is used.
        if (cfg.checkLocal) {
        	// The same JNDI name and home class serve as both the local and the remote settings.
        	cfg.addLocalEJBProperty("ejbLocalJndi",newEjbJndi);
        	cfg.addLocalEJBProperty("ejbLocalHomeClassName",newEjbHomeClassName);
	    	
	    	// si hay parámetros configurados para el ejb local... comprobar si contiene una definición de un EJBLocalHome
	    	if (cfg.getLocalEJBProperty("ejbLocalJndi") != null && cfg.getLocalEJBProperty("ejbLocalHomeClassName") != null) {
	    		// comprobar si contiene una definición para el interface local del EJB
				cfg.isLocal = ServiceLocator.getInstance(null)
										.checkLocalHomeInterface(cfg.getLocalEJBProperty("ejbLocalJndi"));
	    	}
        }
		// Remote settings are recorded even when the local interface is chosen; _init reads them
		// only when isLocal is false.
		cfg.addRemoteEJBProperty("ejbRemoteJndi",newEjbJndi);
		cfg.addRemoteEJBProperty("ejbRemoteHomeClassName",newEjbHomeClassName);
		
		cfg.addRemoteEJBProperty("contextFactory",newContextFactory);
		cfg.addRemoteEJBProperty("contextURLProvider",newContextURLProvider);
		cfg.addRemoteEJBProperty("contextUser",newContextUser);
		cfg.addRemoteEJBProperty("contextPassword",newContextPassword);
		
		_ejbCfgCache.put(cfg.ejbKey,cfg);
	}
///////////////////////////////////////////////////////////////////////////////////////////
//	OPERATIONS
///////////////////////////////////////////////////////////////////////////////////////////
	@Override
	Object doInvoke(final Method method,
                 	final Object[] args) throws Throwable {
        // Each call reruns _init, resolves the target method on the freshly created bean's runtime
        // class, and invokes it. Bean exceptions are unwrapped as described below; any other
        // exception is logged and rethrown unchanged.
        log.debug("{}.Invocando al EJB ...", opDesc);
		try {
			// Runs before every invocation: the settings come from the cache after the first load,
			// but a new bean instance is created each time.
			_init(); // Obtiene la configuración y una instancia del EJB

            if (log.isTraceEnabled()) {
                // Any exception raised while tracing is ignored, so trace output can never stop
                // the call itself.
                try {
                    // Print de los argumentos:
                    log.trace("{}.Invocar el metodo {} en el Objeto, con los argumentos:", opDesc, method.getName());
                    Class[] params = method.getParameterTypes();
                    if (params != null && params.length > 0) {
                        for (int i = 0; i < params.length;i++) {
                            log.trace("\targ["+i+"] : "+params[i].getName());
                        }
                    }

                    //Print del objeto:
                    log.trace("{}.Definición de la clase del EJB:", opDesc);

                    Method[] metodos = this._remoteEJB.getClass().getMethods();

                    if (metodos != null && metodos.length > 0) {
                        StringBuffer metodo = new StringBuffer();
                        for (int i = 0; i < metodos.length;i++) {
                            metodo.setLength(0);
                            metodo.append("\tmetodo: ");
                            metodo.append(metodos[i].getName()).append('(');
                            Class[] paramsMet = metodos[i].getParameterTypes();
                            if (paramsMet != null && paramsMet.length > 0 ) {
                                for (int j = 0; j < paramsMet.length;j++) {
                                    metodo.append(paramsMet[j].getName()).append(',');
                                }
                                // Drops the trailing comma after the last parameter type; methods
                                // without parameters skip this, giving "name()".
                                metodo.deleteCharAt(metodo.length() - 1);
                            }
                            metodo.append(')');
                            log.trace(metodo.toString());
                        }
                    }
                } catch(Exception ex) {
                }
            }

			// Matching uses the interface method's name and exact parameter types on the bean's
			// concrete class; if no such public method exists, NoSuchMethodException goes to the
			// outer catch.
			Method remoteMethod = this._remoteEJB.getClass().getMethod(method.getName(), method.getParameterTypes());

			return remoteMethod.invoke(this._remoteEJB,args);
		} catch (InvocationTargetException invTgtEx) {
			// Unwraps the bean's exception so callers see the underlying business or system error
			// instead of the reflection wrapper.
			log.error("{}.Error en la invocacion ...", opDesc);
			// sacar el Throwable original
			if (invTgtEx.getTargetException() instanceof EJBException) {

                log.error("REF-EJB-HOME >>>>>>>>>>>>> {}.Error en la invocacion EJBException ...", opDesc);

                // An EJBException with a nested exception is replaced by that nested exception;
                // otherwise the EJBException itself is thrown.
                Throwable cause = ((EJBException)invTgtEx.getTargetException()).getCausedByException();
                if (cause != null) {
                    throw cause;
                } else {
                    log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion EJBException cause es null...", opDesc)		;
                    throw (EJBException)invTgtEx.getTargetException();
                }
			} else if (invTgtEx.getTargetException() instanceof RemoteException) {
                log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion RemoteException ...", opDesc);

                // Without a cause, the RemoteException itself is printed and rethrown.
                Throwable cause = invTgtEx.getTargetException().getCause();

                if (cause == null) {
                    log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion RemoteException cause es null...", opDesc);
                    invTgtEx.getTargetException().printStackTrace(System.out);
                    throw invTgtEx.getTargetException();
                } else {
                    // Nested RemoteException: its own cause decides the result. If that cause is
                    // null, the outer RemoteException is rethrown.
                    if (cause instanceof RemoteException) {
                        log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion RemoteException cause es RemoteException...", opDesc);
                        Throwable remoteCauseExc = cause.getCause();
                        if (remoteCauseExc == null) {
                            log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion RemoteException cause es RemoteException y remotecause es null...", opDesc);
                            invTgtEx.getTargetException().printStackTrace(System.out);
                            throw invTgtEx.getTargetException();
                        } else if (remoteCauseExc instanceof EJBException) {
                            log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion RemoteException cause es RemoteException y remotecause es EJBException...", opDesc);
                            Throwable ejbCause = ((EJBException)remoteCauseExc).getCausedByException();
                            if (ejbCause != null) {
                                log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion RemoteException cause es RemoteException y remotecause es EJBException y ejbCause no es null, se lanza...", opDesc);
                                ejbCause.printStackTrace(System.out);
                                throw ejbCause;
                            } else {
                                log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion RemoteException cause es RemoteException y remotecause es EJBException y ejbCause es null...", opDesc);
                                throw cause;
                            }
                        } else if (remoteCauseExc instanceof ClassCastException) {
                            log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion RemoteException cause es RemoteException y remotecause es ClassCastException...", opDesc);

                            // ClassCastException genérica => Lanza una traza sobre lo que está pasando...
                            log.error("Ha ocurrido un ClassCastException al invocar al metodo {} del objeto {}. Si es una invocación vía EJBs, es posible que el tipo de retorno NO sea Serializable...verifica las trazas.",method,_remoteEJB.getClass().getName());
                        }
                        // Every other non-null inner cause, including a ClassCastException after
                        // its hint is logged, is thrown as is.
                        throw remoteCauseExc;
                    } else if (cause instanceof EJBException) {
                        log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion RemoteException cause es EJBException...", opDesc);
                        Throwable ejbCause = ((EJBException) cause).getCausedByException();
                        if (ejbCause != null) {
                            log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion RemoteException cause es EJBException y ejbCause no es null, se lanza...", opDesc);
                            ejbCause.printStackTrace(System.out);
                            throw ejbCause;
                        } else {
                            log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion RemoteException cause es EJBException y ejbCause es null...", opDesc);
                            throw cause;
                        }
                    } else if (cause instanceof ClassCastException) {
                        log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion RemoteException cause es ClassCastException...", opDesc);

                        // ClassCastException genérica => Lanza una traza sobre lo que está pasando...
                        log.error("Ha ocurrido un ClassCastException al invocar al metodo {} del objeto {}. Si es una invocación vía EJBs, es posible que el tipo de retorno NO sea Serializable...verifica las trazas.",method,_remoteEJB.getClass().getName());
                    }

                    // A cause that is neither RemoteException nor EJBException is thrown directly,
                    // after an extra hint when it is a ClassCastException.
                    throw cause;
                }
			} else {
                log.error("REF-EJB-HOME >>>>>>>>>>>>>{}.Error en la invocacion No es una excepcion de EJBs, asi que lanzar lo que sea...", opDesc);
                // Target exceptions other than EJB and RMI ones are rethrown still wrapped in
                // InvocationTargetException.
                throw invTgtEx;
            }
		} catch (Exception ex) {
			// Exceptions thrown from the InvocationTargetException handler above do not reach this
			// catch. It receives BzdConfigException from _init and reflection errors such as
			// NoSuchMethodException or IllegalAccessException, and rethrows them unchanged.
			log.error("{}.Error :{}",opDesc,ex.getMessage());
			ex.printStackTrace(System.out);
			throw ex;
		}
	}
    /**
     * Gets the cached settings for this delegate, loading and caching them from the configuration
     * file if absent, then sets _remoteEJB through the local or the remote home. Throws
     * BzdConfigException when remote settings are incomplete or no instance results.
     */
    private void _init() throws BzdConfigException {
        log.debug("{}.Inicializando ....{}.{}",opDesc, this.getAppCode(), this.getBzdOid());
        // The key must match EJBConfigWrapper's appCode + "." + bzdOid format, or every call would
        // reload the file.
        EJBConfigWrapper cfg = (EJBConfigWrapper)_ejbCfgCache.get(this.getAppCode() + "." + this.getBzdOid());

        // Concurrent first calls may each load the settings; the later put simply replaces the
        // earlier, equal entry.
        if (cfg == null) {
        	log.debug("{}.La configuración no está en la cache, así que cargarla desde el fichero...",opDesc);

        	cfg = new EJBConfigWrapper(this.getAppCode(),this.getBzdOid());

	    	// Valor del parametro checkLocal 
	    	String checkLocalStr = getBzdConfigProperty(this.getAppCode(),this.getBzdOid(),
	    					  							"checkLocal","bzdRemote/checkLocal");
	    	if (checkLocalStr == null) {
	    		log.debug("No esta definido el parametro businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/checkLocal " +
	    				   "en el fichero de configuracion de BZD.\r\nSe utilizará por defecto el interfaz remoto...");
	    	}
	    	// Only the exact string "true" enables the local check; null, "TRUE" or any other
	    	// value means remote.
	    	boolean checkLocal = checkLocalStr == null ? false : "true".equals(checkLocalStr);
	    	cfg.checkLocal = checkLocal;
            
            // parámetros de conexión 
	    	cfg.isLocal = false;
	    	// The local interface is chosen only if both local settings exist and
	    	// checkLocalHomeInterface reports a local home at that JNDI name.
	    	if (checkLocal) {
                log.debug("{}.Obtener una definición de la interfaz local ...", opDesc);
	    		cfg.addLocalEJBProperty("ejbLocalJndi",
	    								getBzdConfigProperty(this.getAppCode(),this.getBzdOid(),
				    							  			 "ejbLocalJndi","bzdRemote/localJndiName"));
	    		cfg.addLocalEJBProperty("ejbLocalHomeClassName",
	    								getBzdConfigProperty(this.getAppCode(),this.getBzdOid(),
				    							  			 "ejbLocalHomeClassName","bzdRemote/homeLocalClass"));
		    	
		    	
		    	// si hay parámetros configurados para el ejb local... comprobar si contiene una definición de un EJBLocalHome
		    	if (cfg.getLocalEJBProperty("ejbLocalJndi") != null && cfg.getLocalEJBProperty("ejbLocalHomeClassName") != null) {
		    		// comprobar si contiene una definición para el interface local del EJB
					cfg.isLocal = ServiceLocator.getInstance(null)
		    								.checkLocalHomeInterface(cfg.getLocalEJBProperty("ejbLocalJndi"));					    	
		    	}
	    	}

            // parámetros de configuración remota
	    	
            log.debug("{}.Obtener una definición de la interfaz remota ...",opDesc);
	    	
	    	// Remote settings are always loaded, even when local access is chosen, so they are
	    	// cached together in one entry.
	    	cfg.addRemoteEJBProperty("ejbRemoteJndi",
									 getBzdConfigProperty(this.getAppCode(),this.getBzdOid(),
											 			  "ejbRemoteJndi","bzdRemote/remoteJndiName"));
	    	cfg.addRemoteEJBProperty("ejbRemoteHomeClassName",
	    							 getBzdConfigProperty(this.getAppCode(),this.getBzdOid(),
								                          "ejbRemoteHomeClassName","bzdRemote/homeRemoteClass"));

	    	cfg.addRemoteEJBProperty("contextFactory",getBzdConfigProperty(this.getAppCode(),this.getBzdOid(),
	    																   "contextFactory","bzdRemote/context/factory"));        	
	    	cfg.addRemoteEJBProperty("contextURLProvider",getBzdConfigProperty(this.getAppCode(),this.getBzdOid(),
				   															   "contextURLProvider","bzdRemote/context/url"));
	    	cfg.addRemoteEJBProperty("contextUser",getBzdConfigProperty(this.getAppCode(),this.getBzdOid(),
	    																"contextUser","bzdRemote/context/user"));
	    	cfg.addRemoteEJBProperty("contextPassword",getBzdConfigProperty(this.getAppCode(),this.getBzdOid(),
	    																   	"contextPassword","bzdRemote/context/password"));

	    	// cachear la definición de la configuración para el EJB
	    	_ejbCfgCache.put(cfg.ejbKey,cfg);
        }
        
        // contextPassword is left out of this debug output.
        if (log.isDebugEnabled()) {
            log.debug("{}.Obtener la interfaz de la configuracion a partir de la clave {}:",opDesc,cfg.ejbKey);              
            log.debug("\tejbLocalJndi={}",cfg.getLocalEJBProperty("ejbLocalJndi"));
            log.debug("\tejbLocalHomeClassName={}",cfg.getLocalEJBProperty("ejbLocalHomeClassName"));
            log.debug("\tejbRemoteJndi={}",cfg.getRemoteEJBProperty("ejbRemoteJndi"));
            log.debug("\tejbRemoteHomeClassName={}",cfg.getRemoteEJBProperty("ejbRemoteHomeClassName"));
            log.debug("\tcontextFactory={}",cfg.getRemoteEJBProperty("contextFactory"));
            log.debug("\tcontextURLProvider={}",cfg.getRemoteEJBProperty("contextURLProvider"));
            log.debug("\tcontextUser={}",cfg.getRemoteEJBProperty("contextUser"));
        }

        // Obtener una instancia del EJB:
        if (cfg.isLocal) {
			// Acceso local
            log.debug("{}.Utilizando la interfaz LOCAL.", opDesc);
			// No context properties are passed for local access; if the local home cannot be used,
			// _initTargetEJB falls back to a remote lookup with these same local JNDI name and
			// home class.
			this._remoteEJB = this._initTargetEJB(true,
                                				  cfg.getLocalEJBProperty("ejbLocalJndi"),cfg.getLocalEJBProperty("ejbLocalHomeClassName"),
                                				  null);
	    } else {
			// comprobar que los parámetros de conexión al EJB remoto existen
			if (cfg.getRemoteEJBProperty("ejbRemoteJndi") == null || cfg.getRemoteEJBProperty("ejbRemoteHomeClassName") == null) {
				// Remote access needs both the JNDI name and the home class; either one missing
				// stops initialization here.
				throw new BzdConfigException("NO estan definidos los parametros businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/remoteJndiName" + " y " +
											 "businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote/homeRemoteClass en el fichero de configuracion del BZD");
			}
			// Acceso remoto
            log.debug("{}.Utilizando la interfaz REMOTA.", opDesc);
			// Context properties are built only when contextFactory is configured; otherwise props
			// stays null and the remote lookup takes the form without a URL. When contextFactory
			// is set, url must be set too: Properties rejects null values with NullPointerException.
			// Without user and password the access is anonymous.
			Properties props = null;
			if (cfg.getRemoteEJBProperty("contextFactory") != null) {
				props = new Properties();
				props.put("factory",cfg.getRemoteEJBProperty("contextFactory"));
				props.put("url",cfg.getRemoteEJBProperty("contextURLProvider"));
				if (cfg.getRemoteEJBProperty("contextUser") != null) props.put("user",cfg.getRemoteEJBProperty("contextUser"));
				if (cfg.getRemoteEJBProperty("contextPassword") != null) props.put("password",cfg.getRemoteEJBProperty("contextPassword"));
			}
			// Props is null when no context factory is configured, which selects the lookup
			// without a URL in _initTargetEJB.
			this._remoteEJB = this._initTargetEJB(false,
								  				  cfg.getRemoteEJBProperty("ejbRemoteJndi"),cfg.getRemoteEJBProperty("ejbRemoteHomeClassName"),
								  				  props);
        }
        
        // Both _initTargetEJB variants return null instead of throwing, so any lookup or creation
        // failure surfaces here as BzdConfigException.
        if (this._remoteEJB == null) {
			throw new BzdConfigException("NO se ha podido inicializar el EJB remoto!!!");
        }
        
        log.debug("{}.Finalizada la inicialización !!!!!.", opDesc);
    }

	/**
	 * Resolves the home class from its name before delegating; for a class that cannot be found it
	 * logs and returns null, which _init turns into BzdConfigException.
	 */
	private Object _initTargetEJB(final boolean useLocal,
								  final String inHomeJndiName,final String inHomeClassName,
								  final Properties props) {
		Object outEJB = null;
		try {
			outEJB = this._initTargetEJB(useLocal,
									     inHomeJndiName,
									     ReflectionUtils.getObjectClassDef(inHomeClassName),
									     props);
		} catch(ClassNotFoundException ex) {
			ex.printStackTrace(System.out);
            log.error("NO se puede encontrar la clase home "+ inHomeClassName + " del ejb jndi:"+inHomeJndiName + " REVISA EL CLASSPATH!!");
		}		
		return outEJB;
	}
	/**
	 * Obtains the home interface and creates a bean instance through EJBAdapter, trying the local
	 * home first when useLocal is set and falling back to remote. Every failure is logged and
	 * yields null.
	 */
	private Object _initTargetEJB(final boolean useLocal,
								  final String inHomeJndiName,@SuppressWarnings("rawtypes") final Class inHomeClass,
								  final Properties props) {
		Object outObj = null;
		try {
			// Set when the local home is null or its lookup or creation throws; it triggers the
			// remote attempt below.
			boolean useLocalFailed = false;
			if (useLocal) {
                log.debug("{}.Creando una instancia del EJB local.", opDesc);
				
				try {
					EJBLocalHome localHome = ServiceLocator.getInstance(props).getLocalHome(inHomeJndiName,inHomeClass);
					log.trace("Obtener una instancia del EJB Local {}",inHomeClass);
	
					if (localHome != null) {
						log.trace("Obtenida una instancia del EJB Local {}",inHomeClass);
						// The bean is created with null arguments for both of the adapter's extra
						// parameters.
						outObj = EJBAdapter.createLocalEJB(localHome,null,null);
					} else {
						// No se ha podido instanciar el objeto local: intentarlo con el remoto
						log.trace("La instancia del EJB Local {} es null !!!! Intentarlo con la remota...",inHomeClass);
	
						// A null local home is treated like a failure, so the remote path runs
						// with the same JNDI name and class.
						useLocalFailed = true;
					}
				} catch (Throwable th) {
					log.warn("Create EJB local instance failed. TRY with remote .... Error: {}",th.getMessage());
					useLocalFailed = true;
				}
			}
			// Reached for remote access or after a failed local attempt.
			if (useLocal == false || useLocalFailed == true) {
                log.debug("{}.Creando una instancia del EJB remoto.", opDesc);
				EJBHome home = null;
				if (props != null) {
					// With props, the lookup takes the "url" entry; _init always stores that entry
					// whenever it builds props.
					home = ServiceLocator.getInstance(props).getRemoteHome(inHomeJndiName,
																		   props.get("url").toString(),inHomeClass);
					log.trace("Obtener una instancia remota para {} - {} - {}",
                              inHomeJndiName,props.get("url").toString(),inHomeClass);
				} else {
					// Without props, the lookup uses only the JNDI name and home class.
					home = ServiceLocator.getInstance(props).getRemoteHome(inHomeJndiName,inHomeClass);
					log.trace("Obtener una instancia remota para {} - {}",
                              inHomeJndiName,inHomeClass);
				}
				// A null remote home leaves outObj null, so the caller reports the failure.
				if (home != null) {
					outObj = EJBAdapter.createRemoteEJB(home,null,null);
				}
			}
		} catch (ServiceLocatorException slEx) {
			// Lookup failures are logged and swallowed; the method still returns, with outObj
			// null.
			log.error("\r\n\r\n\r\n\r\nNo se ha podido obtener acceder al interfaz home del EJB {}: {}",
					  inHomeJndiName,slEx.toString());
			slEx.printStackTrace(System.out);
		} catch (Throwable th) {
			log.error("\r\n\r\n\r\n\r\nNo se ha podido obtener una instancia del EJB {}. Error al llamar al metodo create(): {}",
					  inHomeJndiName,th.toString());
			th.printStackTrace(System.out);
		}

		// Called on every path, success or failure, just before the result is returned.
		setRetryTimes(1);
		return outObj;
	}
}
