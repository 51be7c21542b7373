package com.solmevo.r01f.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Utilidades de reflexión: carga de clases, creación de objetos, invocación de métodos y acceso
 * a miembros (directamente o mediante accessors get/is/set).
 */
public class ReflectionUtils {
///////////////////////////////////////////////////////////////////////////////////////////////
//	CLASES E INSTANCIAS
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Carga una clase por su nombre: primero con el class loader del hilo y después con el de esta clase.
	 */
	public static Class getObjectClassDef(final String className) throws ClassNotFoundException {
		return _loadClass(className,true);
	}
	private static Class _loadClass(final String className,final boolean init) throws ClassNotFoundException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl != null) {
			try {
				return Class.forName(className,init,cl);
			} catch (ClassNotFoundException cnfEx) {
				// se prueba con el class loader de esta clase
			}
		}
		return Class.forName(className,init,ReflectionUtils.class.getClassLoader());
	}
	/**
	 * Crea un objeto con el constructor sin argumentos de la clase.
	 */
	public static Object getObjectInstance(final String className) throws ReflectionException {
		return getObjectInstance(className,new Class[] {},new Object[] {},true);
	}
	/**
	 * Crea un objeto con el constructor de la clase que tiene exactamente los tipos dados.
	 * @param init si la clase se inicializa al cargarla (como en Class.forName)
	 */
	public static Object getObjectInstance(final String className,
										   final Class[] argsTypes,final Object[] args,
										   final boolean init) throws ReflectionException {
		if (className == null) throw new ReflectionException("No se ha indicado la clase a instanciar");
		try {
			Constructor constructor = _loadClass(className,init).getDeclaredConstructor(argsTypes != null ? argsTypes : new Class[] {});
			constructor.setAccessible(true);
			return constructor.newInstance(args != null ? args : new Object[] {});
		} catch (InvocationTargetException itEx) {
			Throwable cause = itEx.getTargetException();
			throw new ReflectionException("Error al crear un objeto de la clase " + className + ": " + cause,
										  cause instanceof Exception ? (Exception)cause : itEx);
		} catch (Exception ex) {
			throw new ReflectionException("No se ha podido crear un objeto de la clase " + className + ": " + ex,ex);
		} catch (LinkageError lnkErr) {
			throw new ReflectionException("No se ha podido cargar la clase " + className + ": " + lnkErr);
		}
	}
///////////////////////////////////////////////////////////////////////////////////////////////
//	METODOS
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Invoca un método de un objeto buscándolo por nombre y tipos de los argumentos (los tipos
	 * pueden ser subclases de los del método). Null en tipos y argumentos = sin argumentos.
	 * @throws ReflectionException si no se encuentra o no se puede invocar el método
	 * @throws Throwable la excepción que lanza el propio método
	 */
	public static Object invokeMethod(final Object obj,final String methodName,
									  final Class[] argsTypes,final Object[] args) throws ReflectionException,
									  																	   Throwable {
		if (obj == null) throw new ReflectionException("No se puede invocar el metodo " + methodName + " sobre un objeto null");
		Method method = _findMethod(obj.getClass(),methodName,argsTypes != null ? argsTypes : new Class[] {});
		if (method == null) throw new ReflectionException("No existe el metodo " + composeMethodSignature(obj.getClass().getName(),methodName,argsTypes));
		return invokeMethod(obj,method,args);
	}
	/**
	 * Invoca un método de un objeto.
	 * @throws ReflectionException si no se puede invocar el método
	 * @throws Throwable la excepción que lanza el propio método
	 */
	public static Object invokeMethod(final Object obj,final Method method,
									  final Object[] args) throws ReflectionException,
									  							  Throwable {
		try {
			if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isPublic(method.getDeclaringClass().getModifiers())) method.setAccessible(true);
			return method.invoke(obj,args != null ? args : new Object[] {});
		} catch (InvocationTargetException itEx) {
			throw itEx.getTargetException();
		} catch (IllegalAccessException | IllegalArgumentException | SecurityException ex) {
			throw new ReflectionException("Error al invocar el metodo " + method + ": " + ex,ex);
		}
	}
	private static Method _findMethod(final Class type,final String methodName,final Class[] argsTypes) {
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(methodName,argsTypes);
			} catch (NoSuchMethodException nsmEx) {
				// se sigue buscando
			}
		}
		for (Method m : type.getMethods()) {
			if (m.getName().equals(methodName) && _assignable(m.getParameterTypes(),argsTypes)) return m;
		}
		for (Class c = type; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(methodName) && _assignable(m.getParameterTypes(),argsTypes)) return m;
			}
		}
		return null;
	}
	private static boolean _assignable(final Class[] paramTypes,final Class[] argsTypes) {
		if (paramTypes.length != argsTypes.length) return false;
		for (int i = 0; i < paramTypes.length; i++) {
			if (argsTypes[i] == null) {
				if (paramTypes[i].isPrimitive()) return false;
			} else if (!_wrap(paramTypes[i]).isAssignableFrom(_wrap(argsTypes[i]))) {
				return false;
			}
		}
		return true;
	}
	private static Class _wrap(final Class type) {
		if (!type.isPrimitive()) return type;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		if (type == char.class) return Character.class;
		return Void.class;
	}
///////////////////////////////////////////////////////////////////////////////////////////////
//	MIEMBROS
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Obtiene el valor de un miembro de un objeto.
	 * @param useAccessors true: se llama a get[Miembro]() o is[Miembro](); false: se lee el campo
	 */
	public static Object getMemberValue(final Object obj,final String memberName,
										final boolean useAccessors) throws ReflectionException {
		if (obj == null) throw new ReflectionException("No se puede obtener el miembro " + memberName + " de un objeto null");
		if (useAccessors) {
			Method getter = _findMethod(obj.getClass(),"get" + _accessorSuffix(memberName),new Class[] {});
			if (getter == null) getter = _findMethod(obj.getClass(),"is" + _accessorSuffix(memberName),new Class[] {});
			if (getter == null) throw new ReflectionException("No existe el metodo get/is de " + memberName + " en " + obj.getClass().getName());
			try {
				return invokeMethod(obj,getter,null);
			} catch (ReflectionException refEx) {
				throw refEx;
			} catch (Throwable th) {
				throw new ReflectionException("Error al obtener el miembro " + memberName + ": " + th);
			}
		}
		Field field = _findField(obj.getClass(),memberName);
		try {
			return field.get(obj);
		} catch (IllegalAccessException iaEx) {
			throw new ReflectionException("No se puede leer el miembro " + memberName + ": " + iaEx,iaEx);
		}
	}
	/**
	 * Establece el valor de un miembro de un objeto.
	 * @param memberType tipo del valor (el set[Miembro] se busca por compatibilidad con él)
	 * @param useAccessors true: se llama a set[Miembro](valor); false: se escribe el campo
	 */
	public static void setMemberValue(final Object obj,final String memberName,
									  final Class memberType,final Object value,
									  final boolean useAccessors) throws ReflectionException {
		if (obj == null) throw new ReflectionException("No se puede establecer el miembro " + memberName + " de un objeto null");
		if (useAccessors) {
			try {
				invokeMethod(obj,"set" + _accessorSuffix(memberName),new Class[] {memberType},new Object[] {value});
			} catch (ReflectionException refEx) {
				throw refEx;
			} catch (Throwable th) {
				throw new ReflectionException("Error al establecer el miembro " + memberName + ": " + th);
			}
			return;
		}
		Field field = _findField(obj.getClass(),memberName);
		try {
			field.set(obj,value);
		} catch (IllegalAccessException | IllegalArgumentException ex) {
			throw new ReflectionException("No se puede establecer el miembro " + memberName + ": " + ex,ex);
		}
	}
	/**
	 * Obtiene el valor de un miembro siguiendo una ruta "a.b.c" desde el objeto.
	 * @return el valor o null si algún objeto de la ruta es null
	 */
	public static Object getMemberValueUsingPath(final Object obj,final String path,
												 final boolean useAccessors) throws ReflectionException {
		Object curr = obj;
		for (String member : path.split("\\.")) {
			if (curr == null) return null;
			curr = getMemberValue(curr,member,useAccessors);
		}
		return curr;
	}
	private static Field _findField(final Class type,final String memberName) throws ReflectionException {
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(memberName);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException nsfEx) {
				// se sigue buscando en la superclase
			} catch (RuntimeException rtEx) {
				throw new ReflectionException("No se puede acceder al miembro " + memberName + ": " + rtEx,rtEx);
			}
		}
		throw new ReflectionException("No existe el miembro " + memberName + " en " + type.getName());
	}
	private static String _accessorSuffix(final String memberName) {
		String name = memberName.startsWith("_") ? memberName.substring(1) : memberName;
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}
///////////////////////////////////////////////////////////////////////////////////////////////
//	TIPOS
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * @return el nombre de la clase sin el paquete (lo que va detrás del último punto)
	 */
	public static String getClassNameFromCompleteClassName(final String completeClassName) {
		if (completeClassName == null) return null;
		return completeClassName.substring(completeClassName.lastIndexOf('.') + 1);
	}
	public static boolean isArray(final Class type) {
		return type != null && type.isArray();
	}
	public static boolean isMap(final Class type) {
		return type != null && Map.class.isAssignableFrom(type);
	}
	public static boolean isList(final Class type) {
		return type != null && List.class.isAssignableFrom(type);
	}
	public static boolean isSubClassOf(final Class type,final Class superType) {
		return type != null && superType != null && superType.isAssignableFrom(type);
	}
	/**
	 * @return true si los objetos del tipo son valores inmutables (primitivos y sus envoltorios,
	 * 		   String, BigDecimal, BigInteger, enumerados y fechas)
	 */
	public static boolean isFinalInmutable(final Class type) {
		if (type == null) return false;
		return type.isPrimitive()
			|| type == Integer.class || type == Long.class || type == Boolean.class || type == Double.class
			|| type == Float.class || type == Short.class || type == Byte.class || type == Character.class
			|| type == String.class || type == BigDecimal.class || type == BigInteger.class
			|| type.isEnum() || Date.class.isAssignableFrom(type);
	}
///////////////////////////////////////////////////////////////////////////////////////////////
//	DEPURACION
///////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * @return la firma del método como texto: clase.metodo(tipo1,tipo2)
	 */
	public static String composeMethodSignature(final String className,final String methodName,
												final Class[] argsTypes) {
		StringBuilder sb = new StringBuilder().append(className).append('.').append(methodName).append('(');
		if (argsTypes != null) {
			for (int i = 0; i < argsTypes.length; i++) {
				if (i > 0) sb.append(',');
				sb.append(argsTypes[i] != null ? argsTypes[i].getName() : "null");
			}
		}
		return sb.append(')').toString();
	}
	/**
	 * @return las firmas de los métodos públicos de la clase, una por línea
	 */
	public static String composeClassMethodsSignatures(final Class type) {
		StringBuilder sb = new StringBuilder();
		for (Method m : type.getMethods()) {
			sb.append(composeMethodSignature(type.getName(),m.getName(),m.getParameterTypes())).append('\n');
		}
		return sb.toString();
	}
}
