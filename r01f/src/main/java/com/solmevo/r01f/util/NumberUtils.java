package com.solmevo.r01f.util;

/**
 * Utilidades numéricas: bits de un entero (posición 0 = bit menos significativo) y comprobaciones.
 */
public class NumberUtils {
	public static boolean getBit(final int value,final int pos) {
		return (value & (1 << pos)) != 0;
	}
	public static int setBit(final int value,final int pos) {
		return value | (1 << pos);
	}
	public static int clearBit(final int value,final int pos) {
		return value & ~(1 << pos);
	}
	/**
	 * @return true si la cadena es un long válido (false si es null)
	 */
	public static boolean isLong(final String str) {
		if (str == null) return false;
		try {
			Long.parseLong(str.trim());
			return true;
		} catch (NumberFormatException nfEx) {
			return false;
		}
	}
}
