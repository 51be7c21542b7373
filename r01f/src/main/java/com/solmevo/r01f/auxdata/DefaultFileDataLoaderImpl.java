/*
 * Loads an auxiliary data set from a delimited text file named by the filePath loader property.
 * The method resolves $ variables in the path and rejects a resolved path outside the folder that
 * comes before the first variable. It then reads two columns, split on dividerChar, into a
 * StringMap.
 */
package com.solmevo.r01f.auxdata;

import com.solmevo.r01f.util.StringMap;
import com.solmevo.r01f.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultFileDataLoaderImpl implements AuxDataLoader {
	private static final Logger log = LoggerFactory.getLogger(DefaultFileDataLoaderImpl.class);

	@SuppressWarnings("unchecked")
	public Map load(final String appCode,
				    final String dataSetOid,
				    final Properties props) throws AuxDataLoaderException {
		if (props == null) throw new AuxDataLoaderException("Error de configuracion: Faltan las propiedades en la configuracion del loader de datos Auxiliares");
		
		String filePath = props.getProperty("filePath");
		String dividerChar = props.getProperty("dividerChar");
		
		if (filePath == null) throw new AuxDataLoaderException("Error de configuracion: Falta la propiedad 'filePath' en la configuracion del loader de datos Auxiliares");
		// Only the first character of dividerChar is used, and ':' is used when it is unset.
		if (dividerChar == null) dividerChar = ":";
		
		Properties varValues = new Properties();
			varValues.put("appCode",appCode);
			varValues.put("dataSet",dataSetOid);
			if (props != null) varValues.putAll(props);
		// As with the SQL loader, loader properties are applied after appCode and dataSet and can
		// override them in the file path. Their values keep the path inside the folder that the
		// path names before its first variable.
		int varStart = filePath.indexOf('$');
		// Example: in /data/aux/$lang$.txt the first $ is at index 10, which gives the folder
		// /data/aux/. as the base. With no $ the base is just ., and the check below is skipped.
		File fileDir = new File(filePath.substring(0,filePath.lastIndexOf('/',varStart) + 1) + ".");
		filePath = StringUtils.replaceVariableValues(filePath,'$',varValues);
		
		log.debug("Fichero desde donde se van a obtener los datos auxiliares: " + filePath);
		try {
			// Canonical paths resolve .. segments. The appended separator stops /data/auxx from
			// counting as inside /data/aux, and an IOException here goes to the catch below.
			if (varStart >= 0 && !new File(filePath).getCanonicalPath().startsWith(fileDir.getCanonicalPath() + File.separator))
				throw new AuxDataLoaderException("El fichero de datos auxiliares de " + dataSetOid + " queda fuera de su carpeta: " + filePath);
			String[][] values = StringUtils.loadColumnsFromFile(filePath,dividerChar.charAt(0));
			return new StringMap(values);
		} catch (IOException ioEx) {
			throw new AuxDataLoaderException("Error al acceder al fichero para obtener datos auxiliares de " + dataSetOid + ": " + ioEx.getMessage(),ioEx);
		}
	}
}
