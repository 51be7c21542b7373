package com.solmevo.r01f.servlet.upload;

public abstract class BaseDigester {
	
	/**
	 * Método llamado una sola vez tras recibir todos los parts, para procesar el fichero.
	 * @param filePart FilePart
	 * @throws PartDigesterException
	 */
	public void processDigester(FilePart filePart) throws PartDigesterException {
		
	}
	
	/**
	 * Método llamado una sola vez para realizar acciones de finalización
	 * @param filePart FilePart
	 */
	public void finalizeDigester(FilePart filePart) throws PartDigesterException {
		
	}
}
