package com.solmevo.r01f.servlet.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Proporciona al {@link DownloadServlet} el contenido a descargar.
 * Se instancia por su nombre de clase (downloadServlet/readers/reader[@id='..']/class) con el constructor sin argumentos.
 */
public interface DownloadContentReader {
	/**
	 * @param config la seccion downloadServlet/readers/reader[@id='..']/config mas la propiedad appCode
	 */
	public void setConfig(Properties config);
	/**
	 * @param params los parametros de la peticion (nombre -> primer valor)
	 */
	public void setRequestParams(Map params);
	/**
	 * @return el nombre del recurso a descargar
	 */
	public String getResourceName();
	/**
	 * @return el contenido a descargar
	 * @throws IOException
	 */
	public InputStream getBinaryStream() throws IOException;
}
