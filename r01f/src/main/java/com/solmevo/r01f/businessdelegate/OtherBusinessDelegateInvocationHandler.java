/*
 * Forwards each proxied call to a custom InvocationHandler whose class is named by the
 * "handlerClass" configuration property or by a constructor argument. The handler is created by
 * reflection, and failures are only logged, so doInvoke creates it again on first use if it is
 * still null. On every call the BZD oid is placed in front of the original arguments. The
 * handler's invoke(Object, Method, Object[]) is then called by reflection. Exceptions thrown by
 * the handler propagate as InvocationTargetException, and other reflection failures are wrapped in
 * an IOException.
 */
package com.solmevo.r01f.businessdelegate;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Proxy dinámico para invocaciones a negocios locales "otros"
 */
class OtherBusinessDelegateInvocationHandler
	 extends BaseBusinessDelegateInvocationHandler {

	private static final Logger log = LoggerFactory.getLogger(OtherBusinessDelegateInvocationHandler.class);
/////////////////////////////////////////////////////////////////////////////////////////
//  FIELDS
/////////////////////////////////////////////////////////////////////////////////////////
	private transient InvocationHandler _implOtherInvocationHandler  = null;	

/////////////////////////////////////////////////////////////////////////////////////////
//  CONSTRUCTOR
/////////////////////////////////////////////////////////////////////////////
	public OtherBusinessDelegateInvocationHandler() {
		super();
	}
	public OtherBusinessDelegateInvocationHandler(final String newAppCode, final String newBzdOid) throws BzdConfigException {
		super(newAppCode,newBzdOid);
		// _init reports a missing class name, but it does not check whether the handler was
		// created. A failed creation leaves the field null until doInvoke tries again.
		_init();
	}
	public OtherBusinessDelegateInvocationHandler(final String newAppCode, final String newBzdOid,final String newBzdImplClassName) throws BzdConfigException {
		super(newAppCode,newBzdOid);
		if (newBzdImplClassName == null) throw new BzdConfigException("No esta definido el parametro businessDelegatesConfig/businessDelegate[@oid='...']/bzdRemote en el fichero de configuracion del BZD");
		_instaceBzdImpl(newBzdImplClassName);
	}
/////////////////////////////////////////////////////////////////////////////////////////
//
/////////////////////////////////////////////////////////////////////////////////////////
	Object doInvoke(final Method method,final Object[] args) throws Throwable {
		String handlerClass = null;		
		// The handler is created lazily here, for example after the no-argument constructor or
		// after an earlier creation failed. When creation fails again, the call ends with
		// BzdConfigException.
		if (_implOtherInvocationHandler == null) {
			handlerClass = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(this.getAppCode(),this.getBzdOid(),
																					  "handlerClass","handlerClass");	
			_instaceBzdImpl(handlerClass);
			if (_implOtherInvocationHandler == null) throw new BzdConfigException(new StringBuilder("No se ha podido crear el Handler Customizado: ").append(handlerClass).toString());
		} else {
			// The name is taken from the live instance so that the Class.forName lookup below
			// works even when the handler came from a constructor argument.
			handlerClass = _implOtherInvocationHandler.getClass().getName();
		}
		// El oid del BZD se antepone a los argumentos originales
		Object[] argsWithBzdOid = new Object[args.length + 1];
		// The array grows by one slot. For example, args {a, b} becomes {oid, a, b}.
		argsWithBzdOid[0] = this.getBzdOid();
		for (int i = 0 ; i < args.length ; i++) {
				argsWithBzdOid[i+1] = args[i];
		}
		// Se llama por reflexion al metodo invoke del handler customizado
		Method invokingMethod = Class.forName(handlerClass).getMethod("invoke",Object.class,method.getClass(),argsWithBzdOid.getClass()); 
		try {
				// The handler instance itself is passed in the proxy slot, and the real proxy
				// object is not passed on.
				Object[] argValueToInvoke = {_implOtherInvocationHandler,method,argsWithBzdOid};
				return invokingMethod.invoke(_implOtherInvocationHandler,argValueToInvoke);
		} catch (final InvocationTargetException itEx) {
				// La excepcion del handler se relanza tal cual: invoke() la desenvuelve para el llamante
				throw itEx;
		} catch (final Exception e) {
				// Dumps the system properties and the stack trace, then wraps the failure with the
				// handler class name.
				System.getProperties().list(System.err);
				e.printStackTrace();
				throw new IOException(new StringBuilder("Error al invocar el metodo atrav\u00e9s del Handler Cystomizado: \n")
											 .append(":Handler Customizado:").append(handlerClass).toString(),e);
		}
	}
	private void _init() throws BzdConfigException {
		String bzdImplClassName = BaseBusinessDelegateInvocationHandler.getBzdConfigProperty(this.getAppCode(),this.getBzdOid(),"handlerClass",
																							"handlerClass");																						
		if (bzdImplClassName == null) throw new BzdConfigException("No esta definido el parametro businessDelegatesConfig/businessDelegate[@oid='...']/handlerClass en el fichero de configuracion del BZD");
		_instaceBzdImpl(bzdImplClassName);
	}
	private void _instaceBzdImpl(final String bzdImplClassName) {
		try {
			// A class that does not implement InvocationHandler fails at this cast with a
			// ClassCastException, which the ReflectionException handler does not catch.
			_implOtherInvocationHandler = (InvocationHandler)ReflectionUtils.getObjectInstance(bzdImplClassName);
		} catch(final ReflectionException refEx) {
			refEx.printStackTrace(System.out);
			log.error(new StringBuilder(">>>No se ha podido crear el objeto ").append(bzdImplClassName).append(": ").append(refEx.toString()).toString());
		}
	}		
}
