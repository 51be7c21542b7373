/*
 * Deep-copies object graphs in one of two ways: by writing the object to an in-memory byte array
 * and reading it back, or by reflection. The reflection path recurses through _doCloneByRefection
 * and _cloneFields. Both methods share an IdentityHashMap from each original to its copy, so
 * shared references and cycles resolve to a single copy, and a per-class ClassMetadata cache.
 * Arrays, Maps and Lists are rebuilt element by element, and values whose type passes
 * ReflectionUtils.isFinalInmutable are reused as they are. Other objects are built with their
 * no-arg constructor, then every non-static field of each class level below Object is copied.
 */
package com.solmevo.r01f.clone;

import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.businessdelegate.test.TestObj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloneUtils {

	/////////////////////////////////////////////////////////////////////////////////////////
	//	CLASS ATTRIBUTES
	/////////////////////////////////////////////////////////////////////////////////////////
	private static final Logger log = LoggerFactory.getLogger(CloneUtils.class);

	/**
	 * Passed to newInstance so the no-arg constructor is called with no arguments.
	 */
	public static final Object[] EMPTY_OBJECT_ARRAY = new Object[] {};
	/**
	 * Passed to getDeclaredConstructor to select the constructor with no parameters.
	 */
	public static final Class[] EMPTY_CLASS_ARRAY = new Class[] {};
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// Tipos para el metodo cloneByReflection
	///////////////////////////////////////////////////////////////////////////////////////////
	private static final class ClassMetadata {
		/**
		 * Null when the entry was built through the no-arg ClassMetadata constructor; step (b) in
		 * _doCloneByRefection then looks it up and stores it here.
		 */
		transient Constructor noArgConstructor;
		transient Field[] declaredFields;
		/**
		 * The two flags record that setAccessible already ran for this class, so later copies of
		 * the same class within one cloneByReflection call skip it.
		 */
		transient boolean isNoArgConstructorAccessible;
		transient boolean areFieldsAccessible;

		/**
		 * Used for superclass levels in the field loop, which need only declared fields, so a
		 * superclass without a no-arg constructor is not rejected.
		 */
		public ClassMetadata() {
		}
		///////////////////////////////////////////////////////////////////////////////////////////
		// CONSTRUCTORES
		///////////////////////////////////////////////////////////////////////////////////////////
		public ClassMetadata(final Class cls) {
			try {
				// A class without a declared no-arg constructor fails here, before any instance or
				// field work.
				this.noArgConstructor = cls.getDeclaredConstructor(EMPTY_CLASS_ARRAY);

			} catch (final Exception e) {
				throw new RuntimeException("La clase [" + cls.getName() + "] NO tiene un constructor vacio!!!: " + e.toString());
			}
			this.declaredFields = cls.getDeclaredFields();
			this.isNoArgConstructorAccessible = false;
			this.areFieldsAccessible = false;
		}
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	// CLONACIÓN POR SERIALIZACIÓN
	/////////////////////////////////////////////////////////////////////////////////////////
	public static Object cloneBySerialization(final Object objectToClone) throws CloneNotSupportedException {
		try {
			// A null argument throws NullPointerException here; that exception is not caught below
			// and does not become CloneNotSupportedException.
			log.debug("Clonando por serializacion un objeto de tipo " + objectToClone.getClass().getName());
			
			// -- SERIALIZE
			final ByteArrayOutputStream baos  = new ByteArrayOutputStream();
			final ObjectOutputStream oos = new ObjectOutputStream(baos);
			// Every object reachable from objectToClone must be serializable; a
			// NotSerializableException is an IOException and ends in the first catch.
			oos.writeObject(objectToClone);

			// -- DESERIALIZE
			final ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			final ObjectInputStream ois = new ObjectInputStream(bais);
			// The stream rebuilds the whole graph, keeping references that were shared inside it
			// as shared in the copy.
			return ois.readObject();
		} catch (final IOException ioEx) {
			// The stack trace goes to standard output, not to the logger, and then the failure is
			// rethrown as a checked exception.
			ioEx.printStackTrace(System.out);
			throw new CloneNotSupportedException("No se puede clonar via serializacion: alguno de los objetos de la jerarquia NO es serializable: " + ioEx.toString());
		} catch (final ClassNotFoundException cnfEx) {
			cnfEx.printStackTrace(System.out);
			throw new CloneNotSupportedException("No se puede clonar via serializaci\u00f3n: no se puede crear el objeto " + cnfEx.toString());
		}
	}
	/////////////////////////////////////////////////////////////////////////////////////////
	//	CLONA UN OBJETO UTILIZANDO RECURSO A REFLECTION Y NO NECESITA QUE TODOS LOS SUBOBJETOS
	//	SEAN SERIALIZABLES
	/////////////////////////////////////////////////////////////////////////////////////////
	
	public static Object cloneByReflection(final Object objectToClone) {
		// Both maps are new on each call. Identity, not equals, decides whether an object was
		// already copied, and metadata caching lasts only for this one call.
		return _doCloneByRefection(objectToClone,new IdentityHashMap<>(),new HashMap<>());
	}

	private static Object _doCloneByRefection(final Object originalObj,final Map objMap,final Map metadataMap) {
		log.debug("Clonando el objeto [" + originalObj + "]");

		
		//-- (1) Si no hay que clonar: devolver el mismo objeto -----------------------------------------------------------------------------------
		if (originalObj == null)  {
			return null;
		}
		// Cycle example: A refers to B and B refers back to A. A's copy is registered before its
		// fields are filled, so reaching A again from B returns that partly built copy instead of
		// recursing forever.
		if (objMap.containsKey(originalObj)) {
			return objMap.get(originalObj);
		}
		final Class objClass = originalObj.getClass();

		
		//-- (2) Si es un array --------------------------------------------------------------------------------------------------------------------
		if (ReflectionUtils.isArray(objClass)) {
			log.debug("\t...El Objeto es un Array");
			final int arrayLength = Array.getLength(originalObj);
			// Empty arrays are not copied; the original is mapped to itself and shared with the
			// result.
			if (arrayLength == 0) { // si es 0, no crear un nuevo objeto
				objMap.put(originalObj,originalObj);
				return originalObj;
			}
			
			final Class componentType = objClass.getComponentType();
			final Object objClon = Array.newInstance(componentType,arrayLength);
			// Registered before the elements are visited, so an array that contains itself gets
			// the new array in that slot.
			objMap.put(originalObj,objClon);
			
			// Si el array es de tipos primitivos o tipos no clonables... tratarlos de una forma especial
			if (componentType.isPrimitive() || ReflectionUtils.isFinalInmutable(componentType)) {
				System.arraycopy(originalObj,0,objClon,0,arrayLength);
			} else {
				for (int i = 0; i < arrayLength; i++) {
					final Object currElem = Array.get(originalObj,i);
					// Null slots are skipped because Array.newInstance already left them null.
					if (currElem != null) {
						final Object slotClone = _doCloneByRefection(currElem,objMap,metadataMap);
						Array.set(objClon,i,slotClone);
					}
				}
			}
			objMap.put(originalObj,objClon);
			
			return objClon;
		}
		//-- (3) Si es un mapa ---------------------------------------------------------------------------------------------------------------------
		if (ReflectionUtils.isMap(objClass)) {	
			log.debug("\t...El Objeto es un Map");
			try {
				final Map originalMap = ((Map)originalObj);
				// A SortedMap with a comparator is rebuilt through its Comparator constructor,
				// passing the same comparator instance so the copy keeps the original ordering;
				// other maps use the class's no-arg instantiation by name.
				final Map clonedMap = (originalMap instanceof SortedMap && ((SortedMap)originalMap).comparator() != null)
						? (Map)ReflectionUtils.getObjectInstance(originalObj.getClass().getName(),new Class[] {Comparator.class},new Object[] {((SortedMap)originalMap).comparator()},true)
						: (Map)ReflectionUtils.getObjectInstance(originalObj.getClass().getName());
				// Registered before the entries are copied, so a map that reaches itself through
				// its keys or values resolves to clonedMap.
				objMap.put(originalMap,clonedMap);

				Map.Entry me = null;
				Iterator it = originalMap.entrySet().iterator();
				while (it.hasNext()) {	
					me = (Map.Entry)it.next();
					
					// Keys are deep-copied as well as values, through the same identity map.
					clonedMap.put(_doCloneByRefection(me.getKey(),objMap,metadataMap), // recoje la clave
								  _doCloneByRefection(me.getValue(),objMap,metadataMap) // recoje el valor
							);
				}
				objMap.put(originalMap,clonedMap);
				
				return clonedMap;
				
			} catch (Exception e) {
				// Any failure, including one from a nested clone, is rethrown with only its text;
				// the original exception is not attached as a cause.
				throw new RuntimeException("No se puede clonar el mapa!!!: " + e.toString());
			}
								
		}
		//-- (4) Si es una lista -------------------------------------------------------------------------------------------------------------------	
		if (ReflectionUtils.isList(objClass)) {
			log.debug("\t...El Objeto es una Lista");
			try {
				final List originalList = ((List)originalObj);
				// The list is created by its runtime class name, so that class must be
				// instantiable by ReflectionUtils.getObjectInstance.
				final List clonedList = (List)ReflectionUtils.getObjectInstance(originalObj.getClass().getName());
				objMap.put(originalList,clonedList);

				Iterator it = originalList.iterator();
				while (it.hasNext()) {	
					clonedList.add(_doCloneByRefection(it.next(),objMap,metadataMap)); // recoje el elemento
					
				}
				objMap.put(originalList,clonedList);
				return clonedList;
				
			} catch (Exception e) {
				throw new RuntimeException("No se puede clonar el mapa!!!: " + e.toString());
			}
			
		}
		//-- (5) Si el objeto es inmutable ---------------------------------------------------------------------------------------------------------
		if (ReflectionUtils.isFinalInmutable(objClass)) {
			// Types that pass isFinalInmutable are returned unchanged and mapped to themselves so
			// later references reuse them.
			objMap.put(originalObj,originalObj);
			return originalObj;
		}
		//-- (6) Si no es: -------------------------------------------------------------------------------------------------------------------------
		// 		* Inmutable
		//		* Ni un array
		//		* Ni un mapa
		//		* Ni una lista
		
		// (a) 	Buscar metadata
		ClassMetadata metadata = (ClassMetadata)metadataMap.get(objClass);
		if (metadata == null) {
			metadata = new ClassMetadata(objClass);
			metadataMap.put(objClass,metadata);
		}
		// This can be null when the class was first cached as a superclass level, through the
		// no-arg ClassMetadata constructor.
		Constructor noArgConstructor = metadata.noArgConstructor;

		// (b) Buscar el constructor sin argumentos (en variables de clase)
		if (noArgConstructor == null) {
			try {
				noArgConstructor = objClass.getDeclaredConstructor(EMPTY_CLASS_ARRAY);
				metadata.noArgConstructor = noArgConstructor;

			} catch (final Exception e) {
				throw new RuntimeException("La clase [" + objClass.getName() + "] NO tiene un constructor vacio!!!: " + e.toString());
			}
		}
		// (c) Hacer el constructor visible
		if (!metadata.isNoArgConstructorAccessible) {
			try {
				noArgConstructor.setAccessible(true);
			} catch (final SecurityException e) {
				throw new RuntimeException("Error de seguridad: No se puede modificar la visibilidad del constructor vacio [" + noArgConstructor + "] de la clase [" + objClass.getName() + "]: para hacerlo accesible al clonado por reflection " + e.toString());
			}
			metadata.isNoArgConstructorAccessible = true;
		}
		Object objClon;
		Class c;
		try {
			objClon = noArgConstructor.newInstance(EMPTY_OBJECT_ARRAY);
			// The copy is registered right after construction and before any field is copied; the
			// cycle handling at the top depends on this order.
			objMap.put(originalObj,objClon);
			c = objClass;

		} catch (final Exception e) {
			throw new RuntimeException("No se puede instanciar la clase [" + objClass.getName() + "] utilizando un constructor sin argumentos: " + e.toString());
		}
		// (d) Clonar todos los atributos
		// NOTA: La metadata tiene los campos declarados
		for (; c != Object.class; c = c.getSuperclass()) { // If c != Object, it has fields
			metadata = (ClassMetadata)metadataMap.get(c);
			if (metadata == null) {
				metadata = new ClassMetadata();
				metadataMap.put(c,metadata);
			}
			Field[] declaredFields = metadata.declaredFields;
			if (declaredFields == null) {
				declaredFields = c.getDeclaredFields();
				metadata.declaredFields = declaredFields;
			}
			// On a class's first visit false is passed, so _cloneFields makes each field
			// accessible. The cached Field objects keep that state, which is why the flag is set
			// true afterwards.
			_cloneFields(originalObj,objClon,declaredFields,metadata.areFieldsAccessible,objMap,metadataMap);

			metadata.areFieldsAccessible = true;
		}
		return objClon;
	}
    private static void _cloneFields(final Object src, final Object dest,
    								 final Field[] fields, final boolean accessible,
    								 final Map objMap,final Map metadataMap) {
        final int fieldsLength = fields.length;
        for (int f = 0; f < fieldsLength; f++) {
			// Copy it if necessary
            final Field currField = fields[f];
            log.debug("\tdest object [{}]: field #{}, [{}]", dest, f, currField);
			// No clonar los miembros static
            final int modifiers = currField.getModifiers();
            // Static fields belong to the class, not the instance, so they are left untouched.
            if (!Modifier.isStatic(modifiers)) {

                // ningun campo deberia ser final, porque no es posible establecer su valor
                if (Modifier.isFinal(modifiers)) {
        			// Any non-static final field, at any class level, aborts the whole clone.
        			throw new RuntimeException("No se puede estblecer el miembro final [" + currField.getName() + "] de la clase [" + src.getClass().getName() + "]");
                }
                // Hacer accesible el campo (aunque sea public, su clase puede no serlo)
                if (!accessible) {
					try {
		                currField.setAccessible(true);
					} catch(final SecurityException e) {
						throw new RuntimeException("Error de seguridad: No se puede hacer accesible el miembro [" + currField.getName() + "] de la clase [" + src.getClass().getName() + "]: " + e.toString());
					}
                }
                try {
	                Object value = currField.get(src);
	                if (value == null) {
						currField.set(dest,null);
						log.debug("\t\testablecer el miembro #{}, [{}] del objeto [{}] a NULL", f, currField, dest);
					} else {
						final Class valueType = value.getClass();
						// The check uses the value's runtime class, not the field's declared type,
						// so a field declared as Object that holds a type passing isFinalInmutable
						// is shared rather than copied.
						if (!ReflectionUtils.isFinalInmutable(valueType))	// clonar el valor si no es inmutable
		                    value = _doCloneByRefection(value,objMap,metadataMap);
						currField.set(dest,value);
						log.debug("\t\testablecer el miembro #{}, [{}] del objeto [{}] a su valor final: {}", f, currField, dest, value);
	                }
				} catch (final Exception e) {
					log.error(e.getMessage());
					throw new RuntimeException("No se puede establecer el miembro [" + currField.getName() + "] de la clase [" + src.getClass().getName() + "]: " + e.toString());
				}
            }
        }
    }

	/////////////////////////////////////////////////////////////////////////////////////////
	//	TEST
	/////////////////////////////////////////////////////////////////////////////////////////
	public static void main(String[] args) {
		try {
			long t1 = System.currentTimeMillis();
			
			final TestObj originalTestObj = new TestObj();			
			// Both flags are constants, so only the reflection path runs, 1000 times.
			for (int i=0; i<1000; i++) {			
				final boolean testCloneByReflection = true;
				final boolean testCloneBySerialization = false;

				final TestObj clonedTestObj;				
				if (testCloneByReflection) {
					clonedTestObj = (TestObj)CloneUtils.cloneByReflection(originalTestObj);					
				} else if (testCloneBySerialization) {
					clonedTestObj = (TestObj)CloneUtils.cloneBySerialization(originalTestObj);					
				} else {
					clonedTestObj = null;
				}				
	
				log.debug("\r\n\r\n");				
				
				// The map holds the original and its clone, so cloning it exercises the map branch
				// and the TestObj branch together.
				final Map testMap = new HashMap();
				testMap.put("1",originalTestObj);
				testMap.put("2",clonedTestObj);
				
				final Map clonedMap;
				if (testCloneByReflection) {
					clonedMap = (Map)CloneUtils.cloneByReflection(testMap);					
				} else if (testCloneBySerialization) {
					clonedMap = (Map)CloneUtils.cloneBySerialization(testMap);					
				} else {
					clonedMap = null;
				}				
				
	
				
			}
			long t2 = System.currentTimeMillis();
			
			// Seconds come from integer division; for example, 2500 ms prints as 2sg - 2500msg.
			log.debug("\r\n\r\nTime Elapsed: " + ((t2-t1)/1000) + "sg" + " - " + (t2-t1) + "msg");
		} catch(Throwable th) {
			th.printStackTrace(System.out);
		}
	}
	
}
