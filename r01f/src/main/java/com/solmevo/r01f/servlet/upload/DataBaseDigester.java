package com.solmevo.r01f.servlet.upload;

import com.solmevo.r01f.sql.BDConnectionHelpper;
import com.solmevo.r01f.sql.DBManager;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link PartDigester} que guarda en un BLOB de base de datos el contenido del fichero recibido en el servlet
 */
public class DataBaseDigester
	 extends BaseDigester 
  implements PartDigester {
	
	/**
	 * Log de la clase
	 */
	private static final Logger log = LoggerFactory.getLogger(DataBaseDigester.class);
	
	/**
	 * The OID comes from a parameter part and is used by a later file part. The OID field must
	 * therefore precede the file field in the multipart body, and this instance holds state for
	 * one request.
	 */
	private Properties _props = null;
	private String _oid = null;
	
	
	/**
	 * Establece la configuración del digester del elemento xml config
	 * @param props
	 */
	public void setConfig(Properties props) {
		_props = props;
	}
	/**
	 * Procesa la part
	 * @param paramPart
	 */	
	public void digestParamPart(ParamPart paramPart) {
		try {
			log.debug(".... Recibido parametro:\n\t"
							+paramPart.getName()+"\n\t"
							+paramPart.getStringValue()
				 );
			// The name is matched ignoring case, so "oid" and "OID" both count; a later OID part
			// replaces an earlier one.
			if (paramPart.getName().equalsIgnoreCase("OID"))
				_oid = paramPart.getStringValue();
		} catch (Exception ex) {
			// Failures are only printed, so a bad parameter part never aborts the upload.
			ex.printStackTrace(System.out);
		}
	}

	/**
	 * Implementacion del metodo de procesamiento de un fichero
	 * @param filePart
	 * @throws PartDigesterException
	 */
	public void digestFilePart(FilePart filePart)
					   throws PartDigesterException {
		// checkear si hay algun lio de configuración
		if (_props == null)
			throw new PartDigesterException(this.getClass().getName()+": Error de configuracion, no se ha definido la seccion uploadServlet/digesters/digester[@id='..']/config dentro"
										   +" del fichero properties de la aplicacion");	
		// All five properties are required and are checked before the OID, so configuration errors
		// are reported first.
		if (_props.getProperty("appCode") == null)
			throw new PartDigesterException(this.getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'appCode' que define la aplicacion");	
		if (_props.getProperty("connection") == null)
			throw new PartDigesterException(this.getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'connection' que define la conexion a base de datos a utilizar");		
		if (_props.getProperty("table") == null)
			throw new PartDigesterException(this.getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'table' que define la tabla en donde se guarda el contenido");		
		if (_props.getProperty("oidColumn") == null)
			throw new PartDigesterException(this.getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'oidColumn' que define la columna que guarda el oid del registro");		
		if (_props.getProperty("blobColumn") == null)
			throw new PartDigesterException(this.getClass().getName()+": Error de configuracion, no se ha definido la propiedad 'blobColumn' que define la columna que guarda el blob con el contenido");		
		if (_oid == null || _oid.length() == 0)
			throw new PartDigesterException(this.getClass().getName()+": Error en los parametros de llamada. No se ha pasado el identificador del registro (parametro oid)");		

		// viene todo bien => guardar el contenido en el blob de la base de datos
		try {
			// conseguir las propiedades de conexión
			Properties conxProps = BDConnectionHelpper.obtainConnectionProperties(_props.getProperty("appCode"),_props.getProperty("connection"));
			
			// Conseguir el outputstream en el que escribir
			DBManager dbman = new DBManager(conxProps);
			// The key map has one entry, oidColumn mapped to the received OID, which selects the
			// row whose BLOB column receives the file.
			Map pk = new HashMap();
			pk.put(_props.getProperty("oidColumn"),_oid);
			OutputStream blobOutputStream = dbman.getBLOBOutputStream(_props.getProperty("table"), 
																	  _props.getProperty("blobColumn"), 
																	  pk);
			// Pasar el fichero
			try {
				filePart.writeTo(blobOutputStream);
				// Flushing happens only after writeTo returns without an exception; closing always happens.
				blobOutputStream.flush();
			} finally {
				blobOutputStream.close();
			}
		} catch (IOException ioEx) {
			throw new PartDigesterException("Error al leer el fichero desde el navegador:\n"+ioEx.toString());
		} catch (SQLException sqlEx) {
			throw new PartDigesterException("Error al guardar el fichero en base de datos:\n"+sqlEx.toString());
		}
	}
	/**
	 * Devuelve la página de destino 
	 * Si es null siempre se vuelve a la página de upload
	 */
	public String getTargetPage() {
		// Returning null sends the user back to the upload page.
		return null;
	}	
}
