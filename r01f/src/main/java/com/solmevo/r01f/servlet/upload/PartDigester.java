package com.solmevo.r01f.servlet.upload;

import java.util.Properties;

/**
 * Interfaz que deben implementar los objetos que procesan los parts
 * recibidos por el UploadServlet
 */
public interface PartDigester {

	/**
	 * Método llamado para pasar la configuración del digester.
	 * Las propiedades se obtienen de la sección uploadServlet/digesters/digester[@id='..']/config
	 * del fichero properties de la aplicación, añadiendo la propiedad appCode.
	 * @param configProps Properties con la configuración
	 * @throws PartDigesterException
	 */
	public void setConfig(Properties configProps) throws PartDigesterException;
	
	/**
	 * Método llamado por cada parte que represente un parámetro
	 * @param paramPart
	 * @throws PartDigesterException
	 */
	public void digestParamPart(ParamPart paramPart) throws PartDigesterException;

	/**
	 * Método llamado para cada fichero
	 * @param filePart
	 * @throws PartDigesterException
	 */
	public void digestFilePart(FilePart filePart) throws PartDigesterException;

	/**
	 * Página a la que redirigir tras la subida
	 * @return la página, o null si no hay que redirigir
	 */
	public String getTargetPage();
	/**
	 * Método llamado una sola vez tras recibir todos los parts, para procesar el fichero.
	 * @param fp FilePart
	 * @throws PartDigesterException
	 */
	public void processDigester(FilePart fp) throws PartDigesterException;
	
	/**
	 * Método llamado una sola vez para realizar acciones de finalización
	 * @param fp FilePart
	 * @throws PartDigesterException
	 */
	public void finalizeDigester(FilePart fp) throws PartDigesterException;
}
