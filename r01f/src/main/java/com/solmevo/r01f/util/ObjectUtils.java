package com.solmevo.r01f.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilidades de java reflection
 *
 */
public class ObjectUtils {

private static final Logger log = LoggerFactory.getLogger(ObjectUtils.class);
/**
 * Compara dos objetos usando el método EqualsBuilder.reflectionEquals() de 'org.apache.commons.lang.builder'
 * @param obj1
 * @param obj2
 */
public static boolean equals(final Object obj1,final Object obj2) {
		return EqualsBuilder.reflectionEquals(obj1,obj2);
	}
/**
 * Crea instancias de las propiedades públicas del objeto que no sean tipos básicos, arrays o primitivos
 * @param obj
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public static void initialize(final Object obj) {
	try {
		// getFields returns only public fields, inherited ones included. Each matching field is
		// overwritten whatever its current value.
		Field[] fields = obj.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			Class cls = f.getType();
			// Types are matched exactly. A field declared as ArrayList or Collection is not caught
			// here and falls through to newInstance.
			if (cls.equals(List.class)) {
				f.set(obj,new ArrayList());
			} else if (cls.equals(Map.class)) {
				f.set(obj,new HashMap());
			} else if (cls.equals(String.class)
				 || cls.equals(Integer.class)
				 || cls.equals(Long.class)
				 || cls.equals(Float.class)
				 || cls.equals(Double.class)
				 || cls.equals(Boolean.class)
				 || cls.isArray()
				 || cls.isPrimitive()) {
				// Nada que hacer
			} else {
				// This needs a concrete class with an accessible no-arg constructor. Other
				// interfaces or abstract types throw InstantiationException, which ends the loop
				// and leaves the later fields untouched.
				Object memberInstance = cls.newInstance();
				f.set(obj,memberInstance);
			}
		}
	} catch (IllegalAccessException illAccEx) {
		log.error("Acceso ilegal a un miembro de la clase: " + illAccEx.toString());
		// Errors are logged and rethrown unchecked, so the caller learns the object may be left
		// partly initialized.
		illAccEx.printStackTrace(System.out);
		throw new IllegalStateException("Acceso ilegal a un miembro de la clase", illAccEx);
	} catch (InstantiationException instEx) {
		log.error("No se ha podido instanciar un miembro: " + instEx.toString());
		instEx.printStackTrace(System.out);
		throw new IllegalStateException("No se ha podido instanciar un miembro", instEx);
	}
}
/**
 * Similar a ObjectUtils.initialize() e inicializa además
 * las propiedades de tipo {@link Initializable} del objeto
 * @param obj
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public static void initializeInitializable(final Object obj) {
	try {
		Field[] fields = obj.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			Field f = fields[i];
			Class cls = f.getType();
			if (cls.equals(List.class)) {
				f.set(obj,new ArrayList());
			} else if (cls.equals(Map.class)) {
				f.set(obj,new HashMap());
			} else if (cls.equals(String.class)
				 || cls.equals(Integer.class)
				 || cls.equals(Long.class)
				 || cls.equals(Float.class)
				 || cls.equals(Double.class)
				 || cls.equals(Boolean.class)
				 || cls.isArray()
				 || cls.isPrimitive()) {
				// Nada que hacer
			} else {
				Object memberInstance = cls.newInstance();
				f.set(obj,memberInstance);
				// Only one level goes deeper. The member is filled by initialize, which does not
				// look for Initializable in its own fields.
				if(memberInstance instanceof Initializable) {
					// El objeto es inicializable: se le llama a 'initialize' para que inicialize a su vez sus propiedades
					initialize(memberInstance);
				}
			}
		}
	} catch (IllegalAccessException illAccEx) {
		log.error("Acceso ilegal a un miembro de la clase: " + illAccEx.toString());
		illAccEx.printStackTrace(System.out);
		throw new IllegalStateException("Acceso ilegal a un miembro de la clase", illAccEx);
	} catch (InstantiationException instEx) {
		log.error("No se ha podido instanciar un miembro: " + instEx.toString());
		instEx.printStackTrace(System.out);
		throw new IllegalStateException("No se ha podido instanciar un miembro", instEx);
	}
}
}
