package com.solmevo.r01f.util;

import com.solmevo.r01f.file.ResourcesLoader;
import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common String utils
 */
public abstract class StringUtils {
	/**
	 * The class is abstract and has only static members. log is used only by main.
	 */
	private static final Logger log = LoggerFactory.getLogger(StringUtils.class);
	/**
	 * Convertir chars Windows1252/ISO88591 in ISO88591 chars.<br>
	 * Para pasar texto de Windows a Linux/Solaris
	 * @param sbOriginal le texto 
	 */
	public static void windows1252ToIso8859(final StringBuffer sbOriginal) {
		if (sbOriginal == null) return;
		
		int origCharAsInt;
		for (int i=0; i < sbOriginal.length(); i++) {
			origCharAsInt = sbOriginal.charAt(i);
			// lengthBefore shows whether this pass deleted a character. If so, i is stepped back
			// so the character shifted into position i is examined too. For "a\t\tb" the second
			// tab moves to index 1 after the first is deleted, and would otherwise be skipped.
			int lengthBefore = sbOriginal.length();
			// Control characters other than LF (10) and CR (13) are deleted, as are the listed
			// non-Latin-1 symbols. Quotes, dashes and the small tilde are mapped to ASCII
			// look-alikes instead. Any character not listed is kept unchanged.
			switch (origCharAsInt) {
				case 0:	// NUL
					sbOriginal.deleteCharAt(i);
					break;
				case 1: // SOH
					sbOriginal.deleteCharAt(i);
					break;
				case 2:	// STX
					sbOriginal.deleteCharAt(i);
					break;
				case 3:	// ETX
					sbOriginal.deleteCharAt(i);
					break;
				case 4:	// EOT
					sbOriginal.deleteCharAt(i);
					break;
				case 5:	// ENQ
					sbOriginal.deleteCharAt(i);
					break;
				case 6:	// ACK
					sbOriginal.deleteCharAt(i);
					break;
				case 7:	// BEL
					sbOriginal.deleteCharAt(i);
					break;
				case 8:	// BS
					sbOriginal.deleteCharAt(i);
					break;
				case 9:	// TAB
					sbOriginal.deleteCharAt(i);
					break;
				case 11:	// Vertical tab
					sbOriginal.deleteCharAt(i);
					break;
				case 12:	// Form feed
					sbOriginal.deleteCharAt(i);
					break;
				case 14:	// SO
					sbOriginal.deleteCharAt(i);
					break;
				case 15:	// SI
					sbOriginal.deleteCharAt(i);
					break;
				case 16:	// DLE
					sbOriginal.deleteCharAt(i);
					break;
				case 17:	// DC1
					sbOriginal.deleteCharAt(i);
					break;
				case 18:	// DC2
					sbOriginal.deleteCharAt(i);
					break;
				case 19:	// DC3
					sbOriginal.deleteCharAt(i);
					break;
				case 20:	// DC4
					sbOriginal.deleteCharAt(i);
					break;
				case 21:	// NAK
					sbOriginal.deleteCharAt(i);
					break;
				case 22:	// SYN
					sbOriginal.deleteCharAt(i);
					break;
				case 23:	// ETB
					sbOriginal.deleteCharAt(i);
					break;
				case 24:	// CAN
					sbOriginal.deleteCharAt(i);
					break;
				case 25:	// EM
					sbOriginal.deleteCharAt(i);
					break;
				case 26:	// SUB
					sbOriginal.deleteCharAt(i);
					break;
				case 27:	// ESC
					sbOriginal.deleteCharAt(i);
					break;
				case 28:	// FS
					sbOriginal.deleteCharAt(i);
					break;
				case 29:	// GS
					sbOriginal.deleteCharAt(i);
					break;
				case 30:	// RS
					sbOriginal.deleteCharAt(i);
					break;
				case 31:	// US
					sbOriginal.deleteCharAt(i);
					break;
				case 338:	// Latin Capital Ligature OE
					sbOriginal.deleteCharAt(i);
					break;
				case 339:	// Latin Small Ligature OE
					sbOriginal.deleteCharAt(i);
					break;
				case 352:	// Latin capital letter S with caron
					sbOriginal.deleteCharAt(i);
					break;
				case 353:	// Latin small letter s with caron
					sbOriginal.deleteCharAt(i);
					break;
				case 376:	// Latin capital letter Y with diaeresis
					sbOriginal.deleteCharAt(i);
					break;
				case 381:	// Latin capital letter Z with caron
					sbOriginal.deleteCharAt(i);
					break;
				case 382:	// Latin small letter z with caron
					sbOriginal.deleteCharAt(i);
					break;
				case 402:	// Latin small f with hook
					sbOriginal.deleteCharAt(i);
					break;
				case 710:	// Modifier letter circumflex accent
					sbOriginal.deleteCharAt(i);
					break;
				case 732:	// Small tilde
					sbOriginal.setCharAt(i,'~');
					break;			
				case 8211:	// en dash
					sbOriginal.setCharAt(i,'-');
					break;
				case 8212:	// em dash
					sbOriginal.setCharAt(i,'-');
					break;
				case 8216:	// left single quotation mark
					sbOriginal.setCharAt(i,'\'');
					break;
				case 8217:	// right single quotation mark
					sbOriginal.setCharAt(i,'\'');
					break;
				case 8218:	// single low-9 quotation
					sbOriginal.setCharAt(i,'\'');
					break;
				case 8220:	// left double quotation mark
					sbOriginal.setCharAt(i,'"');
					break;
				case 8221:	// right double quotation mark
					sbOriginal.setCharAt(i,'"');
					break;
				case 8222:	// double low-9 quotation
					sbOriginal.setCharAt(i,'"');
					break;
				case 8224:	// dagger
					sbOriginal.deleteCharAt(i);
					break;
				case 8225:	// double dagger
					sbOriginal.deleteCharAt(i);
					break;
				case 8226:	// bullet
					sbOriginal.deleteCharAt(i);
					break;
				case 8230:	// horizontal ellipsis
					sbOriginal.deleteCharAt(i);
					break;
				case 8240:	// per thousand sign
					sbOriginal.deleteCharAt(i);
					break;
				case 8249:	// single left-pointing angle quotation
					sbOriginal.setCharAt(i,'\'');
					break;
	
				case 8250:	// single right-pointing angle quotation
					sbOriginal.setCharAt(i,'\'');
					break;
				case 8364:	// Euro sign
					sbOriginal.deleteCharAt(i);
	
					break;
	
				case 8482:	// Marca TM
					sbOriginal.deleteCharAt(i);
	
					break;
	
			} // switch
			// Si se ha borrado el caracter, volver a examinar la misma posición
			if (sbOriginal.length() < lengthBefore) i--;
		} // for	
	}
	/**
	 * Convertir chars Windows1252/ISO88591 in ISO88591 chars.<br>
	 * Para pasar texto de Windows a Linux/Solaris
	 * @param strOriginal le texto 
	 * @return el texto con los pseudo-unicode chars replaced (deleted)
	 */
	public static String windows1252ToIso8859(final String strOriginal) {
		if (strOriginal == null) return null;
		
		StringBuffer sbOrig = new StringBuffer(strOriginal);
		StringUtils.windows1252ToIso8859(sbOrig);
		return sbOrig.toString();
	}
	/**
 	 * Realiza el encoding en UTF-8 de un String
 	 * @param str la cadena a codificar
 	 * @return el String en formato UTF-8
 	 */
	public static String encodeUTF(final String str) {
		StringBuffer outResp = new StringBuffer();
		int code;
		for(int i=0;i<str.length();i++){
			code=str.codePointAt(i);
			if(code>=65536) i++;
			// Characters outside the accepted ranges are dropped rather than encoded.
			if(code==9 || code==10 || code==13 ||
			  (code>=32 && code<=55295) ||
			  (code>=57344 && code<=65533) ||
			  (code>=65536 && code<=1114111)){
				// From 127 up, every char becomes a decimal reference, so 'é' (233) becomes
				// "&#233;".
				if(code>=127){
					outResp.append("&#");
					outResp.append(code);
					outResp.append(";");
				}else{
					outResp.append(str.charAt(i));
				}//fin_if
			}//fin_if
		}//fin_for
		
		return outResp.toString();
	}
	/**
 	 * Realiza el encoding en UTF-8 de un String
 	 * @param str la cadena a codificar
 	 * @return el String en formato UTF-8
 	 */
	public static String encodeQuoteUTF(final String str) {
		StringBuffer outResp = new StringBuffer();
		int code;
		for(int i=0;i<str.length();i++){
			code=str.codePointAt(i);
			if(code>=65536) i++;
			if(code==9 || code==10 || code==13 ||
			  (code>=32 && code<=55295) ||
			  (code>=57344 && code<=65533) ||
			  (code>=65536 && code<=1114111)){
				// Unlike encodeUTF, char 127 is copied here. Both quote characters are encoded:
				// '"' becomes "&#34;" and '\'' becomes "&#39;".
				if(code<=127 && code!='"' && code!='\''){
					outResp.append(str.charAt(i));
				}else{
					outResp.append("&#");
					outResp.append(code);
					outResp.append(";");
				}//fin_if
			}//fin_if
		}//fin_for
		
		return outResp.toString();
	}

	/**
	 * xml must not be null. Each char is handled once, so an existing "&amp;" becomes "&amp;amp;".
	 */
	public static String encodeXMLEntities ( final String xml ) {
		StringBuffer xmlResp = new StringBuffer();
		int code;
		for ( int i = 0; i < xml.length(); i++ ) {
			code = xml.charAt ( i );
			switch ( code ) {
				case '&':
					xmlResp.append ( "&amp;" );
					break;
				case '<':
					xmlResp.append ( "&lt;" );
					break;
				case '>':
					xmlResp.append ( "&gt;" );
					break;
				case '\"':
					xmlResp.append ( "&quot;" );
					break;
				case '\'':
					xmlResp.append ( "&apos;" );
					break;
				default:
					xmlResp.append ( xml.charAt ( i ) );
			}

		}

		return xmlResp.toString();
	}
	/**
	 * Hace el decoding de un UTF-8 String a un String clásico<br>
	 * Expresión Regular<br>
	 * <pre>
	 * QUE = Apertura de referencia: &#
	 * QUE2 = hex referencia: x
	 * NUM = Hasta 7 números o
	 * NUM O LET = Hasta 6 números o letras
	 * ALWAYS = Cierre de referencia: ;
	 * 
	 * {QUE}({NUM})|({QUE2}{NUM O LET}){ALWAYS}?
	 * </pre>
	 * o lo que es lo mismo<br>
	 * <pre>
	 * 			Caracter normal
	 *  				|
	 *  				|
	 *  		----------------
	 *  		|			   |
	 *  		|			   |
	 * 		&#		{NUM} --> char(NUM)
	 * 		|
	 * 		|---->
	 *  		xA  {NUM O LET} --> char(NUM O LET)
	 *		|_____________________|
	 *  			|
	 *  			|
	 *			;
	 * </pre> 
	 * @param encodedStr
	 * @return
	 */
	public static String decodeUTF(final String encodedStr) {
		if (encodedStr == null) return null;
		
		StringBuffer result = new StringBuffer();
		// Expresión Regular
		String regExp = "&#(([0-9]{1,7})|(x[0-9a-f]{1,6}));?";
		// CASE_INSENSITIVE also admits an upper-case "X" prefix and hex digits A-F, which is why
		// both prefixes are tested below. The trailing semicolon is optional, so "&#65" and
		// "&#x41;" both decode to "A".
		Pattern p = Pattern.compile(regExp,Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(encodedStr);
		
		boolean found = m.find();
		if (found) {
			do {
				String numericValue = m.group(1);
				int c = 0x0;
				if (numericValue.startsWith("x") || numericValue.startsWith("X")) {		// Hexadecimal
					c = Integer.parseInt(numericValue.substring(1),16);
				}
				else { 																	// Decimal
					c = Integer.parseInt(numericValue);	// Base 10
				}
				// The decoded character may be '$' or '\\', which appendReplacement would read as
				// a group reference or an escape. Quoting makes "&#36;" come out as a literal "$".
				m.appendReplacement(result,Matcher.quoteReplacement(Character.isValidCodePoint(c) ? new String(Character.toChars(c)) : Character.toString((char)c)));
				found = m.find();
			}
			while(found);
			m.appendTail(result);
			return result.toString();
		}
		else {
			// When there is no reference, the input instance itself is returned.
			return encodedStr;
		}
	}
	/**
	 * Decodifica las entidades XML
	 * @param encodedStr
	 * @return
	 */
	public static String decodeXMLEntities (final String encodedStr) {
		if (encodedStr == null) return null;
		
		StringBuffer result = new StringBuffer();
		// Expresión Regular
		String regExp = "(&(quot|amp|apos|lt|gt);)";
		Pattern p = Pattern.compile(regExp,Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(encodedStr);
		
		boolean found = m.find();
		if (found) {
			do {
				String encodedValue = m.group(1).toLowerCase(Locale.ROOT);
				String decodedValue = "";
				if ("&quot;".equals(encodedValue)) decodedValue = "\"";
				else if ("&amp;".equals(encodedValue)) decodedValue = "&";
				else if ("&apos;".equals(encodedValue)) decodedValue = "'";
				else if ("&lt;".equals(encodedValue)) decodedValue = "<";
				else if ("&gt;".equals(encodedValue)) decodedValue = ">";
				// The replacement texts hold no '$' or '\\', so they go to appendReplacement
				// unquoted. An entity added here whose text has either character would need
				// Matcher.quoteReplacement.
				m.appendReplacement(result,decodedValue);
				found = m.find();
			}
			while(found);
			m.appendTail(result);
			return result.toString();
		}
		else {
			return encodedStr;
		}
	}	
	/**
	 * Calcula el número de tokens del string
	 * @param inStr
	 * @param sep separador
	 * @return
	 */
	public static int getNumberOfTokens(final String inStr, final String sep) {
		if (inStr == null || sep == null) return -1;
		
		// sep is a regular expression, and split drops trailing empty tokens. "a,b,," with ","
		// gives 2, and an empty inStr gives 1.
		return inStr.split(sep).length;
	}
	/**
	 * Gets the number of times the character is presented in the string
	 * @param inStr
	 * @param stringToSearch
	 * @return
	 */
	public static int getNumberOfOcurrences(final String inStr,final String stringToSearch) {
		// countMatches counts non-overlapping occurrences and gives 0 for null or empty arguments.
		// "aaa" searched for "aa" gives 1.
		return org.apache.commons.lang.StringUtils.countMatches(inStr,stringToSearch);
	}
	/**
	 * Obtiene el token número pos del string
	 * @param inStr
	 * @param sep separador
	 * @return token
	 */
	public static String getToken(final String inStr, final String sep, final int pos) {
		if (inStr == null || sep == null) return null;
		
		// The same split rules as getNumberOfTokens apply, so a pos that would point at a trailing
		// empty token returns null.
		String[] inStrSplitted = inStr.split(sep);
		if (inStrSplitted != null && inStrSplitted.length > 0 && pos >= 0 && pos < inStrSplitted.length)
			return inStrSplitted[pos];
		
		return null;
	}
	/**
	 * Realiza el cambio de valor de un atributo<br>
	 * Ejemplo de uso: realiza el cambio de valor de los placeholders
	 * @param inStr es el texto
	 * @param replacedStr
	 * @param replacingStr
	 * @return el inStr con el replacedStr replaceado por replacingStr
	 */
	public static String replaceString(final String inStr,final String replacedStr,final String replacingStr) {
		StringBuffer outBuff = new StringBuffer("");
		int p1=0;
		int p2=0;
		boolean substitution = false;
		do {
 			substitution = false;
			// indexOf from p1 returns -1 or a position of at least p1, so p2 >= p1 means a match
			// was found. replaceString("a-b-c","-","+") gives "a+b+c".
			p2 = inStr.indexOf(replacedStr, p1);
			/** 
			 * 1- Añadimos VALOR
			 */
			if (p2 >= p1) {
				// Localización inicial.
				if (p2 > p1)										
					outBuff.append(inStr.substring(p1,p2));
				// VALOR.
				outBuff.append(replacingStr);
				// Desplazar.
				p1 = p2 + replacedStr.length();
				substitution = true;
			}
		}
		while (substitution);
		if (p1 < inStr.length())
			outBuff.append(inStr.substring(p1));
		
		return outBuff.toString();
	}
	/**
	 * Realiza el cambio de valor de un atributo<br>
	 * Ejemplo de uso: realiza el cambio de valor de los placeholders
	 * @param buffer es el texto, que se modifica
	 * @param replacedStr
	 * @param replacingStr
	 */
	public static void replaceAll(StringBuffer buffer,final String replacedStr,final String replacingStr) {
		int start = 0;
        while ((start = buffer.indexOf(replacedStr, start)) != -1) {
           int end = start + replacedStr.length();
           buffer.replace(start, end, replacingStr);
           // Resuming after the inserted text keeps a replacement that contains replacedStr from
           // being matched again. Replacing "a" with "ab" in "aa" gives "abab".
           start += replacingStr.length();
        }
	}
	/**
	 * Realiza el cambio de valor de una variable<br>
	 * Ejemplo de uso: realiza el cambio de valor de las variables de los FWKQuerys
	 * @param inStr, el texto de entrada
	 * @param varDelim, delimitador de variable <em>ejemplo $</em>
	 * @param varValues, pareja clave/valor de comparativa
	 * @return inputStr con las variables replaceadas por varValues
	 */
	public static String replaceVariableValues(final String inStr, final String varDelim, final Map varValues) {
		// Only the first character of varDelim is used. An empty varDelim throws
		// StringIndexOutOfBoundsException.
		return replaceVariableValues(inStr,varDelim.charAt(0),varValues,false);
	}
	/**
	 * Realiza el cambio de valor de una variable
	 * @param inStr, el texto de entrada
	 * @param varDelim, delimitador de variable <em>ejemplo $</em>
	 * @param varValues, pareja clave/valor de comparativa
	 * @return inputStr con las variables replaceadas por varValues
	 */
	public static String replaceVariableValues(final String inStr, final char varDelim, final Map varValues) {
		return replaceVariableValues(inStr,varDelim,varValues,false);
	}
	/**
	 * Realiza el cambio de valor de una variable
	 * @param inStr, el texto de entrada
	 * @param varDelim, delimitador de variable <em>ejemplo $</em>
	 * @param varValues, pareja clave/valor de comparativa
	 * @param deep true implica que el proceso es recursivo
	 * @return inputStr con las variables replaceadas por varValues
	 */
	public static String replaceVariableValues(final String inStr, final String varDelim, final Map varValues,final boolean deep) {
		// Only the first character of varDelim is used, as in the three-argument String overload.
		return replaceVariableValues(inStr,varDelim.charAt(0),varValues,deep);
	}
	/**
	 * Realiza el cambio de valor de una variable
	 * @param inStr, el texto de entrada
	 * @param varDelim, delimitador de variable <em>ejemplo $</em>
	 * @param varValues, pareja clave/valor de comparativa
	 * @param deep true implica que el proceso es recursivo
	 * @return inputStr con las variables replaceadas por varValues
	 */
	public static String replaceVariableValues(final String inStr, final char varDelim, final Map varValues, final boolean deep) {
		String delim = varDelim + "";
		String outString = inStr;
		if (varValues == null) {
			return outString;
		}
		Iterator it = varValues.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry me = (Map.Entry)it.next();
			// Keys are wrapped in the delimiter on both sides, so with '$' the key NAME matches
			// only "$NAME$".
			String currStrToReplace = delim + ((String)me.getKey()) + delim;
			String currVarValue = (String)me.getValue();
			// An entry with a null value is skipped and its placeholder stays in the text.
			if (currVarValue == null) {
				continue;
			}
			// deep resolves the variables inside a value with one non-recursive pass, so
			// placeholders nested deeper stay in place. Without deep, a value's own placeholders
			// are replaced only if their entries are visited later, which depends on the map's
			// iteration order.
			if (deep && (currVarValue.indexOf(varDelim) >= 0)) {
				// Llamada recursiva
				currVarValue = replaceVariableValues(currVarValue,varDelim,varValues,false);
			}
			// The key is regex-escaped because '$' is a regex anchor. The value is quoted because
			// '$' in a replacement is a group reference. With '$', "$OPERATOR$" becomes the
			// pattern "\$OPERATOR\$".
			outString = outString.replaceAll(filterRegexChars(currStrToReplace),Matcher.quoteReplacement(currVarValue));
		}
		return outString;
	}
	/**
	 * Sustituye las variables de un String por el valor resultante de
	 * analizar el valor de la variable como un path a un campo del objeto<br>
	 * La sintaxis del path del campo es la siguiente:<br>
	 * <blockquote>
	 * SUPER_CLASS.nombreMiembroPrimeraClase.nombreMiembroBeanIntermedio.nombreMiembroUltimaClase<br>
	 * <br>
	 * </blockquote>
	 * El campo puede ser de cualquier tipo: String, Integer, Long, Boolean, BigDecimal,...
	 * <p>
	 * NOTA: No se permite navegar a traves de collecciones
	 * </p>
	 * @param inStr la cadena a procesar
	 * @param varDelim el delimitador que inicia/finaliza cada variable
	 * @param obj bean sobre el que actuar
	 * @param varPaths mapa pareja variable/punto de campo (Puede ser un campo de la superclase)
	 * @return el String ya procesado
	 */
	public static String replaceVariableValuesUsingReflection(final String inStr, final String varDelim, final Object obj, final Map varPaths) throws ReflectionException {
		// Variables are delimited by a single-character varDelim, as the v1+1 and v2+1 offsets
		// assume.
		StringBuffer outBuff = new StringBuffer("");
		int p1 = 0;
		int v1 = -1;
		int v2 = -1;
		String varName = null, varPath = null, varValue = null;
		boolean substitution = false;
		do {
			substitution = false;
			v1 = inStr.indexOf(varDelim,p1);
			if (v1 >= 0) {
				v2 = inStr.indexOf(varDelim,v1+1);
			}
			// v2 > v1 only when both an opening and a closing delimiter were found after p1. An
			// unmatched last delimiter ends the loop and is copied with the tail.
			if (v2 > v1 ) {					// Se encontró una variable delimitada entre v1 y v2
				// El String previo a la variable
				outBuff.append(inStr.substring(p1,v1));
				// El nombre de la variable
				varName = inStr.substring(v1+1, v2);	// Guardar el nombre de la variable (clave para la resolución de la sustitución).				
				// Two adjacent delimiters give an empty name and are copied through unchanged, so
				// "$$" stays "$$".
				if (varName.length() > 0) {
					// Obtención del valor del atributo
					varPath = (String)varPaths.get(varName);
					// A variable with no entry in varPaths is written as the literal text "null".
					if (varPath == null) {
						// no encontrado el path para la variable, pone null
						outBuff.append("null");
					} else {
						// Resolver el valor del campo usando el path
						varValue = (String)ReflectionUtils.getMemberValueUsingPath(obj,varPath, false);
						// VALOR del campo
						outBuff.append(varValue);
					}
				}
				else if (varName.length() == 0) {
					// Caso especial: dos delimitadores seguidos se mantienen tal cual.
					outBuff.append(varDelim);
					outBuff.append(varDelim);
				}
				p1 = v2 + 1;
				// Resetting both offsets keeps the v2 of the previous variable from passing v2 >
				// v1 when no further delimiter exists.
				v1 = v2 = -1;
				substitution = true;
			}
		}
		while (substitution);
		if (p1 < inStr.length()) {
			outBuff.append(inStr.substring(p1));
		}
		return outBuff.toString();
	}
	/**
	 * Filtra un string sustituyendo cada caracter de charsToFilter por
	 * el String de la misma posición en charsFiltered
	 * @param strToBeFiltered
	 * @param charsToFilter caracteres a sustituir
	 * @param charsFiltered sustitutos de cada caracter
	 * @return String con los caracteres sustituidos
	 */
	public static String filterChars(final String strToBeFiltered,final char[] charsToFilter,final String[] charsFiltered) {
		if (strToBeFiltered == null) return null;
		
		char[] content = new char[strToBeFiltered.length()];
		strToBeFiltered.getChars(0,strToBeFiltered.length(),content,0);
		// The 50 extra chars of capacity leave room for substitutes longer than one char.
		StringBuffer result = new StringBuffer(content.length + 50);
		
		// Sustituir los caracteres del strToBeFiltered que pertenecen al conjunto 'charsToFilter'
		for (int i=0;i < content.length; i++) {
			boolean replaced = false;
			// Every matching position is applied, so a character listed twice in charsToFilter
			// gets both substitutes appended. charsFiltered must be at least as long as
			// charsToFilter.
			for (int j = 0; j < charsToFilter.length; j++) {
				if (content[i] == charsToFilter[j]) {
					result.append(charsFiltered[j]);
					replaced = true;
				}
			}
			if (!replaced) result.append(content[i]);
		}
		
		return result.toString();
	}
	/**
	 * Filtra un string escapando los caracteres especiales de las expresiones regulares.
	 * @param strToBeFiltered
	 * @return String con los caracteres filtrados
	 */
	public static String filterRegexChars(final String strToBeFiltered) {
		// Only these eight characters are escaped. Any other character is copied as is.
		char[] charsToFilter = {'.', '?', '*', '+', '^', '$', '(', ')'};

		char[] content = new char[strToBeFiltered.length()];
		strToBeFiltered.getChars(0,strToBeFiltered.length(),content,0);
		StringBuffer result = new StringBuffer(content.length + 50);
		
		// Escapar los caracteres del strToBeFiltered que pertenecen al conjunto 'charsToFilter'
		for (int i = 0; i < content.length; i++) {
			boolean replaced = false;
			for (int j = 0; j < charsToFilter.length; j++) {
				if (content[i] == charsToFilter[j]) {
					result.append("\\" + content[i]);
					replaced = true;
				}
			}
			if (!replaced) result.append(content[i]);
		}
		
		return result.toString();
	}
	/**
	 * Filtra un string eliminando los caracteres inválidos para un xml
	 * válidos: #x9 | #xA | #xD | [#x20-#xFC] | #20AC(€)
	 * @param str
	 * @return String con los caracteres inválidos eliminados
	 */
	public static String filterInvalidXMLCharacters(final String str) {
		StringBuffer outResp = new StringBuffer();
		int code;
		for(int i=0;i<str.length();i++){
			code=str.charAt(i);
			// Tab, LF, CR, 32 to 252 and the euro sign (8364) are kept. Anything else, including
			// 253 to 255, is dropped.
			if (code==9 || code==10 || code==13 ||
				code==8364 || (code>=32 && code<=252)) {
				outResp.append(str.charAt(i));
			}
		}
		
		return outResp.toString();
	}
	/**
	 * Capitaliza la primera letra de todas las palabras separadas por espacios
	 * <ul>
	 * 		<li>HOLA => Hola</li>
	 * 		<li>hola mundo => Hola Mundo</li>
	 * </ul>
	 * @param str
	 * @return
	 */
	public static String capitalizeAllFirstLetters(final String str) {
		if (str == null) return null;
		if (str.trim().length() == 0) {
			return str;
		}
		StringBuffer sb = new StringBuffer();
		String strTitleCase = str.toLowerCase();
		// Splitting on a single space keeps runs of spaces as empty tokens, so re-joining
		// preserves the spacing. "hOLA  mundo" becomes "Hola  Mundo", with everything but each
		// first letter in lower case.
		String[] strTitleCases = strTitleCase.split(" ");
		for (int i = 0; i < strTitleCases.length; i++) {
			if (i != 0) {
				sb.append(" ");
			}
			sb.append(capitalizeFirstLetter(strTitleCases[i].trim()));
		}
		return sb.toString();
	}
	/**
	 * Capitaliza la primera letra: hola => Hola
	 * @param str
	 * @return
	 */
	public static String capitalizeFirstLetter(final String str) {
		if (str == null) return null;
		if (str.length() == 0) {
			return str;
		}
		char[] content = new char[str.length()];
		str.getChars(0,str.length(),content,0);
		content[0] = Character.toUpperCase(content[0]);
	    return new String(content);		
	}
	/**
	 * Trimea el contenido del buffer
	 * @param buffer
	 */
	public static final void trimBuffer(final StringBuffer buffer) {
		if (buffer == null) return;
		
		String bufferContent = buffer.toString().trim();
		// The same buffer instance is refilled, so callers holding it see the trimmed content.
		buffer.setLength(0);
		buffer.append(bufferContent);
	}
	/**
	 * Rellenar con caracter a la derecha hasta length
	 * @param str
	 * @param character
	 * @param length
	 * @return
	 */
	public static String rPadWithChar(final String str,char character, int length) {
		if (str == null) return new String(getCharArray(character,length));
		
		// Strings already at or over length are returned as they are, never truncated.
		if (str.length() >= length) {
			return str;
		}
		char[] outArray = new char[length];
		int i = 0;
		for (; i < str.length(); i++) {
			outArray[i] = str.charAt(i);
		}
		for (; i < length; i++) {
			outArray[i] = character;
		}
		return new String(outArray);
	}
	/**
	 * Rellenar con caracter a la izquierda hasta length
	 * @param str
	 * @param character
	 * @param length
	 * @return
	 */
	public static String lPadWithChar(final String str,char character, int length) {
		if (str == null) return new String(getCharArray(character,length));
		
		if (str.length() >= length) {
			return str;
		}
		char[] outArray = new char[length];
		int i = 0;
		// The length - str.length() pad chars go first, so lPadWithChar("7",'0',3) gives "007".
		for (; i < length - str.length(); i++) {
			outArray[i] = character;
		}
		for (int j=0; j < str.length(); j++) {
			outArray[i++] = str.charAt(j);
		}
		return new String(outArray);
	}
	/**
	 * Obtener un array de chars rellenos por el caracter paasado por parámetro
	 * @param length
	 * @param character
	 * @return
	 */
	public static char[] getCharArray(final char character,final int length) {
		// A zero length gives null, not an empty array.
		if (length == 0) return null;
		
		char[] outArray = new char[length];
		for (int i=0;i < length; i++) {
			outArray[i] = character;
		}
		return outArray;
	}
	/**
	 * Abrevia un text en 'length' caracteres, respetando palabras y añadiendo puntos suspensivos (...) si ha sido recortado
	 * @param text
	 * @param length
	 * @return
	 */
	public static String dottedText(final String text,final int length){
		String newString = text;
		if(!isEmptyString(text) && text.length() > length){
			// The cut goes back to the last space within the first length chars, so "hola mundo
			// feliz" with 12 becomes "hola mundo...". With no space, the word is cut. The three
			// dots are extra, so the result can be up to length + 3 long. Null or whitespace-only
			// text is returned unchanged.
			newString = text.substring(0, length);
			if(newString.lastIndexOf(" ")!=-1){
				newString = newString.substring(0,newString.lastIndexOf(" "));
			}
			newString = newString + "...";
		}
		return newString;
	}
	/**
	 * Load a text file into a String. 
	 * @param f
	 * @return String con el contenido completo
	 * @throws IOException
	 */
	public static String loadFromFile(final File f) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(f));
		try {
		StringBuffer sb = new StringBuffer();
		// readLine strips line terminators and the lines are joined with nothing between, so
		// "a\nb" loads as "ab". loadFromFileRaw keeps them. FileReader decodes with the platform
		// default charset.
		String line = reader.readLine();
		while (line != null) {
			sb.append(line);
			line = reader.readLine();
		}
		return sb.toString();
		} finally {
			reader.close();
		}
	}
	/**
	 * Load a text file into a StringBuffer. 
	 * @param f
	 * @return StringBuffer con el contenido completo
	 * @throws IOException
	 */
	public static StringBuffer loadBufferFromFile(final File f) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(f));
		try {
		StringBuffer sb = new StringBuffer();
		String line = reader.readLine();
		while (line != null) {
			sb.append(line);
			line = reader.readLine();
		}
		return sb;
		} finally {
			reader.close();
		}
	}
	/**
	 * Load a text file into a String, keeping the EOL chars. 
	 * @param f
	 * @return String con el contenido completo
	 * @throws IOException
	 */
	public static String loadFromFileRaw(final File f) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(f));
		try {
		StringBuffer sb = new StringBuffer();
		char buf[] = new char[1024];
		int numRead=0;
		while((numRead=reader.read(buf)) != -1) {
			sb.append(buf,0,numRead);
		}
		return sb.toString();
		} finally {
			reader.close();
		}
	}
	/**
	 * Load a text file into a String. 
	 * @param filePath
	 * @return String con el contenido completo
	 * @throws IOException
	 */
	public static String loadFromFile(final String filePath) throws IOException {
		return StringUtils.loadFromFile(new File(filePath));
	}
	/**
	 * Load a text file into a String, con un encoding determinado
	 * @param filePath path del fichero.
	 * @param encoding encoding del fichero a cargar
	 * @return String con el contenido completo
	 * @throws IOException
	 */
	public static String loadFromFile(final String filePath,final String encoding) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath),encoding));
		// The file bytes are decoded with encoding, and the lines are joined as in loadFromFile.
		try {
			StringBuffer sb = new StringBuffer();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) sb.append(line);
			return sb.toString();
		} finally {
			reader.close();
		}
	}
	/**
	 * Load a text file into a String, con un encoding determinado
	 * @param f el fichero.
	 * @param encoding encoding del fichero a cargar
	 * @return String con el contenido completo
	 * @throws IOException
	 */
	public static String loadFromFile(final File f,final String encoding) throws IOException {
		return StringUtils.loadFromFile(f.getPath(),encoding);
	}
	/**
	 * Load a text stream a String.
	 * @param is
	 * @return String con el contenido completo
	 * @throws IOException
	 */
	public static String loadFromStream(final InputStream is) throws IOException {
		if(is == null) return null;
		
		Reader r = new InputStreamReader(is);
		return loadFromReader(r);
	}
	/**
	 * Load a text stream a StringBuffer.
	 * @param is
	 * @return StringBuffer con el contenido completo
	 * @throws IOException
	 */
	public static StringBuffer loadBufferFromStream(final InputStream is) throws IOException {
		if(is==null) return null;
		
		Reader r = new InputStreamReader(is);
		return loadBufferFromReader(r);
	}
	/**
	 * Load a text stream a StringBuilder.
	 * @param is
	 * @return StringBuilder con el contenido completo
	 * @throws IOException
	 */
	public static StringBuilder loadStringBuilderFromStream(final InputStream is) throws IOException {
		if(is==null) return null;
		
		Reader r = new InputStreamReader(is);
		return loadStringBuilderFromReader(r);
	}
	/**
	 * Load a text stream a String, specifying the encoding
	 * @param is
	 * @param encoding encoding del String
	 * @return String loaded
	 * @throws IOException
	 */
	public static String loadFromStream(final InputStream is,final String encoding) throws IOException {
		return StringUtils.loadFromReader(new InputStreamReader(is,encoding));
	}
	/**
	 * Load a reader into a String.
	 * @param r
	 * @return String con el contenido completo
	 * @throws IOException
	 */
	public static String loadFromReader(final Reader r) throws IOException {
		StringBuffer outString = new StringBuffer();
		// A null reader gives null. The reader is never closed here, so the caller keeps ownership
		// of it.
		if(r!=null){
			char[] buf = new char[2048];
			int charsReaded = -1;
			do {
				charsReaded = r.read(buf);
				if(charsReaded != -1)
					outString.append(new String(buf,0,charsReaded));
			}
			while (charsReaded != -1);
			return outString.toString();
		}
		else
			return null;
	}
	/**
	 * Load a reader into a StringBuffer.
	 * @param r
	 * @return StringBuffer con el contenido completo
	 * @throws IOException
	 */
	public static StringBuffer loadBufferFromReader(final Reader r) throws IOException {
		StringBuffer outString = new StringBuffer();
		if(r!=null) {
			char[] buf = new char[2048];
			int charsReaded = -1;
			do {
				charsReaded = r.read(buf);
				if(charsReaded != -1)	outString.append(new String(buf,0,charsReaded));
			}
			while (charsReaded != -1);
			return outString;
		}
		else 
			return null;
	}
	/**
	 * Load a reader into a StringBuilder.
	 * @param r
	 * @return StringBuilder con el contenido completo
	 * @throws IOException
	 */
	public static StringBuilder loadStringBuilderFromReader(final Reader r) throws IOException {
		StringBuilder outString = new StringBuilder();
		if(r!=null){
			char[] buf = new char[2048];
			int charsReaded = -1;
			do {
				charsReaded = r.read(buf);
				if(charsReaded != -1)
					outString.append(new String(buf,0,charsReaded));
			}
			while (charsReaded != -1);
			return outString;
		}
		else 
			return null;
	}
	/**
	 * Load a reader into a String.
	 * @param r
	 * @param encoding encoding del String
	 * @return String con el contenido completo
	 * @throws IOException
	 */
	public static String loadFromReader(final Reader r,final String encoding) throws IOException {
		String srcString = StringUtils.loadFromReader(r);
		return new String(srcString.getBytes(),encoding);
	}
	/**
	 * Load delimited-column text file into a String [][]. 
	 * @param filePath path del fichero de datos, resuelto mediante ResourcesLoader
	 * @param delim caracter delimitador entre fields
	 * @return array de líneas y columnas, o null si el fichero está vacío
	 * @throws IOException
	 */
	public static String[][] loadColumnsFromFile(final String filePath,final char delim) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(ResourcesLoader.getResourceFileAsFile(filePath)));
		List lines = new ArrayList();
		try {
		String line = reader.readLine();
		while (line != null) {
			// StringTokenizer treats consecutive delimiters as one, so empty fields vanish and
			// rows may differ in length. "a;;b" with ';' gives {"a","b"}.
			StringTokenizer st = new StringTokenizer(line,delim+"");
			String[] chunkedLine = new String[st.countTokens()];
			// i counts down the remaining tokens, so chunkedLine.length - i - 1 runs from 0 to the
			// last index.
			for (int i = st.countTokens() - 1; i >= 0; i--) {
				chunkedLine[chunkedLine.length - i - 1] = st.nextToken();
			}
			lines.add(chunkedLine);
			line = reader.readLine();
		}
		} finally {
			reader.close();
		}
		if (!lines.isEmpty()) {
			String[][] outArray = new String[lines.size()][];
			int i = 0;
			Iterator it = lines.iterator();
			while (it.hasNext()) {
				outArray[i] = (String[])it.next();
				i++;
			}
			return outArray;
		}
		// An empty file yields null, not an empty array.
		return null;
	}
	/**
	 * Salvar al disco un string como fichero
	 * @param filePath
	 * @param theString
	 * @throws IOException
	 */
	public static void saveToFile(final String filePath,final String theString) throws IOException {
		saveToFile(new File(filePath),theString);
	}
	/**
	 * Salvar al disco un string como fichero
	 * @param f el file
	 * @param theString
	 * @throws IOException
	 */
	public static void saveToFile(final File f,final String theString) throws IOException {
		BufferedReader reader = new BufferedReader(new StringReader(theString));
		// The file is overwritten, not appended to.
		BufferedWriter writer = new BufferedWriter(new FileWriter(f,false));
		try {
		String line = reader.readLine();
		while(line!=null){
			// Each line, the last one included, ends with CRLF whatever terminators theString had.
			// "a\nb" is written as "a\r\nb\r\n".
			writer.write(line+"\r\n");
			line = reader.readLine();
		}
		reader.close();
		writer.flush();
		} finally {
			writer.close();
		}
	}
	/**
	 * Salvar al disco un string como fichero
	 * @param filePath
	 * @param theString
	 * @throws IOException
	 */
	public static void saveBufferToFile(final String filePath,final StringBuffer theString) throws IOException {
		saveToFile(new File(filePath),theString.toString());
	}
	/**
	 * String[] to string output
	 * @param input arr string
	 * @return class="prettyprint">
	 * 						[<strInput[0]>,<strInput[1]>,...]
	 */
	public static String printArrayStrings(final String[] input){
		StringBuffer result = new StringBuffer();
		result.append('[');
		for (int i=0;i < input.length;i++) {
			result.append('[');
			result.append(input[i]);
			result.append(']');
			if (i < input.length - 1) {
				result.append(',');
			}
		}
		result.append(']');
		return result.toString();
	}
	/**
	 * String[][] to string output
	 * @param input arr string
	 * @return class="prettyprint">
	 * 						[<strInput[0][0]>,<strInput[0][1>],[,<strInput[1][0]>,<strInput[1][1>],..]
	 */
	public static StringBuffer printArrayStrings(final String[][] input){
		StringBuffer resultSB = new StringBuffer();
		resultSB.append('[');
		for (int i=0;i < input.length;i++) {
			// Only columns 0 and 1 of each row are printed, so each row needs at least two
			// entries. {{"a","b"}} prints "[[[a][b]]]".
			resultSB.append("[")
					.append("[")
					.append(input[i][0])
					.append("][")
					.append(input[i][1])
					.append("]")
					.append("]");
			if (i < input.length - 1) resultSB.append(',');
		}
		resultSB.append(']');
		return resultSB;
	}
	/**
	 * Is the string null or made only of whitespace?
	 * @param literal
	 * @return
	 */
	public static boolean isEmptyString(final String literal) {
		// null, "" and whitespace-only text all count as empty.
		if (literal == null) return true;
		
		boolean isEmpty = true;
		for (int i = 0; i < literal.length(); i++) {
			if (!Character.isWhitespace(literal.charAt(i))) {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}
	/**
	 * Is the StringBuffer null or made only of whitespace?
	 * @param sb
	 * @return
	 */
	public static boolean isEmptyStringBuffer(final StringBuffer sb) {
		if (sb == null) return true;
		
		boolean isEmpty = true;
		for (int i = 0; i < sb.length(); i++) {
			if (!Character.isWhitespace(sb.charAt(i))) {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}
	/**
	 * Is the StringBuilder null or made only of whitespace?
	 * @param sb
	 * @return
	 */
	public static boolean isEmptyStringBuilder(final StringBuilder sb) {
		if (sb == null) return true;
		
		boolean isEmpty = true;
		for (int i = 0; i < sb.length(); i++) {
			if (!Character.isWhitespace(sb.charAt(i))) {
				isEmpty = false;
				break;
			}
		}
		return isEmpty;
	}
	/**
	 * Ordena lista de Strings
	 * @param unorderedList lista a ordenar
	 * @return list de Strings ordenada
	 */
	@SuppressWarnings("unchecked")
	public static List sortList ( List unorderedList ) {
		// Ordering follows the Spanish collation rules.
		return sortListLocale ( unorderedList, "es" );
	}
	/**
	 * Ordena lista de Strings
	 * @param unorderedList lista a ordenar
	 * @return list de Strings ordenada segun el Locale pasado por parametro
	 */	
	@SuppressWarnings("unchecked")
	public static List sortListLocale ( List unorderedList, String langLocale ) {
		List orderedList = unorderedList;
		if ( orderedList != null && !orderedList.isEmpty()) {
			// Ordena los datos de la lista
			Collator esCollator = Collator.getInstance ( new Locale (langLocale) );
			// The list passed in is sorted in place and the same instance is returned. The
			// Collator compares elements as Strings.
			Collections.sort ( orderedList, esCollator );
		} 
		return orderedList;
	}
	/**
	 * Converts the values of a map to a String separating each entry with a comma
	 * @param theMap
	 * @return values as (value),(value)...
	 */
	public static String mapObjectsToString(final Map theMap) {
		StringBuffer outMap = null;
		if (theMap != null) {
			outMap = new StringBuffer(theMap.size()*20);
			// Por cada entry: '(...)'
			Iterator itObjects = theMap.entrySet().iterator();
			while (itObjects.hasNext()) {
				Map.Entry me = (Map.Entry )itObjects.next();
				// Every value must be non-null, since toString is called on it. Entries follow the
				// map's iteration order.
				outMap.append('(')
					  .append(me.getValue().toString())
					  .append(')');
				if (itObjects.hasNext()) {
					outMap.append(',');
				}
			}
		}
		return outMap != null ? outMap.toString() : null;
	}
	/**
	 * Un Map de Strings se convierte en un único String con el formato (key_i;value_i)*
	 * Si memberValue refiere a un Map de Strings
	 * @param memberValue 
	 * @return null si no es un Map, el String serializado de memberValue si lo es
	 */
	public static String serializeObjToString(final Object memberValue) {
		String outMemberValueStr = null;
		if (memberValue != null && ReflectionUtils.isMap(memberValue.getClass())) {
			outMemberValueStr = "";
			// Por cada entry en el Map: '(...)'
			Map theMap = (Map)memberValue;
			Map.Entry me = null;
			for (Iterator mIt = theMap.entrySet().iterator(); mIt.hasNext();) {
				me = (Map.Entry )mIt.next();
				// Keys and values are cast to String. A null key or value is written as "null"
				// here, where serializeToString writes "[null]". {"a"->"1","b"->"2"} gives
				// "(a;1),(b;2)".
				outMemberValueStr += "(" + (String)me.getKey() + ";" + (String)me.getValue() + ")" + (mIt.hasNext() ? "," : "") ;
			}
		} 
		return outMemberValueStr;		
	}
	/**
	 * Converts a map to a String separating each entry with a comma
	 * @param theMap
	 * @return pairs of (key;value),*
	 */
	public static String mapToString(final Map theMap) {
		StringBuffer outMap = null;
		if (theMap != null) {
			outMap = new StringBuffer(theMap.size()*20);
			// obtener la cadena 
			outMap.append(serializeToString(theMap)); 
		}
		return outMap != null ? outMap.toString() : null;
	}
	/**
	 * Un Map de Strings se convierte en un único String con el formato (key_i;value_i)*
	 * Si memberValue refiere a un Map de Strings
	 * @param memberValue 
	 * @return null si no es un Map, el String serializado de memberValue si lo es
	 */
	public static String serializeToString(final Object memberValue) {
		String outMemberValueStr = null;
		if (memberValue != null && ReflectionUtils.isMap(memberValue.getClass())) {
			outMemberValueStr = "";
			// Por cada entry en el Map: '(...)'
			Map theMap = (Map)memberValue;
			if (theMap.entrySet() == null || theMap.entrySet().isEmpty()) {
				return outMemberValueStr;
			}
			Map.Entry me = null;
			for (Iterator mIt = theMap.entrySet().iterator(); mIt.hasNext();) {
				me = (Map.Entry )mIt.next();
				outMemberValueStr += "(" + (me.getKey() == null ? "[null]" : (String)me.getKey()) + ";" + (me.getValue() == null ? "[null]" : (String)me.getValue()) + ")" + (mIt.hasNext() ? "," : "") ;
			}
		} 
		return outMemberValueStr;		
	}
	/**
	 * Obtener un InputStream sobre la cadena
	 * @param cadena
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public final static InputStream getInputStream(final StringBuffer cadena) throws UnsupportedEncodingException {
		return getInputStream(cadena.toString());
	}
	/**
	 * Obtener un InputStream sobre la cadena
	 * @param cadena
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public final static InputStream getInputStream(final StringBuilder cadena) throws UnsupportedEncodingException {
		return getInputStream(cadena.toString());
	}
	/**
	 * Obtener un InputStream sobre la cadena
	 * @param cadena
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public final static InputStream getInputStream(final String cadena) throws UnsupportedEncodingException {
		// The bytes are always UTF-8, unlike the load methods, which use the platform default.
		return new ByteArrayInputStream(cadena.getBytes("UTF-8"));
	}
	/**
	 * Rellena una cadena con... a la derecha.
	 * @param cadena string to fill with 'value'
	 * @param length length fill up to
	 * @param value string value added each time the string length is < length
	 * @return string filled up to length with value
	 */
	public static String fillRight(String cadena, final int length, final String value) {
		while (cadena.length() < length) {
			// value is appended whole, so the result can pass length. fillRight("ab",5,"xy") gives
			// "abxyxy".
			cadena += value;
		}
		return cadena;
	}
	/**
	 * Rellena una cadena con... a la izquierda.
	 * @param cadena string to fill with 'value'
	 * @param length length fill up to
	 * @param value string value added each time the string length is < length
	 * @return string filled up to length with value
	 */
	public static String fillLeft(String cadena, final int length, final String value) {
		// value is prepended whole, so fillLeft("7",2,"00") gives "007".
		while (cadena.length() < length)
			cadena = value + cadena;

		return cadena;
	}

	// Prueba de sustitución recursiva de variables delimitadas por $
	public static void main(String[] args) {
		try {
			long t1 = System.currentTimeMillis();
			for (int times=0; times < 1; times++) {
				
				Map varValues = new HashMap(4);	
				varValues.put("METADATA_TABLE",		"TABLE");
				varValues.put("METADATAFIELD", 		"TRANSLATE(UPPER($METADATA_TABLE$.$METADATACOLNAME$),'ÁÉÍÓÚ','AEIOU')");	
				varValues.put("OPERATOR",			"LIKE");				
				varValues.put("METADATAVALUE",		"TRANSLATE($METADATAVALUE$,'ÁÉÍÓÚ','AEIOU')");
					
				// With deep set, $METADATA_TABLE$ inside the value of METADATAFIELD is resolved to
				// TABLE. $METADATACOLNAME$ has no entry and is left in the output.
				log.debug(">>>>>" + replaceVariableValues("$METADATAFIELD$ $OPERATOR$ $METADATAVALUE$",'$',varValues,true));	
			
			}
			long t2 = System.currentTimeMillis();
	
			log.debug("\r\n\r\nTime Elapsed: " + (t2-t1)/1000 + "sg - " + (t2-t1) + "msg" );	
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	/**
	 * Removes the accents from a string.
	 * Decomposes the string (NFD) and removes every non ASCII char
	 * 
	 * @param str
	 * @return
	 */
	public static String removeAccents(CharSequence str) {
		if (str == null) return null;
		
		// NFD splits an accented letter into a base letter plus a combining mark. The marks are
		// non-ASCII, so the pattern removes them and "Ñandú" becomes "Nandu". Non-ASCII characters
		// with no decomposition, such as '€', are removed entirely.
		String normalized = Normalizer.normalize(str,Normalizer.Form.NFD);
		Pattern pattern = Pattern.compile("[^\\p{ASCII}+]");  
		
	    StringBuilder outStr = new StringBuilder(pattern.matcher(normalized).replaceAll(""));
	    
	    return outStr.toString();
	}
	/**
	 * Remueve todo caracter que no sea de palabra (letras, dígitos o _)
	 * @param str
	 * @return
	 */
	public static String removeWhitespace(final String str) {
		StringBuffer sb = new StringBuffer();

		// Without UNICODE_CHARACTER_CLASS, \w covers only ASCII letters, digits and '_'. Spaces,
		// punctuation and accented letters all go, so "año 2" gives "ao2".
		Pattern regex = Pattern.compile("[^\\w]");
		Matcher regexMatcher = regex.matcher(str);

		while (regexMatcher.find()) {
			regexMatcher.appendReplacement(sb, "");
		}
		regexMatcher.appendTail(sb);
		
		return sb.toString();
	
	}
	/**
	 * Removes the html tags of a string
	 * @param str
	 * @return
	 */
	public static String removeTags(final String str) {
		if (str == null || str.length() == 0) return str;
		
		// The reluctant match stops at the first '>', and '.' does not cross a line break, so a
		// tag split over lines is kept. "<b>hi</b>" gives "hi".
		Matcher m = Pattern.compile("<.+?>").matcher(str);
	    return m.replaceAll("");
	}
}
