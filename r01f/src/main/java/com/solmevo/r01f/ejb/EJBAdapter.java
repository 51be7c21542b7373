package com.solmevo.r01f.ejb;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;

import jakarta.ejb.EJBHome;
import jakarta.ejb.EJBLocalHome;
import jakarta.ejb.EJBLocalObject;
import jakarta.ejb.EJBObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that call methods on EJB home and component interfaces by name through
 * ReflectionUtils.invokeMethod.
 */
public class EJBAdapter {

	/////////////////////////////////////////////////////////////////////////////////////////
	//	CLASS ATTRIBUTES
	/////////////////////////////////////////////////////////////////////////////////////////
	private static final Logger log = LoggerFactory.getLogger(EJBAdapter.class);
	
	/////////////////////////////////////////////////////////////////////////////////////////
	//	CONSTRUCTOR (private)
	/////////////////////////////////////////////////////////////////////////////////////////
	private EJBAdapter() {
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	//	createBean
	//////////////////////////////////////////////////////////////////////////////////////////
	public static EJBLocalObject createLocalEJB(final EJBLocalHome localHome) throws Throwable {
		// Passes null for both argument arrays. How they are matched to a create method is up to
		// ReflectionUtils.invokeMethod.
		return createLocalEJB(localHome,null,null);
	}
	public static EJBLocalObject createLocalEJB(final EJBLocalHome localHome,final Class[] ejbCreateArgsTypes, final Object[] ejbCreateArgsValues) throws Throwable {
		// Checked here so a null home gives IllegalArgumentException rather than a reflection
		// failure.
		if (localHome == null) throw new IllegalArgumentException("El interfaz home local es nulo!");
		// Throws ClassCastException if create returns something other than an EJBLocalObject.
		return (EJBLocalObject)invokeLocalHomeMethod(localHome,		// El interfaz home local
													 "create",		// El nombre del metodo en el interfaz home local del ejb
												     ejbCreateArgsTypes,ejbCreateArgsValues);	// Los argumentos para llamar al método en el interfaz home local del ejb
	}
	public static EJBObject createRemoteEJB(final EJBHome home) throws Throwable {
		return createRemoteEJB(home,null,null);
	}
	public static EJBObject createRemoteEJB(final EJBHome home,final Class[] ejbCreateArgsTypes,final Object[] ejbCreateArgsValues) throws Throwable {
		if (home == null) throw new IllegalArgumentException("El interfaz home remoto es nulo!");
		return (EJBObject)invokeRemoteHomeMethod(home,			// El interfaz home remoto 
											    "create",		// El nombre del metodo en el interfaz home remoto del ejb
											    ejbCreateArgsTypes,ejbCreateArgsValues);
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	//	findBean
	/////////////////////////////////////////////////////////////////////////////////////////
	public static EJBLocalObject findLocalEJBByPrimaryKey(final EJBLocalHome localHome,final Object pk,final String methodFinder) throws Throwable {
		// pk must not be null. The parameter type passed is pk's runtime class, not a declared
		// supertype.
		if (localHome == null) throw new IllegalArgumentException("El interfaz home local es nulo!");
		return (EJBLocalObject)invokeLocalHomeMethod(localHome,						// El interfaz home local
						 						 	 methodFinder, 					// El nombre del metodo en el interfaz home local del ejb
													 new Class[] {pk.getClass()},	// Los argumentos para llamar al método en el interfaz home local del ejb
													 new Object[] {pk});	
	}
	/**
	 * Same rules as the local variant: a non-null home and pk, and pk's runtime class as the
	 * parameter type.
	 */
	public static EJBObject findRemoteEJBByPrimaryKey(final EJBHome home,final Object pk,final String methodFinder) throws Throwable {
		if (home == null) throw new IllegalArgumentException("El interfaz home remoto es nulo!");
		return (EJBObject)invokeRemoteHomeMethod(home,						// El interfaz home remoto
												 methodFinder, 				// El nombre del metodo en el interfaz home remoto del ejb
												 new Class[] {pk.getClass()},	// Los argumentos para llamar al método en el interfaz home remoto del ejb
												 new Object[] {pk});
	}
	
	/**
	 * Uses the conventional home finder name "findByPrimaryKey".
	 */
	public static EJBLocalObject findLocalEJBByPrimaryKey(final EJBLocalHome localHome,final Object pk) throws Throwable {
		return findLocalEJBByPrimaryKey(localHome,pk,"findByPrimaryKey");
	}
	public static EJBObject findRemoteEJBByPrimaryKey(final EJBHome home,final Object pk) throws Throwable {
		return findRemoteEJBByPrimaryKey(home,pk,"findByPrimaryKey");
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	//	HOME INVOKER
	//		
	//	Permite llamar a cualquier método del interfaz home (local o remoto)
	/////////////////////////////////////////////////////////////////////////////////////////
	public static Object invokeLocalHomeMethod(final EJBLocalHome localHome,final String methodName,
							  			final Class[] argsTypes,final Object[] argsValues) throws Throwable {
		// Only ReflectionException is rewrapped, adding the method name and interface kind. Any
		// other Throwable propagates unchanged.
		try {
			log.debug("...invocando al metodo " + methodName + " en el interfaz home local del ejb");
			return ReflectionUtils.invokeMethod(localHome,		// El interfaz home local
												methodName, 	// El nombre del metodo en el interfaz home local del ejb
												argsTypes,argsValues);	// Los argumentos para llamar al método en el interfaz home local del ejb
		} catch(final ReflectionException refEx) {
			throw new ReflectionException("Error al llamar al metodo " + methodName + " en el interfaz home local del ejb: " + refEx.toString(),refEx);
		}
	}
	/**
	 * Remote counterpart of invokeLocalHomeMethod with the same exception handling.
	 */
	public static Object invokeRemoteHomeMethod(final EJBHome home,final String methodName,
							  			 final Class[] argsTypes,final Object[] argsValues) throws Throwable {
		try {
			log.debug("...invocando al metodo " + methodName + " en el interfaz home remoto ejb");
			return ReflectionUtils.invokeMethod(home, 			// El interfaz home remoto
												methodName, 	// El nombre del metodo en el interfaz home remoto del ejb
												argsTypes,argsValues);	
		} catch(final ReflectionException refEx) {
			throw new ReflectionException("Error al llamar al metodo " + methodName + " en el interfaz home remoto del ejb: " + refEx.toString(),refEx);
		}
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	//	INTERFACE INVOKER
	//		
	//	Permite llamar a cualquier método del interfaz (local o remoto)
	/////////////////////////////////////////////////////////////////////////////////////////
	public static Object invokeLocalMethod(final EJBLocalObject localObj,final String methodName,
							  			final Class[] argsTypes,final Object[] argsValues) throws Throwable {
		// The component object is not null-checked. A null goes straight to
		// ReflectionUtils.invokeMethod.
		try {
			log.debug("...invocando al metodo " + methodName + " en el interfaz local del ejb");
			return ReflectionUtils.invokeMethod(localObj,		// El interfaz local
												methodName, 	// El nombre del metodo en el interfaz local del ejb
												argsTypes,argsValues);	// Los argumentos para llamar al método en el interfaz local del ejb
		} catch(final ReflectionException refEx) {
			throw new ReflectionException("Error al llamar al metodo " + methodName + " en el interfaz local del ejb: " + refEx.toString(),refEx);
		}
	}
	public static Object invokeRemoteMethod(final EJBObject remoteObj,final String methodName,
							  			 final Class[] argsTypes,final Object[] argsValues) throws Throwable {
		try {
			log.debug("...invocando al metodo " + methodName + " en el interfaz remoto del ejb");
			return ReflectionUtils.invokeMethod(remoteObj, 		// El interfaz remoto
												methodName, 	// El nombre del metodo en el interfaz remoto del ejb
												argsTypes,argsValues);	
		} catch(final ReflectionException refEx) {
			throw new ReflectionException("Error al llamar al metodo " + methodName + " en el interfaz remoto del ejb: " + refEx.toString(),refEx);
		}
	}
}
