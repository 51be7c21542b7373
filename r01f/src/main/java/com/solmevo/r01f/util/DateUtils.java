package com.solmevo.r01f.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilidades de fechas: formateo y lectura con un patrón de SimpleDateFormat.
 */
public class DateUtils {
	/**
	 * Formatea una fecha con el patrón dado.
	 * @return la fecha formateada o null si la fecha es null
	 */
	public static String getDateFormated(final Date date,final String pattern) {
		if (date == null) return null;
		return new SimpleDateFormat(pattern).format(date);
	}
	/**
	 * Obtiene una fecha de una cadena con el patrón dado (no estricto).
	 * @return la fecha o null si la cadena es null o no se puede leer
	 */
	public static Date getDateFromFormatedString(final String dateStr,final String pattern) {
		return getDateFromFormatedString(dateStr,pattern,true);
	}
	/**
	 * Obtiene una fecha de una cadena con el patrón dado.
	 * @param lenient false si la cadena debe ajustarse estrictamente al patrón
	 * @return la fecha o null si la cadena es null o no se puede leer
	 */
	public static Date getDateFromFormatedString(final String dateStr,final String pattern,final boolean lenient) {
		if (dateStr == null) return null;
		SimpleDateFormat fmt = new SimpleDateFormat(pattern);
		fmt.setLenient(lenient);
		try {
			return fmt.parse(dateStr);
		} catch (ParseException parseEx) {
			return null;
		}
	}
}
