package com.solmevo.r01f.file;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener que cambia el nombre a todos los ficheros que se recorren en un directorio que empiecen por r46-  
 */
public class DirectoryWalkerFileNameChanger
	 implements DirectoryWalkerEventListener {

	private static final Logger log = LoggerFactory.getLogger(DirectoryWalkerFileNameChanger.class);

	////////////////////////////////////////////////////////////////////////////////////////////////////////
	//		ATRIBUTOS
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Nivel de indentación de directorios
	private transient int	_ident = 0;
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	//		METODOS DE LA INTERFAZ <DirectoryWalkerEventListener>
	////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Método llamado cuando se pretende entrar en un directorio
	 * @param theDirectory el directorio al que se pretende entrar
	 */
	public void enteringDirectory(final File theDirectory)	{
		_ident++;
		log.debug(_identText().toString() + "[d] " + theDirectory.getName());
	}
	
	/**
	 * Método llamado cuando se se sale de un directorio para ir al padre
	 * @param theDirectory el directorio del que se sale
	 */
	public void exitingDirectory(final File theDirectory)	{
		_ident--;
	}
	/**
	 * Método llamado cuando se se visita un fichero
	 * @param theFile el fichero
	 */
	public void file(final File theFile)	{
		log.debug(_identText().toString() + "\t" + theFile.getName());
		if (theFile.getName().startsWith("r46-"))
		{ // El nuevo nombre del fichero es sustituir el inicial r46 por r59
			// substring(4) drops the four-character prefix, so r46-a.txt becomes r59-a.txt.
			String newFileName = "r59-" + theFile.getName().substring(4);
			// Renamed in its own folder: files directly under the root arrive before any enteringDirectory.
			if (theFile.renameTo(new File(theFile.getParentFile(),newFileName))) {
				log.debug("El nuevo nombre del fichero es: " + newFileName);
			} else {
				log.warn("No se ha podido renombrar el fichero " + theFile.getName() + " a " + newFileName);
			}
		}
	}

	/**
	* Genera la cadena por la que se indentará el nombre del fichero/directorio en la salida generada
	* (simplemente una cadena con _ident tabuladores
	* @return
	*/
	private StringBuffer _identText() {
		StringBuffer outIdent = new StringBuffer();
		for (int i = 0; i < _ident; i++) outIdent.append('\t');
		return outIdent;
	}
}
