package com.solmevo.r01f.replacer;

import com.solmevo.r01f.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads word-replacement pairs from a text file into a map from original word to replacement.
 */
public class ReplacerTranslationTableLoader {
	// Logger
	private static final Logger log = LoggerFactory.getLogger(ReplacerTranslationTableLoader.class);

	/**
	 * MEtodo que parsea un fichero que sirve para crear la tabla
	 * de remplazos de palabras diferentes.
	 *		El formato de cada linea es:
	 *			#motherboard#		#placabase#
	 * Lo que provoca que en algunos archivos se sustituyan algunos
	 * nombres estandar por otros segun la configuracion determinada.
	 * @param mapFileName Nombre del fichero con el mapeo
	 * @return Mapa con el conjunto de mapeos de palabras.
	 */
	public static Map loadTranslationTable(final String mapFileName) throws Exception {
		// Returns null, not an empty map, for a null or empty file name and for a file with no
		// valid lines. Callers must test for null.
		if ((mapFileName == null) || (StringUtils.isEmptyString(mapFileName))) return null;
	
		// Lee el fichero de mapeo de entrada
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(mapFileName));
			Map outTranslationTable = new HashMap();
			String currLine = null;
			do {
			    currLine = br.readLine(); 
			    if (currLine != null) {
			    	// Lines are trimmed before parsing, so leading and trailing blanks do not stop
			    	// a match.
			    	_parseMappingLine(outTranslationTable,currLine.trim());
			    }
			}
			while (currLine != null);
			
			if (outTranslationTable.size() <= 0) return null;
			else return outTranslationTable;
		}
		catch(FileNotFoundException fnfEx) {
			// Only a missing file is wrapped with this message; other read errors propagate as
			// they are.
			throw new Exception("No se encuentra el fichero de mapeo de palabras en '" + mapFileName + "': "
							  + fnfEx.toString());
		}
		finally {
			// Closes the reader on every path, including after an exception.
			if (br != null) br.close();
		}
	}
	/**
	 * Parsea una linea de mapeo que es un par de palabras entre # separadas por
	 * espacios, siendo la primera la palabra original y la segunda la que la
	 * reemplaza.
	 * @param outTranslationTable Variables de retorno donde se añadira el mapeo
	 * @param currLine Linea leida.
	 */
	private static void _parseMappingLine(Map outTranslationTable,final String currLine) {
		String mapLinePattern = "^#([a-zA-Z_0-9]+)#\\s+#([a-zA-Z_0-9]+)#$";
		// Blank lines and lines not in the "#word#  #word#" form are skipped without notice.
		if (StringUtils.isEmptyString(currLine)) return;
		Pattern p = Pattern.compile(mapLinePattern);	
		Matcher m = p.matcher(currLine);
		if (m.matches()) {
			// "#motherboard#   #placabase#" maps motherboard to placabase. A repeated original
			// word keeps the last replacement read.
			outTranslationTable.put(m.group(1),m.group(2));
		}
	}
	
	/**
	 * Manual check that prints each loaded pair at debug level.
	 */
	public static void main(String[] args) {
		try {
			Map table = ReplacerTranslationTableLoader.loadTranslationTable("d:/eAdmin/testStyleSheetAdaptor/translation.table");
			Map.Entry me = null;
			for(Iterator it = table.entrySet().iterator(); it.hasNext();) {
				me = (Map.Entry)it.next();  
				log.debug(me.getKey() + " : " + me.getValue());
			}
		}		
		catch(Exception ex) {
			log.debug("Exception!!!" + ex.toString());
			ex.printStackTrace(System.out);
		}
	}		
}
