package com.solmevo.r01f.servlet.upload;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link PartDigester} que guarda en un directorio el fichero recibido en el servlet
 */
public class SaveToFileDigester
	 extends BaseDigester 
  implements PartDigester {
	
	/**
	 * Log de la clase
	 */
	private static final Logger log = LoggerFactory.getLogger(SaveToFileDigester.class);
	
	private Properties _props = null;
	private String _oid = null;
	
	/**
	 * @return el directorio destino
	 */
	public String getTargetDir() {
		// With no configuration this returns null, which digestFilePart reports as a configuration
		// error.
		if (_props == null) return null;
		
		return _props.getProperty("dir");
	}	
	
	/**
	 * Establece la configuración del digester del elemento xml config
	 * Si ya habia configuracion solo se añaden las propiedades que no existian
	 * @param props
	 */
	public void setConfig(Properties props) {
		// Existing keys win. If dir=a is already set, a later dir=b is ignored and only new keys
		// are added. The first Properties object is stored as given, so later merges change that
		// same object.
		if (_props != null) {
			Enumeration propiedades = props.keys();
			while(propiedades.hasMoreElements()) {
				String currProp = (String)propiedades.nextElement();
				if (!_props.containsKey(currProp)) 
					_props.setProperty(currProp, props.getProperty(currProp));
			}
		} else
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
			// The name is matched ignoring case, and a later OID part replaces an earlier one.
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
		String targetDir = getTargetDir();
		if (targetDir == null) throw new PartDigesterException("SaveToFileDigester: Error de "
															 +"configuracion:\r\n"
															 +"\t-Error de configuracion, no se ha definido la seccion uploadServlet/digesters/digester[@id='..']/config dentro"
															 		+" del fichero properties de la aplicacion\r\n"
															 +"\t-NO se ha definido la propiedad 'dir' donde se van a guardar los ficheros");	
		// Pasar el fichero
		try {
			// The rename policy must be set before writeTo so it applies to this write; each file
			// gets a new policy instance.
			filePart.setRenamePolicy(new DefaultFileRenamePolicy());
			filePart.writeTo(new File(targetDir));			
		} catch (IOException ioEx) {
			throw new PartDigesterException("Error al guardar el fichero: "+ioEx.toString());
		}
		return;		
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
