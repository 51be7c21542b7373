package com.solmevo.r01f.servicelocator;

import com.solmevo.r01f.util.R01FProperties;

import jakarta.ejb.EJBHome;
import jakarta.ejb.EJBLocalHome;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.rmi.PortableRemoteObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Factoria java para generar los Home de los distintos componentes JEE
 */
public class R01FEJBHomeFactory
{

	/**
	 *  Logger de la clase
	 */
	private static final Logger log = LoggerFactory.getLogger(R01FEJBHomeFactory.class);


	/*  STRINGS DE LOS NOMBRES DE APPLICACION POR DEFECTO */
	public static final String APPLICATION_DEFAULT="default";

	/**
	 *  Atributos
	 */
	private static Hashtable instance;						// Instancias de la factoria por aplicacion y nombre

	/**
	 * Null after the (application, name) constructor. The first lookup that needs it creates it. It is
	 * reused by local lookups and by remote references that have no properties of their own.
	 */
	private Context dcResInitialContext;			// Contexto inicial utilizado para el lookup
	/**
	 * One cache shared by local and remote lookups, keyed only by the reference name.
	 */
	private Map ejbHomes;					// Cache de los ejbsHomes obtenidos
	private String instanceName = "";				// Nombre de la instancia de la factoria
	private String instanceApp = "";        // Nombre de la aplicación.


	/**
	 *  Construye la factoria por defecto
	 */
	private R01FEJBHomeFactory() throws NamingException
	{
		dcResInitialContext = new InitialContext();
		ejbHomes = Collections.synchronizedMap(new HashMap());
		this.instanceName = APPLICATION_DEFAULT;
		this.instanceApp = APPLICATION_DEFAULT;
	}

	/**
	 *  Obtiene la instancia por defecto del R01FEJBHomeFactory
	 *
	 * @return R01FEJBHomeFactory
	 */
	public static R01FEJBHomeFactory getInstance()
	{
		return getInstance(APPLICATION_DEFAULT,APPLICATION_DEFAULT);
	}

	/**
	 *  Construye una instancia de la factoria a partir de la aplicacion y el nombre de la instancia
	 *
	 * @param application Nombre de la aplicacion
	 * @param name Nombre de la instancia
	 */
	private R01FEJBHomeFactory(String application,String name)
	{
		this.instanceName = name;
		this.instanceApp = application;
		ejbHomes = Collections.synchronizedMap(new HashMap());
	}

	/**
	 *  Obtiene la instancia del R01FEJBHomeFactory a partir de la aplicacion y el nombre de la instancia
	 *
	 * @param application Nombre de la aplicacion
	 * @param name Nombre de la instancia
	 * @return R01FEJBHomeFactory
	 */
	public static synchronized R01FEJBHomeFactory getInstance(String application,String name)
	{
		// The key is the (application, name) pair, so ("ab","c") and ("a","bc") are distinct.
		if (instance == null) instance = new Hashtable();
		R01FEJBHomeFactory fInstance = null;

		if (instance.get(Arrays.asList(application,name)) == null)
		{
			fInstance = new R01FEJBHomeFactory(application,name);
			instance.put(Arrays.asList(application,name),fInstance);
		}
		else
		{
			fInstance = (R01FEJBHomeFactory) instance.get(Arrays.asList(application,name));
		}
		return fInstance;
	}

	/**
	 *  Obtiene un EJBLocalHome a partir del nombre completo de un EJB
	 *
	 * @param ejbReferenceComponent: El nombre del EJB componente es el mismo de la interfaz Home, por
	 * ejemplo: r01f.ejb.SesionLogHome
	 * @return EJBLocalHome
	 * @throws NamingException
	 */
	public EJBLocalHome lookupByLocalEJBReference(String ejbReferenceComponent) throws NamingException
	{
		// Comprobar si el contexto de JNDI existe
		if (dcResInitialContext == null)
		{
			// Built from the default environment. The per-reference properties are used only on
			// the remote path.
			dcResInitialContext = new InitialContext();
		}
		// Buscar el home en el map
		Object home = ejbHomes.get(ejbReferenceComponent);
		if (home == null)   // Si no lo encuentra en la cache
		{
			// Buscarlo en el JNDI
			home = dcResInitialContext.lookup("" + ejbReferenceComponent);
			// Añadirlo a la cache
			ejbHomes.put(ejbReferenceComponent,home);
		}
		// Whatever object is cached under this name is returned, cast to EJBLocalHome.
		return (EJBLocalHome) home;
	}

	/**
	 *  Obtiene un EJBHome a partir del nombre completo de un EJB
	 *
	 * @param ejbReferenceComponent: El nombre del EJB componente es el mismo de la interfaz Home, por
	 * ejemplo: r01f.ejb.SesionLogHome
	 * @param homeClass: La clase de la interfaz Home
	 * @return EJBHome
	 * @throws NamingException
	 */
	public EJBHome lookupByRemoteEJBReference(String ejbReferenceComponent,
	                                          Class homeClass) throws NamingException
	{

		Hashtable env = null;
		Object obj = null;

		// Buscar el home en el map
		Object home = ejbHomes.get(ejbReferenceComponent);
		if (home == null)   // Si no lo encuentra en la cache
		{
			env = new Hashtable();
			// Buscarlo en el JNDI
			Context lookupContext;
			{

				// Uses properties "ejbs/<ref>/initial_context_factory" and
				// "ejbs/<ref>/provider_url" of instanceApp to build a context for this reference.
				// Without them the shared context is used, created from the default environment if needed.
				String contextFactory = R01FProperties.getProperty(instanceApp,"ejbs/" + ejbReferenceComponent + "/initial_context_factory");
				String providerUrl = R01FProperties.getProperty(instanceApp,"ejbs/" + ejbReferenceComponent + "/provider_url");
				if (contextFactory != null) env.put("java.naming.factory.initial",contextFactory);
				if (providerUrl != null) env.put("java.naming.provider.url",providerUrl);

				if (!env.isEmpty())
				{
					lookupContext = new InitialContext(env);
				}
				else
				{
					if (dcResInitialContext == null) dcResInitialContext = new InitialContext(env);
					lookupContext = dcResInitialContext;
				}
			}

			try
			{
				obj = lookupContext.lookup("" + ejbReferenceComponent);
				// Remote homes are narrowed to homeClass before they are cached.
				home = PortableRemoteObject.narrow(obj,homeClass);
				// Añadirlo a la cache
				ejbHomes.put(ejbReferenceComponent,home);
			}
			catch (NoInitialContextException e)
			{
				// Fallback when no initial context can be built. It overwrites both env entries
				// with a fixed factory class and the "r01ft" PROVIDER_URL property, then retries
				// once.
				env.put("java.naming.factory.initial",
				        "weblogic.jndi.WLInitialContextFactory");
				env.put("java.naming.provider.url",
				        R01FProperties.getProperty("r01ft","PROVIDER_URL"));
				dcResInitialContext = new InitialContext(env);
				obj = dcResInitialContext.lookup("" + ejbReferenceComponent);
				home = PortableRemoteObject.narrow(obj,homeClass);
				// Añadirlo a la cache
				ejbHomes.put(ejbReferenceComponent,home);
			}
			catch (Exception e)
			{
				// Any other failure is logged and thrown as a NamingException. home is not
				// cached, so the next call tries the lookup again.
				log.error(e.getMessage(),e);
				if (e instanceof NamingException) throw (NamingException) e;
				NamingException ne = new NamingException(e.getMessage());
				ne.setRootCause(e);
				throw ne;
			}
		}
		return (EJBHome) home;
	}
}
