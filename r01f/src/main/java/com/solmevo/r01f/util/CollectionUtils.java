package com.solmevo.r01f.util;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.objects.listelements.ListElement;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementacion de utilidades para colecciones
 */
public class CollectionUtils {
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	/////////////////////////////////////////////////////////////////////////////////////////
	private static final Logger log = LoggerFactory.getLogger(CollectionUtils.class);
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// Interface comun (para uso generico)
	/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Obtiene la UNICA entrada de un mapa que contiene SOLO 1 elemento
	 * @param theMap el mapa con un SOLO elemento
	 * @return la {@link Map.Entry} que contiene la clave y valor
	 */
	public static Map.Entry getSingleElementFromMap(final Map theMap) {
		// A null or empty map gives null. A map with more than one entry gives whichever entry its
		// iterator returns first.
		Map.Entry outEntry = null;
		
		if (theMap == null) return outEntry;
		
		Iterator it = theMap.entrySet().iterator();
		while(it.hasNext()) {
			outEntry = (Map.Entry)it.next();
			break;				// Solo se considera el primer elemento
		}
		return outEntry;
	}
	
	/**
	 * A partir de un array de arrays distintos, obtener los elementos que son comunes a todos los arrays
	 * Por ejemplo, dados dos arrays de Strings
	 * 							String[] array1 = new String[] {"1","2","3","4","5"};
	 * 							String[] array2 = new String[] {"3","4","5","6"};
	 * 							Object[] outArrays = CollectionUtils.obtainArraysCommonElements(new Object[] {array1,array2},new StringDefaultComparator());
	 *							outArrays iba a ser un array de String (String[]) cuyo tamaño es 3 y contiene los Strings "3","4" y "5".
						
	 * La forma (String[]) outArrays no funciona... es necesario implementar un for (como se puede ver en cualquiera de los tests),
	 * Como se que tipo de datos tengo?
	 * @param arrays array cuyos elementos son los arrays a comparar
	 * @param comparatorImpl comparador usado para decidir si dos elementos son iguales
	 * @return los elementos comunes o null si no hay ninguno
	 */
	public static Object[] obtainArraysCommonElements(final Object[] arrays,
													  final Comparator comparatorImpl) {
		// With a single array, every element of it is returned, because the inner loop skips the
		// guide array itself.
		if (arrays == null || arrays.length == 0) return null;
		
		Collection outCommonElements = new ArrayList();
	
		// Localizar el array mas pequeño -este sera el elemento "guia" y
		// Se recorre asi el array más pequeño
		int currArrayMinLength = Integer.MAX_VALUE;
		int currSmallestArray = -1;
		for (int i=0; i < arrays.length; i++) {
			// Every entry must itself be an Object[]. An array of primitives or any other object
			// fails this cast with ClassCastException. On equal lengths the strict < keeps the
			// first one by index.
			if (((Object [])arrays[i]).length < currArrayMinLength) {
				currArrayMinLength = ((Object [])arrays[i]).length;
				currSmallestArray = i;
			}
		}
		
		// Recorrer todos los elementos del array mas pequeño buscando su presencia en todos los demas arrays
		// (si se encuentra el elemento en todos --> el elemento es comun)
		Object[] currArray = null;
		boolean elementFoundInThisArray = false;
		boolean elementFoundInAllArrays = false;
		// Only the smallest array is walked, so each candidate is tested against the larger ones.
		// An empty smallest array means no candidates and the result is null. Duplicates in it are
		// added once per occurrence, and the result keeps its order.
		for (int i=0; i < ((Object [])arrays[currSmallestArray]).length; i++) {
			elementFoundInAllArrays = true;
			
			// Recorrer todos los demas arrays
			loverArrays:
			for (int j=0; j < arrays.length; j++) {
				
				// Ignorar el propio array mas pequeño
				if (j == currSmallestArray) continue; 
				
				// Recorrer el array completo comparando cada elemento
				currArray = (Object[]) arrays[j];
				elementFoundInThisArray = false;
				for (int k=0; k < currArray.length; k++) {
					
					// Es el mismo elemento?
					try {
						// The comparator receives the element of the other array first and the
						// guide element second. This matters for comparators that are not
						// symmetric.
						int comparisionResult = comparatorImpl.compare(currArray[k],((Object [])arrays[currSmallestArray])[i]);
						if (comparisionResult == 0) {
							elementFoundInThisArray = true;
						}
					}
					catch(Exception e) {
						e.printStackTrace(System.out);
					}
				}
				
				// NO se ha encontrado el elemento en jarray
				if (!elementFoundInThisArray) {
					
					// Si el elemento NO se encuentra en este array --> NO es comun
					elementFoundInAllArrays = false;
					
					// Salir del for de jarray
					break loverArrays;
				}
			}
			// Si el elemento ha sido encontrado en TODOS los arrays --> es comun a los arrays
			if (elementFoundInAllArrays) {
				outCommonElements.add(((Object [])arrays[currSmallestArray])[i]);
			}
		}
		// Returns null rather than an empty array when nothing is common. Example:
		// {"1","2","3","4","5"} and {"3","4","5","6"} give {"3","4","5"}, since the second array
		// is the guide.
		return outCommonElements.size() == 0 ? null : outCommonElements.toArray(new Object[outCommonElements.size()]);
	}
	/**
	 * Convierte un array de Strings en una lista
	 * @param strArray el array de strings
	 * @return la lista
	 */
	public static List strArrayToList(final String[] strArray) {
		if (strArray == null) return null;
		// An empty array still gives a list, and only a null array gives null.
		if (strArray.length == 0) return new Vector();
		
		List outList = new Vector(strArray.length);
		for (int i=0; i < strArray.length; i++) {
			outList.add(strArray[i]);
		}
		return outList;
	}
	/**
	 * Convierte automaticamente un array de Objetos en una lista
	 * @param inArray el array de objetos a convertir
	 * @param listImplName el nombre de implementacion de la lista de salida 
	 * 		  (se usa {@link ReflectionUtils#getObjectInstance(String)}
	 * @return la lista con los elementos del array
	 * @throws CollectionConverterException
	 */
	public static List convertObjectArrayIntoList(final Object[] inArray,
											      final String listImplName) throws CollectionConverterException {
		// The list class name is checked before the array, so a null name fails even when inArray
		// is null.
		if (listImplName == null) throw new CollectionConverterException("No se ha pasado el nombre completo (con paquete) de la implementacion de lista que se desea!!");
		if (inArray == null) return null;
		
		List outList = null;
		try {
			// The class named must implement List, or this cast throws ClassCastException.
			outList = (List)ReflectionUtils.getObjectInstance(listImplName);
		} catch (ReflectionException ex) {
			throw new CollectionConverterException("No se puede obtener una instancia de la lista tipo " + listImplName);
		}
		for (int i=0; i < inArray.length; i++) {
			outList.add(inArray[i]);
		}
		return outList;
	}
 	/**
	 * Convierte un array de objetos en un mapa cuya clave es el miembro oid suministrado y el elemento es el objeto
	 * @param theArray el array de objetos
	 * @param oidMemberName el miembro que es la clave del objeto (si es null se usa "key")
	 * @param useAccessors si SI se obtiene el valor directamente mediante accesors
	 * 					   si NO se obtiene a traves de un field
	 * @return un mapa cuya clave es el valor del campo oid y el elemento cada entrada del array
	 * @throws CollectionConverterException
	 */
 	public static Map convertArrayIntoMap(final Object theArray, 
    							  		  final String oidMemberName,
    							  		  final boolean useAccessors) throws CollectionConverterException {
 		String theOidMemberName = oidMemberName;
 		// A null member name falls back to "key".
 		if (theOidMemberName == null) theOidMemberName = "key";
 		
 		Map outMap = null;
 		if (theArray == null) return outMap;
 		
 		// Comprobar que el objeto es un array
 		if (!ReflectionUtils.isArray(theArray.getClass())) throw new CollectionConverterException("No se puede convertir el array a mapa ya que el objeto suministrado NO es un array!!");	
 		
 		outMap = new HashMap();
 		
		// Recorrer el array y añadir cada entrada
    	Object currObj = null;
    	Object currObjOid = null;
    	try {
    		// Array.get boxes primitive elements, so arrays of primitives are accepted as well as
    		// object arrays.
    		for (int i=0; i < Array.getLength(theArray); i++) {
    			currObj = Array.get(theArray,i);
    			currObjOid = ReflectionUtils.getMemberValue(currObj,theOidMemberName,useAccessors);
        		// Later elements with the same oid replace earlier ones, so the map can be smaller
        		// than the array.
        		outMap.put(currObjOid,currObj);
			}
    		return outMap;
    	} catch (ReflectionException refEx) {
    		throw new CollectionConverterException("Error al acceder al miembro oid '" + theOidMemberName + "' en un objeto de la coleccion de tipo " + currObj.getClass().getName() + ": " + refEx.getMessage(),
    											   refEx);
    	}
 	}
 	/**
 	 * Convierte un {@link List} en un mapa cuya clave es el miembro oid suministrado y el elemento es el objeto
 	 * @param theList la lista de objetos
	 * @param oidMemberName el miembro que es la clave del objeto (si es null se usa "key")
	 * @param useAccessors si SI se obtiene el valor directamente mediante accesors
	 * 					   si NO se obtiene a traves de un field
 	 * @return el {@link Map} con la clave cuyo valor es el campo indicado y el elemento cada entrada de la lista
 	 */
 	public static Map convertListIntoMap(final List theList, 
								  		 final String oidMemberName,
								  		 final boolean useAccessors) throws CollectionConverterException {
 		String theOidMemberName = oidMemberName;
 		if (theOidMemberName == null) theOidMemberName = "key";
 		
 		Map outMap = null;
 		if (theList == null || theOidMemberName == null) return outMap;
 		
 		outMap = new HashMap();
 		
		// Recorrer la lista y añadir cada entrada
    	Object currObj = null;
    	Object currObjOid = null;
    	try {
    		Iterator it = theList.iterator();
    		while(it.hasNext()) {
    			currObj = it.next();
    			currObjOid = ReflectionUtils.getMemberValue(currObj,theOidMemberName,useAccessors);
        		// A repeated oid keeps only the last element of the list.
        		outMap.put(currObjOid,currObj);
			}
    		return outMap;
    	} catch (ReflectionException refEx) {
    		throw new CollectionConverterException("Error al acceder al miembro oid '" + theOidMemberName + "' en un objeto de la coleccion de tipo " + currObj.getClass().getName() + ": " + refEx.getMessage(),
    											   refEx);
    	}
 	}
 	/**
 	 * Obtiene las diferencias entre dos mapas, su estado inicial y final
 	 * @param mapInState1 el estado inicial
 	 * @param mapInState2 el estado final
 	 * @return 3 colecciones con: objetos añadidos (mapa2-mapa1), objetos borrados (mapa1-mapa2) y objetos existentes
 	 */
 	public static Collection[] obtainChangesInMap(final Map mapInState1,
 												  final Map mapInState2) {
 		return obtainChangesInMap(false,	// NO comprobar que los objetos son del mismo tipo
 								  mapInState1,mapInState2);
 	}
 	/**
 	 * Obtiene las diferencias entre dos mapas, su estado inicial y final
 	 * @param strict si se desea tener en cuenta que los objetos init y final deben ser del mismo tipo
 	 * @param mapInState1 el estado inicial
 	 * @param mapInState2 el estado final
 	 * @return 3 colecciones con: objetos añadidos (mapa2-mapa1), objetos borrados (mapa1-mapa2) y objetos existentes
 	 */
	public static Collection[] obtainChangesInMap(final boolean strict,
 												  final Map mapInState1,
 												  final Map mapInState2) {
 		Collection addedObjects = null;
 		Collection deletedObjects = null;
 		Collection existentObjects = null;
 		
 		// -----------------------------------------------------------------------------
 		// CASO 1: los dos estan a null!
 		if (mapInState1 == null && mapInState2 == null)  return null;
 		
 		// -----------------------------------------------------------------------------
 		// CASO 2: el map inicial esta vacio: todos los objetos son nuevos
 		if (mapInState1 == null && mapInState2 != null) {
 			log.debug("\t\t\tel mapa en el estado inicial esta vacio... todos los objetos son nuevos");
 			// This is the key set of the final map itself, not a copy. Later changes to that map
 			// show through it.
 			addedObjects = mapInState2.keySet();
 			return new Collection[] {addedObjects,
 									 null,
 									 null};
 		}

 		// -----------------------------------------------------------------------------
 		// CASO 3: el map final esta vacio: todos los objetos han sido borrados
 		if (mapInState1 != null && mapInState2 == null) {
 			log.debug("\t\t\tel mapa en el estado final esta vacio... se han borrado todos los objetos");
 			// This is the key set of the initial map itself, so it follows later changes to that
 			// map.
 			deletedObjects = mapInState1.keySet();
 			return new Collection[] {null,
 									 deletedObjects,
 									 null};
 		}
 		
 		// Recorrer los elementos del mapa en el estado inicial y ver cuales NO estan en el final -->
 		// estos son los que se han borrado (el resto son existentes)
 		Object currKey = null;
 		Iterator it = mapInState1.keySet().iterator();
 		while(it.hasNext()) {
 			currKey = it.next();
 			if (mapInState2.containsKey(currKey)) {
 				log.debug("\t\t\tel elemento de clave " + currKey + " existe en los dos mapas");
 				
 				// Si se trata de hacer estricto... solo se van a considerar aquellos objetos que son del mismo tipo
 				if (strict) {
 					// In strict mode, a key whose values differ in class is skipped. It then lands
 					// in none of the three collections.
 					if (!mapInState2.get(currKey).getClass().equals((mapInState1.get(currKey).getClass()))) {
 						log.debug("\t\t\t\tse ignoran los objetos de clave " + currKey + " ya que son de tipos diferentes: state1=" + mapInState1.get(currKey).getClass() + " - state2=" + mapInState2.get(currKey).getClass());
 						continue;
 					}
 				} 
 				// Each collection is created only when needed. A category with no keys comes back
 				// as null, not empty, and callers must check each slot.
 				if (existentObjects == null) existentObjects = new ArrayList();
 				existentObjects.add(currKey);
 				
 			} else {
 				log.debug("\t\t\tel elemento de clave " + currKey + " NO existe en el mapa en el estado 2: se ha borrado!");
 				if (deletedObjects == null) deletedObjects = new ArrayList();
 				deletedObjects.add(currKey);	
 			}
 		}
 		
 		// Recorrer los objetos del mapa en estado 2 y ver cuales NO estan en el estado 1 --> estos son nuevos
 		it = mapInState2.keySet().iterator();
 		while(it.hasNext()) {
 			currKey = it.next();
 			if (!mapInState1.containsKey(currKey)) {
 				log.debug("\t\t\tel elemento de clave " + currKey + " NO existe en el mapa en el estado 1: es nuevo!");
 				if (addedObjects == null) addedObjects = new ArrayList();
 				addedObjects.add(currKey);	
 			}
 		}
 		
 		// Slot 0 holds added keys, slot 1 deleted keys and slot 2 keys in both maps. All slots
 		// hold keys, not values.
 		return new Collection[] {addedObjects,deletedObjects,existentObjects};
 	}
 	/**
 	 * Muestra la informacion de cambios en un mapa
 	 * @param changes las 3 colecciones devueltas por obtainChangesInMap
 	 * @return el texto con los cambios
 	 */
 	static String printChangesInMapDebugInfo(Collection[] changes) {
 		// Expects the three-slot array from obtainChangesInMap. Null slots print only their
 		// heading.
 		StringBuffer sb = new StringBuffer("");
 		sb.append("Cambios en el mapa:\r\n");
 		sb.append("\t-Elementos Añadidos:\r\n");
 		if (changes[0] != null) {
 			Iterator it = changes[0].iterator();
 			while(it.hasNext()) {
 				sb.append("\t\t" + it.next() + "\r\n");
 			}
 		}
 		sb.append("\t-Elementos borrados:\r\n");
 		if (changes[1] != null) {
 			Iterator it = changes[1].iterator();
 			while(it.hasNext()) {
 				sb.append("\t\t" + it.next() + "\r\n");
 			}
 		}
 		sb.append("\t-Elementos ya existentes\r\n");
 		if (changes[2] != null) {
 			Iterator it = changes[2].iterator();
 			while(it.hasNext()) {
 				sb.append("\t\t" + it.next() + "\r\n");
 			}
 		}
 		return sb.toString();
 	}
 	
 	public static void copyProperties(Properties src_prop, Properties dest_prop) {
 		// Nothing is copied when either side is null or the source is empty. Keys already in the
 		// destination are overwritten.
 		if (src_prop == null || dest_prop == null || src_prop.isEmpty()) return;
 		
 		Object key = null;
 		for (Enumeration<?> iter = src_prop.propertyNames();iter.hasMoreElements();){
 			key = iter.nextElement();
 			// Values in the main table are copied with Hashtable get/put as objects. Keys found only
 			// in the defaults are read through getProperty.
 			Object value = src_prop.get(key);
 			if (value == null) value = src_prop.getProperty((String) key);
 			dest_prop.put(key, value);
 		}
 	}
 	
	/////////////////////////////////////////////////////////////////////////////////////////
	// MAIN
	/////////////////////////////////////////////////////////////////////////////////////////
	public static void main(String[] args) {
		try {
			boolean test1 = false;
			boolean test2 = true;
			long t1 = System.currentTimeMillis();
			// Repeats the enabled tests 100 times so the elapsed time covers many runs.
			for (int i=0; i < 100; i++ ) {
				// Test List --> Map
				if (test1) {
					List theList = new ArrayList();
					for (int j=0; j < 10; j++) {
						ListElement currObj = new ListElement(Integer.toString(j),"Name-" + Integer.toString(j));
						theList.add(currObj);
					}
					Map outMap = convertListIntoMap(theList,"_code",		// miembro clave del objeto
													false);				// NO useAccessors
					Map.Entry me = null;
					Iterator it = outMap.entrySet().iterator();
					while(it.hasNext()) {
						me = (Map.Entry)it.next();
						log.debug(me.getKey() + "--->" + me.getValue());
					}
				}
				// Obtener la lista de diferencias 2 mapas
				if (test2) {
					Map map1 = new HashMap();
					Map map2 = new HashMap();
					for (int j=0; j < 10; j++) {
						// Map1
						ListElement currObj1 = new ListElement(Integer.toString(j),"Name-" + Integer.toString(j));
						// Map2
						ListElement currObj2 = new ListElement(Integer.toString(j),"Name-" + Integer.toString(j));
						
						// Both maps start with keys "0" to "9" and equal values.
						map1.put(Integer.toString(j),		// key
								 currObj1);
						map2.put(Integer.toString(j),		// key
								 currObj2);
					}
					// añadir otros 2 elementos!
					ListElement newObj11 = new ListElement("11",
																   "New-11");
					ListElement newObj12 = new ListElement("12",
									   							   "New-12");
					map2.put("11",newObj11);
					map2.put("12",newObj12);
					
					// borrar 2 elementos!
					map2.remove("9");
					// Expected diff: added {"11","12"}, deleted {"1","9"}, and "0", "2" to "8"
					// existing, 8 keys.
					map2.remove("1");
					
					log.debug("--->Test set builded!!");
					Collection[] changes = CollectionUtils.obtainChangesInMap(map1,map2);
					log.debug("--->Changes in map obtained!!");
					log.debug(printChangesInMapDebugInfo(changes));
				}
			}
			long t2 = System.currentTimeMillis();
			// The seconds figure uses integer division. For example, 1500 ms shows as 1 sg.
			log.debug("\r\n\r\nTime Elapsed: " + (t2-t1) / 1000 + "sg - " + (t2-t1) + "msg");
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

}
