package com.solmevo.r01f.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Gestion de dinero convirtiendo entre long/double.
 * Es mejor emplear el tipo 'long' que representa directamente el número en centeuros y su
 * conversión a tipo dinero con coma y dos decimales se efectua sobre la máquina donde se va
 * a mostrar.
 *
 */
public class MoneyUtils {
	private static final Logger log = LoggerFactory.getLogger(MoneyUtils.class);
	
/**
 * Obtiene la cantidad en centeuros
 * @param cantidad
 */
public static long getCenteuros(final double cantidad) 
{
	// [1] - Formatear la cantidad con dos decimajes siempre
	String doubleStr = format(cantidad);

	// [2] - Quitar el separador decimal
	String longStr = doubleStr;
	// format always writes ',' as the separator and always shows it, so the '.' lookup only
	// matters if that formatting changes. Example: 12.9234 gives "12,92", then "1292".
	int comaIndx = doubleStr.indexOf(',');
	if (comaIndx == -1) comaIndx = doubleStr.indexOf('.');					// para pruebas con números en distintos SO
	if (comaIndx != -1) 
		longStr = new StringBuilder(doubleStr.substring(0,comaIndx))
						.append(doubleStr.substring(comaIndx + 1))							// quitar separador decimal
						.toString(); 
	// A negative amount keeps its sign: -3.5 gives "-3,50", then -350. NaN, infinity or a value
	// too large for a long make this parse throw NumberFormatException.
	return Long.parseLong(longStr);
}
/**
 * Obtiene los centeuros a partir de un valor double que puede venir con dos o mas decimales
 * @param dblCantidad
 */
public static long getCenteuros(final String dblCantidad) 
{
	// [0] - Conversión de la coma decimal a '.'
	String cantidad = dblCantidad;
	// Every comma is replaced, so the input may carry at most one comma or point, with no
	// thousands grouping, or parseDouble throws.
	if (cantidad.indexOf(',') >= 0) cantidad = cantidad.replace(',','.');
	
	return getCenteuros(Double.parseDouble(cantidad));
}
/**
 * Formatea con dos decimales y coma decimal, ex: format(3.1542) --> "3,15"
 * @param cantidad
 */
public static String format(final double cantidad)
{
	// The separator comes from the symbols set below, not the default locale. Rounding to two
	// digits uses DecimalFormat's default HALF_EVEN mode.
	NumberFormat format = DecimalFormat.getInstance();
	format.setGroupingUsed(false);
	format.setMaximumFractionDigits(2);
	format.setMinimumFractionDigits(2);
	((DecimalFormat)format).setDecimalSeparatorAlwaysShown(true);
	DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("es","ES"));
	symbols.setDecimalSeparator(',');
	((DecimalFormat)format).setDecimalFormatSymbols(symbols);
	return format.format(cantidad);
}
/**
 * Formatea una cantidad en centeuros, Ex: format(3156) --> "31,56"
 * @param centeuros
 */
public static String format(final long centeuros)
{
	// The amount passes through a double and is rounded again to two decimals by format(double).
	double dbl = getDoubleFromCenteuros(centeuros);
	return format(dbl);
}
/**
 * Obtiene un número tipo double a partir de un valor con centeuros.
 * Ej. 12323 --> 123,23
 * @param centeuros
 */
public static double getDoubleFromCenteuros(final long centeuros)
{
	// The remainder is left-padded with "00" and cut to its last two characters. Example: 12305
	// gives "123" and "005", so "05" and "123.05". The sign goes in front: -305 gives "-3.05".
	String intStr = new StringBuilder(centeuros < 0 ? "-" : "").append(Math.abs(centeuros / 100)).toString();	// parte entera
	String decStr = new StringBuilder("00").append(Math.abs(centeuros % 100)).toString();						// parte decimal
	String dblStr = new StringBuilder(intStr).append(".")										
									  		 .append(decStr.substring(decStr.length()-2))				// añadirle los decimales que falten
									  		 .toString();
	return Double.parseDouble(dblStr);
}
/**
 * Obtiene un número tipo double a partir de un valor con centeuros.
 * Ej. 12323 --> 123,23
 * @param centeuros
 */
public static double getDoubleFromCenteuros(final String centeuros)
{
	return getDoubleFromCenteuros(Long.parseLong(centeuros));
}

public static void main(final String[] argv)
{
	// Centeuros from double
	double dblCantidad = 12.9234;
	String strCantidad = "12,9234";
	long centeuros = 0L;
	centeuros = getCenteuros(dblCantidad);
	log.debug("Centeuros: " + centeuros);
	
	dblCantidad = getDoubleFromCenteuros(centeuros);
	log.debug("Double from Centeuros: " + dblCantidad);
	log.debug("Centeuros from double: " + getCenteuros(Double.toString(dblCantidad)));
	
	log.debug("---------------------------");
	
	// Centeuros from String
	centeuros = getCenteuros(strCantidad);
	log.debug("Centeuros from String: " + centeuros);
	log.debug("Centeuros formated: " + format(centeuros));
}
}
