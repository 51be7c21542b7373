package com.solmevo.r01f.ejb;

import com.solmevo.r01f.reflection.ReflectionUtils;

import jakarta.ejb.EJBHome;
import jakarta.ejb.EJBLocalHome;
import jakarta.ejb.EJBObject;
import jakarta.ejb.Handle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Description:</b><p>Component that performs:
 *  <ul>
 *  <li>EJB's Home Interface searches.</li>
 *  <li>EJB Remote interoperability.</li>
 *  </ul>
 * </p>
 */
public class ServiceLocator {
	
	////////////////////////////////////////////////////////////////////////////////////////////
	//	ATTIBUTES
	////////////////////////////////////////////////////////////////////////////////////////////
	private static final Logger log = LoggerFactory.getLogger(ServiceLocator.class);
	
	private static final String LOCAL_INTERFACE_PREFIX = "";
	private static final String REMOTE_INTERFACE_PREFIX = "";
	
	private transient Map _ejbHomeReferences;
	
	private static final String DEFAULT_JNDI_CONTEXT_URL = "default";
	/////////////////////////////////////////////////////////////
	private static final class LocatorSingletonHolder {
		static final ServiceLocator instance = new ServiceLocator();
	}
	private static final class ContextMapSingletonHolder {
		static Map contextMap= new Hashtable();
		public static Context getContext(String urlContext) {
			Context c = (Context)contextMap.get(urlContext);
			if (c == null) {
				log.error("El contexto para la url "+urlContext+" NO se encuentra en la cache de contextos. ¿se ha llamado previamente a getInitialContext?");
			}
			return c;
		}
		public static Context getInitialContext (java.util.Properties props) throws NamingException {
			if (props != null) {
				String factory = props.get("factory").toString();
				String url = props.get("url").toString();
				String user = (String)props.get("user");
				String password = (String)props.get("password");
				if (contextMap.get(url) == null) {
					Properties h = new Properties();
					h.put(Context.INITIAL_CONTEXT_FACTORY, factory);
					h.put(Context.PROVIDER_URL, url);
					if (user != null) h.put(Context.SECURITY_PRINCIPAL, user);
					if (password != null) h.put(Context.SECURITY_CREDENTIALS, password);
		
					Context c = new InitialContext(h);
					contextMap.put(url, c);
					return c;			
				} 
				else return (Context)contextMap.get(url);				
				
				
				
			} else {
				if (contextMap.get(DEFAULT_JNDI_CONTEXT_URL) == null) {
					Context ic = new InitialContext();
					contextMap.put(DEFAULT_JNDI_CONTEXT_URL, ic);
					return ic;
				} else {
					return (Context)contextMap.get(DEFAULT_JNDI_CONTEXT_URL);
				}

			}
		}
	}
	ServiceLocator() {
		this._ejbHomeReferences = new Hashtable();
	}
	
	public static ServiceLocator getInstance() {
		return getInstance(null);
	}
	public static ServiceLocator getInstance(java.util.Properties props) {
		//------------
		//Obtener el contexto inicial (sistema de archivos del tipo nombre-recurso)
		try {
			ContextMapSingletonHolder.getInitialContext(props);
		}
		catch(javax.naming.NamingException namEx) {
			namEx.printStackTrace(System.out);
			log.error("No se ha podido obtener el contexto inicial del árbol JNDI: {}",namEx.getMessage());
		}
		return LocatorSingletonHolder.instance;
	}

	/**
	 * <b>Description :</b> Obtains the Home Local interface associated with the EJB by the given JNDI name
	 * @param jndiName JNDI Name of the EJB whose home interface is associated
	 * @return Home Local interface
	 */
	public EJBLocalHome getLocalHome(final String jndiName) {
		Object home = null;

		// Se busca el home en el array "local" de home de los ejbs
		if (!this._ejbHomeReferences.isEmpty())
			home = this._ejbHomeReferences.get(LOCAL_INTERFACE_PREFIX + jndiName);

		// Si no se ha encontrado en el array de "home-referencias" se
		// busca a traves de jndi
		if (home == null) {
			log.trace("	...se intenta buscar el interfaz home local con el nombre: {}",
					LOCAL_INTERFACE_PREFIX + jndiName);
			try {
				home = _jndiFind(LOCAL_INTERFACE_PREFIX + jndiName,DEFAULT_JNDI_CONTEXT_URL);
			} 
			catch (NamingException namEx) {
				log.trace("NO se ha encontrado el interfaz home LOCAL del ejb con el nombre jndi: {} : {}",
						LOCAL_INTERFACE_PREFIX + jndiName,namEx.getExplanation());
			}//fin de catch		 
		}//fin de if

		if (home != null) {
			this._ejbHomeReferences.put(jndiName, home);
		} // fin de if
		else {
			log.trace("NO se ha encontrado el interfaz home del ejb. Se ha buscado el home local con el nombre JNDI: {} y el home con el nombre JNDI: {}",
					LOCAL_INTERFACE_PREFIX + jndiName,LOCAL_INTERFACE_PREFIX + jndiName);
		}
		return (EJBLocalHome) home;
	}

	/**
	 * <b>Description :</b> Obtains the Home Local interface associated with the EJB by the given JNDI name
	 * @param jndiName JNDI Name of the EJB whose home interface is associated
	 * @param homeClassDef The home interface class definition
	 * @return Home Local interface
	 */
	public EJBLocalHome getLocalHome(final String jndiName,final Class homeClassDef) {
		EJBLocalHome home = this.getLocalHome(jndiName);

		if (home != null) {
			try {
				home = (EJBLocalHome)PortableRemoteObject.narrow(home,homeClassDef);
			} // fin de try
			catch(java.lang.ClassCastException ccEx) {
				ccEx.printStackTrace(System.out);
				log.error("Error al hacer un narrow a {} del home de tipo {} > {}",
						homeClassDef.getName(),home.getClass().getName(),ccEx.getMessage());				
				home = null;
			}
		}

		if (home == null) {
			log.error("NO se ha podido obtener el interfaz home local al ejb jndi:{} haciendo narrow a la clase {}",
					jndiName,homeClassDef != null ? homeClassDef.getName() : null);			
		}
		return home;
	}

	/**
	 * <b>Description :</b> Obtains the Home Local interface associated with the EJB by the given JNDI name
	 * @param jndiName JNDI Name of the EJB whose home interface is associated
	 * @param homeClassName The home interface class name
	 * @return Home Local interface
	 */
	@SuppressWarnings("all")
	public EJBLocalHome getLocalHome(final String jndiName,final String homeClassName) throws ServiceLocatorException {
		try {
			Class homeClassDef = ReflectionUtils.getObjectClassDef(homeClassName);

			return this.getLocalHome(jndiName,homeClassDef);
		} // fin de try
		catch(java.lang.ClassNotFoundException cnfEx) {
			throw new ServiceLocatorException("No se encuentra la clase del interfaz home " + homeClassName,cnfEx);
		}
	}

	/**
	 * <b>Description :</b> Checks if it exists a home interface associated to the EJB by the given JNDI Name
	 * @param jndiName JNDI Name of the EJB whose home interface is associated
	 * @return Whether or not it exists an home interface
	 */
	public boolean checkLocalHomeInterface(final String jndiName) {
		Object home = null;

		if (!this._ejbHomeReferences.isEmpty()) {
			if (_ejbHomeReferences.containsKey(LOCAL_INTERFACE_PREFIX + jndiName)) {
				return true;
			} // fin de if
		} // fin de if

		// Se busca el home en el array "local" de home de los ejbs
		home = this.getLocalHome(LOCAL_INTERFACE_PREFIX + jndiName);
		return (home != null ? true : false);
	}

	/**
	 * <b>Description :</b> Obtains the Home Remote interface associated with the EJB by the given JNDI name
	 * @param jndiName JNDI Name of the EJB whose home interface is associated
	 * @param theUrlProvider JNDI provider url whose context is used for the search
	 * @return Home Remote interface
	 */
	public EJBHome getRemoteHome(final String jndiName,String theUrlProvider) {
		Object home = null;

		// Se busca el home en el array "local" de home de los ejbs
		if (this._ejbHomeReferences != null && !this._ejbHomeReferences.isEmpty())
			home = this._ejbHomeReferences.get(theUrlProvider + "|" + REMOTE_INTERFACE_PREFIX + jndiName);

		// Si no se ha encontrado en el array de "home-referencias" se
		// busca a traves de jndi
		if (home == null) {
			log.trace("	...el ejb NO esta en local asi que se intenta buscar el interfaz home con el nombre: {}",
					REMOTE_INTERFACE_PREFIX + jndiName);
			try {
				home = _jndiFind(REMOTE_INTERFACE_PREFIX + jndiName,theUrlProvider);
			} 		// fin de try
			catch (NamingException namEx) {
				log.trace("NO se ha encontrado el interfaz home del ejb con el nombre jndi: {} : {}",
						REMOTE_INTERFACE_PREFIX + jndiName,namEx.getExplanation());
			}//fin de catch		 
			
			if (home != null) {
				this._ejbHomeReferences.put(theUrlProvider + "|" + REMOTE_INTERFACE_PREFIX + jndiName, home);
			} // fin de if		
			else {
				log.trace("NO se ha encontrado el interfaz home del ejb. Se ha buscado el home local con el nombre JNDI: {} y el home con el nombre JNDI: {}",
						REMOTE_INTERFACE_PREFIX + jndiName,REMOTE_INTERFACE_PREFIX + jndiName);				
			}
		} // fin de if		
		else {
			log.trace("REF-EJB-HOME >>>>>>>>>>>>> eL EJB home no es nulo ..............OK");
		}	
		return (EJBHome) home;
	}

	/**
	 * <b>Description:</b> Obtains the Home Remote interface and narrows it to the given class
	 * @param jndiName JNDI Name of the EJB whose home interface is associated
	 * @param theUrlProvider JNDI provider url whose context is used for the search
	 * @param homeClassDef The home interface class definition
	 * @return Home Remote interface
	 */
	public EJBHome getRemoteHome(final String jndiName,String theUrlProvider,final Class homeClassDef) {
		EJBHome home = this.getRemoteHome(jndiName,theUrlProvider);

		if (home != null && homeClassDef != null) {
			try {
				home = (EJBHome) PortableRemoteObject.narrow(home,homeClassDef);
			} // fin de try
			catch(java.lang.ClassCastException ccEx) {
				ccEx.printStackTrace(System.out);
				log.error("Error al hacer un narrow a {} del home de tipo {} > {}",
						homeClassDef.getName(),home.getClass().getName(),ccEx.getMessage());				
				home = null;
			}			
		}
		
		if (home == null) {
			log.error("NO se ha podido obtener el interfaz home remoto al ejb jndi:{} haciendo narrow a la clase {}",
					jndiName,homeClassDef != null ? homeClassDef.getName() : null);			
		}
		return home;
	}
	/**
	 * <b>Description :</b> Obtains the Home Remote interface associated with the EJB by the given JNDI name
	 * @param jndiName JNDI Name of the EJB whose home interface is associated
	 * @return Home Remote interface
	 */
	public EJBHome getRemoteHome(final String jndiName) {	
		return getRemoteHome(jndiName,DEFAULT_JNDI_CONTEXT_URL);
	}

	/**
	 * <b>Description :</b> Obtains the Home Remote interface associated with the EJB by the given JNDI name
	 * @param jndiName JNDI Name of the EJB whose home interface is associated
	 * @param homeClassDef The home interface class definition 
	 * @return Home Remote interface
	 */
	public EJBHome getRemoteHome(final String jndiName,final Class homeClassDef) {
		return this.getRemoteHome(jndiName,DEFAULT_JNDI_CONTEXT_URL,homeClassDef);
	}

	/**
	 * <b>Description :</b> Obtains the Home Remote interface associated with the EJB by the given JNDI name
	 * @param jndiName JNDI Name of the EJB whose home interface is associated
	 * @param theUrlProvider JNDI provider url whose context is used for the search
	 * @param homeClassName The home interface class name
	 * @return Home Remote interface
	 */
	@SuppressWarnings("all")
	public EJBHome getRemoteHome(final String jndiName,final String theUrlProvider,final String homeClassName) throws ServiceLocatorException {
		try {
			Class homeClassDef = ReflectionUtils.getObjectClassDef(homeClassName);

			return this.getRemoteHome(jndiName,theUrlProvider,homeClassDef);
		} // fin de try
		catch(java.lang.ClassNotFoundException cnfEx) {
			throw new ServiceLocatorException("No se encuentra la clase del interfaz home " + homeClassName,cnfEx);
		}
	}

	/**
	 * <b>Description:</b> Rebuilds the EJB object from its serialized handle
	 * @param id serialized handle as obtained by getId
	 * @return the EJB object; null if id is null
	 * @throws ServiceLocatorException
	 */
	public EJBObject getService(String id) throws ServiceLocatorException {
		if (id==null) return null;
		try {						
			byte[] bytes = id.getBytes(StandardCharsets.ISO_8859_1);
			InputStream io = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(io);
			
			Handle handle = (Handle)ois.readObject();
			return handle.getEJBObject();		
		}
		catch(IOException ex) {
			throw new ServiceLocatorException(ex);
		}
		catch(ClassNotFoundException cnfEx) {
			throw new ServiceLocatorException(cnfEx);
		}
	}

	/**
	 * <b>Description:</b> Serializes the handle of the given EJB object as a String
	 * @param ejbObject the EJB object
	 * @return the serialized handle
	 * @throws ServiceLocatorException
	 */
	protected String getId(EJBObject ejbObject) throws ServiceLocatorException {
		try {
			//-- Genera la cadena de bytes
			Handle handle = ejbObject.getHandle();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();		
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(handle);
			oos.flush();
			oos.close();			
			//-- Convierte la cadena de bytes en String
			return new String(baos.toByteArray(),StandardCharsets.ISO_8859_1);
		}
		catch(RemoteException remEx) {
			throw new ServiceLocatorException(remEx);
		}
		catch(IOException ioEx) {
			throw new ServiceLocatorException(ioEx);
		}
	}

	/**
	 * <b>Description:</b> Obtiene el home local o remoto del EJB dado
	 * @param isLocal si true obtiene el interfaz home local, si false el remoto 
	 * @param jndiName nombre JNDI asociado al EJB
	 * @param homeClassDef clase que define al interfaz home del EJB
	 * @return el interfaz home del EJB
	 * @throws ServiceLocatorException
	 */
	public Object obtainHome(final boolean isLocal,
							 final String jndiName,
							 final Class homeClassDef) throws ServiceLocatorException {
		return this.obtainHome(isLocal,
							   jndiName,
							   homeClassDef,
							   null);
	}
	/**
	 * <b>Description:</b> Obtiene el home local o remoto del EJB dado
	 * @param isLocal si true obtiene el interfaz home local, si false el remoto 
	 * @param jndiName nombre JNDI asociado al EJB
	 * @param homeClassDef clase que define al interfaz home del EJB
	 * @param props contiene los datos para la conexión jndi 
	 * @return el interfaz home del EJB
	 * @throws ServiceLocatorException
	 */
	public Object obtainHome(final boolean isLocal,
							 final String jndiName,
							 final Class homeClassDef,
							 final java.util.Properties props) throws ServiceLocatorException {
		log.debug("...obteniendo el interfaz Home (local: {})",isLocal);

		// El home
		Object home = null;
		// [0] Localiza el EJBHome
		if (homeClassDef == null) {
			if (isLocal) {
				home = ServiceLocator.getInstance(null).getLocalHome(jndiName);
			}
			else {
				home = ServiceLocator.getInstance(props)
									 .getRemoteHome(jndiName,props != null ? props.get("url").toString() : DEFAULT_JNDI_CONTEXT_URL);
			}
		}
		else {
			if (isLocal) {
				home = ServiceLocator.getInstance(null).getLocalHome(jndiName,
																	 homeClassDef);
			}
			else {
				home = ServiceLocator.getInstance(props)
									 .getRemoteHome(jndiName,
											 		props != null ? props.get("url").toString() : DEFAULT_JNDI_CONTEXT_URL,
											 		homeClassDef);
			}
		}
		if (home == null) {
			log.error("Error al obtener el interfaz home del EJB {}",jndiName);
			throw new ServiceLocatorException("No se ha podido obtener el interfaz home del EJB " + jndiName);
		}

		return home;
	}
	/**
	 * <b>Description:</b> Looks up the given JNDI name in the cached context of the given provider url
	 * @param jndiName JNDI name to look up
	 * @param theUrlProvider provider url of the context
	 * @return the bound object
	 * @throws NamingException
	 */
	private Object _jndiFind(final String jndiName,String theUrlProvider) throws NamingException {
		Context ctx = ContextMapSingletonHolder.getContext(theUrlProvider);
		if (ctx == null) throw new NamingException("No hay contexto JNDI para la url " + theUrlProvider);
		return ctx.lookup(jndiName);
	}		
}
