package com.solmevo.r01f.servlet.download;

import com.solmevo.r01f.sql.BDConnectionHelpper;
import com.solmevo.r01f.sql.DBManager;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DataBaseDownloadReader
  implements DownloadContentReader {
	
	private static final String OID = "oid";

	private Properties _props = null;
	private Map        _params = null;
	
	/**
	 * Set the configuration associated to the instance
	 * @param props The config
	 */
	public void setConfig(final Properties props) {
		_props = props;
	}
	/**
	 * Set the current request parameters
	 * @param params The params
	 */
	public void setRequestParams(final Map params) {
		_params = params;
	}
	/**
	 * Returns the name of the resource to download
	 * @return The name
	 */
	public String getResourceName() {
		return (String)_params.get(OID);
	}
	/**
	 * Returns an input stream to the binary data to be downloaded
	 * @return An InputStream
	 */
	public InputStream getBinaryStream() throws IOException {
		if (_props == null) throw new IOException(this.getClass().getName() + ": Error de configuracion, no se ha definido la seccion uploadServlet/digesters/digester[@id='..']/config dentro del fichero properties de la aplicacion");
		if (_props.getProperty("appCode") == null) throw new IOException(this.getClass().getName() + ": Error de configuracion, no se ha definido la propiedad 'appCode' que define la aplicacion");
		if (_props.getProperty("connection") == null) throw new IOException(this.getClass().getName() + ": Error de configuracion, no se ha definido la propiedad 'connection' que define la conexion a base de datos a utilizar");
		if (_props.getProperty("table") == null) throw new IOException(this.getClass().getName() + ": Error de configuracion, no se ha definido la propiedad 'table' que define la tabla en donde se guarda el contenido");
		if (_props.getProperty("oidColumn") == null) throw new IOException(this.getClass().getName() + ": Error de configuracion, no se ha definido la propiedad 'oidColumn' que define la columna que guarda el oid del registro");
		if (_props.getProperty("blobColumn") == null) throw new IOException(this.getClass().getName() + ": Error de configuracion, no se ha definido la propiedad 'blobColumn' que define la columna que guarda el blob con el contenido");
		
		try {
			// [1] - Obtener un connection a partir de las propiedades establecidas
			Properties conxProps = BDConnectionHelpper.obtainConnectionProperties(_props.getProperty("appCode"),_props.getProperty("connection"));
			DBManager dbMan = new DBManager(conxProps);
			
			// [2] - Definir la PK
			Map pk = new HashMap();
			pk.put( _props.getProperty("oidColumn"),this.getResourceName() );
			
			// [3] - Get an InputStream to the BLOB
			return dbMan.getBLOBInputStream(_props.getProperty("table"),
										    _props.getProperty("blobColumn"),
										    pk);
		} catch (SQLException sqlEx) {
			throw new IOException("Error de base de datos al obtener un inputStream al BLOB:\n" + sqlEx.getMessage());
		}
	}
}
