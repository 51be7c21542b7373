/*
 * Dynamic-proxy handler that forwards every proxied call to an Oracle CLOB. It finds a public
 * method with the same name and parameter types on the CLOB's runtime class and invokes it
 * reflectively. When the useWeblogicLOBS setting is true, the Clob constructor unwraps a WebLogic
 * Clob wrapper to its vendor object. The no-argument constructor leaves the target CLOB null.
 */
package com.solmevo.r01f.sql;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Clob;

import oracle.sql.CLOB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CLOBInvocationHandler implements InvocationHandler 
{

    private static final Logger log = LoggerFactory.getLogger(CLOBInvocationHandler.class);

    /**
     * Read once when the class loads, so changing the setting later has no effect here.
     */
    private static final boolean isWeblogic = XMLProperties.getBoolean("r01ft","database/useWeblogicLOBS") ;
    
	private CLOB _clobInstance;
	
    public CLOBInvocationHandler() {
    	super();
    }
	/**
	 * The cast throws ClassCastException when the argument, or the unwrapped vendor object, is not
	 * an Oracle CLOB.
	 */
	public CLOBInvocationHandler(final Clob clob) {
        if (isWeblogic)
        	_clobInstance = (CLOB) ((weblogic.jdbc.wrapper.Clob)clob).getVendorObj();
        else
        	_clobInstance = (CLOB) clob;
    }
	

    public Object invoke(final Object proxy,final Method method,final Object[] args) throws Throwable {
   	    // A null method yields null without touching the CLOB.
   	    if (method == null) return null;
   	    try {
   	        // Resolution uses the exact parameter types, so an overload on the CLOB class with
   	        // different types is not matched.
   	        Method lobMethod = _clobInstance.getClass().getMethod(method.getName(),method.getParameterTypes());
   	        return lobMethod.invoke(_clobInstance, args);
   	    } catch (NoSuchMethodException nsmEx) {
   	        log.error("No se encuentra el metodo (" + method + ") en el objeto " + _clobInstance.getClass().getName() + ". Este objeto DEBE TENER LOS MISMOS METODOS y CON LA MISMA SIGNATURA que el Business Delegate!!!");
   	        throw nsmEx;
   	    } catch (IllegalAccessException illAccEx) {
   	        // Access failures are rethrown wrapped in a plain Exception.
   	        throw new Exception(illAccEx);
   	    } catch (InvocationTargetException invTgtEx) {
   	        // Rethrows the CLOB method's own exception, unwrapped from the reflection wrapper.
   	        throw invTgtEx.getTargetException(); 
   	    } 
   	}
}
