/*
 * Loads an auxiliary data set as code/value pairs from a database query set up in loader
 * properties. The method checks the four required properties and turns $name$ variables in the SQL
 * into bound ? parameters. It runs the query through DBManager on the conxOid connection and
 * copies two columns of each row into a StringMap.
 */
package com.solmevo.r01f.auxdata;

import com.solmevo.r01f.sql.DBManager;
import com.solmevo.r01f.util.StringMap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultDataBaseDataLoaderImpl implements AuxDataLoader {
	private static final Logger log = LoggerFactory.getLogger(DefaultDataBaseDataLoaderImpl.class);

	@Override
	@SuppressWarnings({"unused","unchecked"})
	public Map load(final String appCode,
				    final String dataSetOid,
				    final Properties props) throws AuxDataLoaderException {
		if (props == null) throw new AuxDataLoaderException("Error de configuracion: No existen propiedades en la configuracion del loader de datos Auxiliares.");
		
		String conxOid = props.getProperty("conxOid");
		String sql = props.getProperty("sql");
		String codeColumnName = props.getProperty("codeColumnName");
		String valueColumnName = props.getProperty("valueColumnName");
		
		if (conxOid == null) throw new AuxDataLoaderException("Error de configuracion: Falta la propiedad 'conxOid' en la configuracion del loader de datos Auxiliares");
		if (sql == null) throw new AuxDataLoaderException("Error de configuracion: Falta la propiedad 'sql' en la configuracion del loader de datos Auxiliares");
		if (codeColumnName == null) throw new AuxDataLoaderException("Error de configuracion: Falta la propiedad 'codeColumnName' en la configuracion del loader de datos Auxiliares");
		if (valueColumnName == null) throw new AuxDataLoaderException("Error de configuracion: Falta la propiedad 'valueColumnName' en la configuracion del loader de datos Auxiliares");
		
		Properties varValues = new Properties();
			varValues.put("appCode",appCode);
			varValues.put("dataSet",dataSetOid);
			if (props != null) varValues.putAll(props);
		// The '$' variables in the SQL resolve against appCode, dataSet and then every loader
		// property, so a property named appCode or dataSet overrides the call values. Each one,
		// with its quotes if the SQL has them, becomes a bound parameter: it stands for a value.
		List params = new ArrayList();
		// The quoted alternative is tried first, so '$lang$' consumes its quotes and puts the name
		// in group 1, while a bare $lang$ fills group 2. Example: with lang=es, where
		// lang='$lang$' becomes where lang=? and params is [es].
		Matcher varMatcher = Pattern.compile("'\\$([\\w.-]+)\\$'|\\$([\\w.-]+)\\$").matcher(sql);
		StringBuffer sqlWithParams = new StringBuffer();
		while (varMatcher.find()) {
			String value = varValues.getProperty(varMatcher.group(1) != null ? varMatcher.group(1) : varMatcher.group(2));
			if (value != null) {	// a variable with no value stays in the text
				params.add(value);
				varMatcher.appendReplacement(sqlWithParams,"?");
			}
		}
		// appendTail copies the text after the last replaced match, unresolved variables included,
		// so params keeps the order of the ? marks.
		varMatcher.appendTail(sqlWithParams);
		sql = sqlWithParams.toString();
		
		log.debug("SQL a ejecutar para obtener los datos auxiliares: " + sql + " " + params);
		try {
			DBManager dbMan = new DBManager(appCode,conxOid);
			List result = dbMan.executeQuery(sql,params);
			
			if (result != null) {
				String[][] outArray = new String[result.size()][2];
				int i = 0;
				Map currRow = null;
				for (Iterator it = result.iterator(); it.hasNext(); ) {
					currRow = (Map)it.next();
					// Columns are read by the upper-cased configured name, so codeColumnName=code
					// reads key CODE. An absent key leaves null, and a non-String value fails the
					// cast.
					outArray[i][0] = (String)currRow.get(codeColumnName.toUpperCase());
					outArray[i][1] = (String)currRow.get(valueColumnName.toUpperCase());
					i++;
				}
				return new StringMap(outArray);
			} else {
				// A null query result gives a null map, not an empty one.
				return null;
			}
			
		} catch (SQLException sqlEx) {
			throw new AuxDataLoaderException("Error al ejecutar la query para obtener los datos auxiliares de " + dataSetOid + ": " + sqlEx.getMessage(),sqlEx);
		}
	}
}
