package com.solmevo.r01f.util;

/**
 * Utilidades de arrays.
 */
public class ArrayUtils {
	/**
	 * Une dos arrays en uno nuevo del tipo del primero.
	 * null + null es null; si uno es null se devuelve una copia del otro.
	 * @throws IllegalArgumentException si los tipos de los arrays no son compatibles
	 */
	public static Object[] addAll(final Object[] array1,final Object[] array2) {
		return org.apache.commons.lang.ArrayUtils.addAll(array1,array2);
	}
}
