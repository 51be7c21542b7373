/*
 * Forwards each proxied call to an instance of a plain Java class whose name comes from the BZD
 * configuration property "bzdRemote" or from a constructor argument, and which is created by
 * reflection through ReflectionUtils. The constructors that take an app code and oid build that
 * instance right away. They throw BzdConfigException when the class name is null or when no
 * instance results. doInvoke then finds a public method on the instance that has the proxied
 * method's name and parameter types, and calls it with the same arguments. The no-argument
 * constructor creates no instance.
 */
package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proxy dinámico para invocaciones a negocios locales de tipo Clase Java
 */
class LocalClassBusinessDelegateInvocationHandler
     extends BaseBusinessDelegateInvocationHandler {

	/**
	 * Used only to report failures to create the implementation object by reflection.
	 */
	private static final Logger log = LoggerFactory.getLogger(LocalClassBusinessDelegateInvocationHandler.class);

/////////////////////////////////////////////////////////////////////////////////////////
//  FIELDS
/////////////////////////////////////////////////////////////////////////////////////////
	private transient Object _implObject = null;

/////////////////////////////////////////////////////////////////////////////////////////
//  CONSTRUCTOR
/////////////////////////////////////////////////////////////////////////////////////////
	public LocalClassBusinessDelegateInvocationHandler() {
		super();
	}
	public LocalClassBusinessDelegateInvocationHandler(final String newAppCode, final String newBzdOid) throws BzdConfigException {
		super(newAppCode,newBzdOid);
		// Runs after super has stored the app code and oid, because _init reads the class name
		// from the configuration using both.
		_init();
	}
	public LocalClassBusinessDelegateInvocationHandler(final String newAppCode, final String newBzdOid,final String newBzdImplClassName) throws BzdConfigException {
		super(newAppCode,newBzdOid);
		if (newBzdImplClassName == null) throw new BzdConfigException("No esta definido el parametro businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote en el fichero de configuracion del BZD");
		_instaceBzdImpl(newBzdImplClassName);
		// _instaceBzdImpl does not throw on failure, so a null _implObject at this point is the
		// only sign that creation failed.
		if (_implObject == null) throw new BzdConfigException("No se ha podido crear el objeto " + newBzdImplClassName);
	}
/////////////////////////////////////////////////////////////////////////////////////////
//
/////////////////////////////////////////////////////////////////////////////////////////
	Object doInvoke(final Method method,final Object[] args) throws Throwable {
		// getMethod matches only public methods, inherited ones included, with exactly these
		// parameter types. The implementation class only needs a matching public method and need
		// not implement the proxied interface. A NoSuchMethodException from this lookup reaches
		// the caller.
		Method remoteMethod = _implObject.getClass().getMethod(method.getName(),method.getParameterTypes());
		// Any exception thrown by the target method comes back wrapped in
		// InvocationTargetException, which propagates through the throws Throwable clause.
		return remoteMethod.invoke(_implObject,args);
	}
	private void _init() throws BzdConfigException {
		// Looks up this delegate's "bzdRemote" entry, selected by the app code and oid that the
		// constructor set.
		String bzdImplClassName = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(this.getAppCode(),this.getBzdOid(),"bzdRemote",
																							"bzdRemote");																						
		if (bzdImplClassName == null) throw new BzdConfigException("No esta definido el parametro businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote en el fichero de configuracion del BZD");
		_instaceBzdImpl(bzdImplClassName);
		if (_implObject == null) throw new BzdConfigException("No se ha podido crear el objeto " + bzdImplClassName);
	}
	private void _instaceBzdImpl(final String bzdImplClassName) {
		try {
			// Creation failures are printed and logged here, not thrown; _implObject keeps its
			// previous value.
			_implObject = ReflectionUtils.getObjectInstance(bzdImplClassName);
		} catch(final ReflectionException refEx) {
			refEx.printStackTrace(System.out);
			log.error(new StringBuilder(">>>No se ha podido crear el objeto ").append(bzdImplClassName).append(": ").append(refEx.toString()).toString());
		}
	}
}
