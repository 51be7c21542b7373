package com.solmevo.r01f.guids;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;

import java.util.Hashtable;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gestiona la creación de GUIDS
 * Esta clase ofrece un singleton
 * Para crear GUIDGenerator...
 *
 * <pre class="brush:java">
 * 		GUIDDispenser disp = GUIDDispenserManager.createDispenser();						// crea una instancia con la secuencia 'default' y el appCode 'r01ft' predeterminado
 *		GUIDDispenser disp = GUIDDispenserManager.createDispenser("codigoAplicacion");		// crea una instancia con la secuencia 'default' y el appCode
 * 		GUIDDispenser disp = GUIDDispenserManager.createDispenser("codigoAplicacion","SecuenciaX");
 * </pre>
 */
public class GUIDDispenserManager {
	
	/////////////////////////////////////////////////////////////////////
	//  FIELDS
	/////////////////////////////////////////////////////////////////////	
	private static final Logger log = LoggerFactory.getLogger(GUIDDispenserManager.class);
	
	// Cada uno de los generadores de cada una de las aplicaciones
	// se almacenan en un tabla hash:
	Map dispensers = null;
	
	
	
	
		
	/////////////////////////////////////////////////////////////////////
	//  SINGLETON
	/////////////////////////////////////////////////////////////////////	
	/**
	 * Singleton inner class
	 */
	private static final class SingletonHolder {
		/**
		 * Holder idiom: the instance is built on first access to SingletonHolder, and the JVM
		 * makes class initialisation thread-safe.
		 */
		public static final GUIDDispenserManager instance = new GUIDDispenserManager();
		
		static {
			// Set in the static initializer, so the map already exists before any caller can lock
			// on it.
			instance.dispensers = new Hashtable();
		}
	}
		
	
	
	
	/////////////////////////////////////////////////////////////////////
	//  CONSTRUCTORS
	/////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 */
	GUIDDispenserManager() {}

	
	
	
	/////////////////////////////////////////////////////////////////////
	//  METHODS
	/////////////////////////////////////////////////////////////////////	
	/**
	 * Crea un dispensador de ID de recursos
	 * @return
	 * @throws GUIDDispenserException
	 */
	public static GUIDDispenser createDispenser() throws GUIDDispenserException {
		// Same as createDispenser("r01ft","default").
		return GUIDDispenserManager.createDispenser("r01ft","default");
	}
	/**
	 * Crea un dispensador de ID de recursos
	 * @param appCode
	 * @return
	 * @throws GUIDDispenserException
	 */
	public static GUIDDispenser createDispenser(final String appCode) throws GUIDDispenserException {
		return GUIDDispenserManager.createDispenser(appCode,"default");
	}	
	/**
	 * Crea un dispensador de ID de recursos
	 * @param appCode
	 * @param sequenceId
	 * @return
	 * @throws GUIDDispenserException
	 */
	public static GUIDDispenser createDispenser(final String appCode,
											 	final String sequenceId) throws GUIDDispenserException {
		GUIDDispenser outDispenser = null;
		synchronized (SingletonHolder.instance.dispensers) {
			// Primero se mira si ya se habia creado el dispensador:
			if(SingletonHolder.instance.dispensers != null && sequenceId != null) {
				// Cache key is appCode + "." + sequenceId, for example "r01ft.default".
				outDispenser = (GUIDDispenser) SingletonHolder.instance.dispensers.get(appCode + "." + sequenceId);
			}
		}

		// The lock is released between this lookup and the creation below. A concurrent caller may
		// build a second definition, but the overload re-checks under the lock, so only one
		// dispenser is stored.
		if(outDispenser == null) {
			log.debug("El dispenser " + sequenceId + " de la aplicacion " + appCode + " NO estaba creado...se crea ahora!");
			// Si no estaba creado se tiene que crear y almacenar en la lista
			// Se crea la configuracion:
			GUIDDispenserDef newDispenserDef = new GUIDDispenserDef(appCode,
																	sequenceId);
			// A null appCode makes the GUIDDispenserDef constructor throw
			// IllegalArgumentException, which is unchecked and is not wrapped in
			// GUIDDispenserException.
			outDispenser = GUIDDispenserManager.createDispenser(newDispenserDef);
		}
		
		if(outDispenser == null)
			throw new GUIDDispenserException("La secuencia '" + sequenceId  + "' no se ha inicializado!");
		
		return outDispenser;
	}
	/**
	 * Crea un dispensador de ID de recursos
	 * @param  newDispenserDef
	 * @return
	 * @throws GUIDDispenserException
	 */
	public static GUIDDispenser createDispenser(final GUIDDispenserDef newDispenserDef) throws GUIDDispenserException {
		// Null definitions are rejected before the lock is taken.
		if (newDispenserDef == null) throw new GUIDDispenserException("La definicion del dispenser es nula!");
		
		GUIDDispenser dispenser = null;
		synchronized (SingletonHolder.instance.dispensers) {
			// Built from the definition's own fields; a definition with a null sequenceName gets
			// the key "app.null".
			String dispenserKey = newDispenserDef.appCode + "." + newDispenserDef.sequenceName;
			if (SingletonHolder.instance.dispensers != null) {
				dispenser = (GUIDDispenser) SingletonHolder.instance.dispensers.get(dispenserKey);
			}
			if (dispenser == null) {
				// Si no existe el generador se crea:
				dispenser = (GUIDDispenser) SingletonHolder.instance.dispensers.get(dispenserKey);
				if (dispenser == null) {
					// si no existe una nueva instancia creado y guardado previamente:
					// => Crea una nueva instancia
					try {
						// The configured class needs a constructor taking a GUIDDispenserDef. A
						// class that does not implement GUIDDispenser ends in the
						// ClassCastException branch.
						dispenser = (GUIDDispenser) ReflectionUtils.getObjectInstance(newDispenserDef.dispenserClass,
									new Class<?>[]{GUIDDispenserDef.class},
									new Object[]{newDispenserDef},
									true /*init*/);
						// Si la clase es nula => error!
						if(dispenser == null) 
							throw new GUIDDispenserException("No se puede crear el dispenser de guids: " 
															 + newDispenserDef.dispenserClass + ",key:" 
															 + newDispenserDef.appCode + "." + newDispenserDef.sequenceName);
						
						// almacena en la tabla de dispensadores
						SingletonHolder.instance.dispensers.put(dispenserKey,dispenser);
						
						// Reached only after a successful put, so each key is logged once, at warn
						// level.
						log.warn("GUIDGenerator >\r\n" + newDispenserDef.composeDebugInfo());
					} catch (ReflectionException refEx) {
						throw new GUIDDispenserException("No se puede crear el dispensador de guids " 
														 + newDispenserDef.dispenserClass + ",key:" 
														 + newDispenserDef.appCode + "." + newDispenserDef.sequenceName,
														 refEx);
					} catch (ClassCastException ccEx) {
						throw new GUIDDispenserException("La clase " + newDispenserDef.dispenserClass 
														 + " no implementa el interfaz " 
														 + GUIDDispenser.class.getName());
					}
				}
			}
			// Lookup, instantiation and storage all happen under one lock, so each key is
			// instantiated at most once.
			return dispenser;
		}
	}
}
