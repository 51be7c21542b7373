package com.solmevo.r01f.file;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Listener que simplemente muestra el árbol de subdirectorios que ha escaneado el DirectoryWalker
 */
public class DirectoryWalkerLogger
	 implements DirectoryWalkerEventListener {
	
	private static final Logger log = LoggerFactory.getLogger(DirectoryWalkerLogger.class);
	
	// Nivel de indentación de directorios
	private transient int	_ident = 0; 
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	//		MÉTODOS DE LA INTERFAZ <DirectoryWalkerEventListener>
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Método llamado cuando se pretende entrar en un directorio
	 * @param theDirectory el directorio al que se pretende entrar
	 */
	public void enteringDirectory(final File theDirectory)	{
		// Counts one tab per directory entered. The walker queues no entry event for the root, so
		// root files print with just the one tab from file().
		_ident++;
		log.debug(_identText().toString() + "[d] " + theDirectory.getName());
	}
	/**
	 * Método llamado cuando se se sale de un directorio para ir al padre
	 * @param theDirectory el directorio del que se sale
	 */
	public void exitingDirectory(final File theDirectory)	{
		// Paired with enteringDirectory. If the count goes negative, _identText yields no tabs
		// because its loop does not run.
		_ident--;
	}
	/**
	 * Método llamado cuando se se visita un fichero
	 * @param theFile el fichero
	 */
	public void file(final File theFile)	{
		log.debug(_identText() + "\t" + theFile.getName());
	}
	/**
	 * Genera la cadena por la que se indentará el nombre del fichero/directorio en la salida generada
	 * (simplemente una cadena con _ident tabuladores
	 * @return
	 */
	private StringBuffer _identText() {
		StringBuffer outIdent = new StringBuffer("");
		for (int i = 0; i < _ident; i++) outIdent.append("\t");
		return outIdent;
	}			
}
