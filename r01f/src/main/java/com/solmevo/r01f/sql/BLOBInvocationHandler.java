/*
 * Dynamic-proxy handler that forwards every proxied call to an Oracle BLOB. It looks up a public
 * method with the same name and parameter types on the BLOB's runtime class. When the
 * useWeblogicLOBS setting is true, the constructor first unwraps a WebLogic Blob wrapper to reach
 * the vendor object.
 */
package com.solmevo.r01f.sql;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Blob;

import oracle.sql.BLOB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BLOBInvocationHandler implements InvocationHandler 
{

    private static final Logger log = LoggerFactory.getLogger(BLOBInvocationHandler.class);

    /**
     * Read once when the class loads, so a later change to the setting has no effect on this
     * class.
     */
    private static final boolean isWeblogic = XMLProperties.getBoolean("r01ft","database/useWeblogicLOBS") ;
    
	private BLOB _blobInstance;
	
    public BLOBInvocationHandler(final Blob blob) {
        if (isWeblogic)
        	_blobInstance = (BLOB) ((weblogic.jdbc.wrapper.Blob)blob).getVendorObj();
        else
        	_blobInstance = (BLOB) blob;
    }
    

	
	public Object invoke(final Object proxy,final Method method,final Object[] args) throws Throwable {
	    if (method == null) return null;
		try {
		    // getMethod finds only public methods, so each proxied interface method needs an
		    // identical public signature on the BLOB class.
		    Method lobMethod = _blobInstance.getClass().getMethod(method.getName(),method.getParameterTypes());
		    return lobMethod.invoke(_blobInstance, args);		    
		} catch (NoSuchMethodException nsmEx) {
		    log.error("No se encuentra el metodo (" + method + ") en el objeto " + _blobInstance.getClass().getName() + ". Este objeto DEBE TENER LOS MISMOS METODOS y CON LA MISMA SIGNATURA que el Business Delegate!!!");
		    throw nsmEx;
	    } catch (IllegalAccessException illAccEx) {
	        // Access failures are rethrown wrapped in a plain Exception.
	        throw new Exception(illAccEx);
		} catch (InvocationTargetException invTgtEx) {
		    // Rethrows the BLOB method's own exception rather than the reflection wrapper, so
		    // proxy callers see the real cause.
		    throw invTgtEx.getTargetException(); 
		} 
	}
}
