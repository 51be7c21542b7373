package com.solmevo.r01f.file;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Clase de utilidad para extraer todos los ficheros y/o directorios de un ruta que se encuentran en cualquier nivel 
 * por debajo de la ruta dada.
 * 
 * Ver {@link com.solmevo.r01f.file.DirectoryWalker}
 */
public class DirectoryExtractor {

	/**
	 * Constructor
	 * @param startingDirectory Ruta desde la que se empieza a buscar los ficheros/directorios
	 */
	public DirectoryExtractor(final String startingDirectory) {
		// A null path throws NullPointerException and an empty one throws
		// IllegalArgumentException. The root is checked only here. If it is removed later,
		// listFiles returns null for it, so nothing below the root is found.
		if (startingDirectory == null) throw new NullPointerException();
		if (startingDirectory.length() == 0) throw new IllegalArgumentException("El directorio inicial no puede ser nulo");
		_startingDirectory = new File(startingDirectory);
		if (!_startingDirectory.exists()) throw new IllegalArgumentException("El directorio " + startingDirectory + " no existe");
		if (!_startingDirectory.isDirectory()) throw new IllegalArgumentException(startingDirectory + " no es un directorio");
	}
	///////////////////////////////////////////////////////////////////////////////////////////
	//		ATRIBUTOS
	///////////////////////////////////////////////////////////////////////////////////////////
	private transient final File _startingDirectory;
	///////////////////////////////////////////////////////////////////////////////////////////
	//		METODOS: EXTRACCION DE FICHEROS / DIRECTORIOS
	///////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Recupera los ficheros por debajo del directorio dado que cumplen cierta condición (especificada con un filtro)
	 * @param filter Filtro
	 * @return La colección de ficheros 
	 */
	public Collection<File> getFiles(final FileFilter filter) {
		return _walk(filter,true,false);	
	}
	/**
	 * Recupera los directorios por debajo del directorio dado que cumplen cierta condición (especificada con un filtro)
	 * @param filter Filtro
	 * @return La colección de ficheros
	 */
	public Collection<File> getDirectories(final FileFilter filter) {
		return _walk(filter,false,true);
	}
	/**
	 * Recupera los ficheros y directorios por debajo del directorio dado que cumplen cierta condición (especificada con un filtro)
	 * @param filter Filtro
	 * @return La colección de ficheros
	 */
	public Collection<File> getFilesAndDirectories(final FileFilter filter) {
		return _walk(filter,true,true);
	}
	/**
	 * Lanza la busqueda de ficheros/directorios
	 * @param filter
	 * @param _acceptFiles si se deben aceptar ficheros
	 * @param _acceptDirectories si se deben aceptar directorios
	 * @return
	 */
	private Collection<File> _walk(final FileFilter filter,final boolean _acceptFiles,final boolean _acceptDirectories) {
		// The filter must not be null, because it is called on every candidate of an accepted
		// kind. The root comes first when directories are wanted and it passes the filter. The
		// rest follows breadth-first, each directory in listFiles order, which is unspecified.
		final Collection<File> results = new ArrayList<File>();
		// Si se aceptan directorios y el propio directorio verifica el filtro, añadir el root dir a la colección resultado
		if (_acceptDirectories && filter.accept(_startingDirectory)) results.add(_startingDirectory);
		// Comenzar por el directorio inicial
		final List<File> pendingDirectories = new LinkedList<File>();
		pendingDirectories.add(_startingDirectory);
		// bucle que recorre todos los directorios del directorio base dado
		while (!pendingDirectories.isEmpty()) { 
			// Taking from the head while appending at the tail makes this a FIFO queue, so a whole
			// level is listed before the next one.
			final File currDir = pendingDirectories.get(0);
			pendingDirectories.remove(0);
			// listFiles returns null for an unreadable directory or an I/O error. That subtree is
			// skipped silently.
			final File[] files = currDir.listFiles();
			// directorio no legible: no hay nada que recorrer
			if (files == null) continue;
			// buscar ficheros/directorios que verifiquen el filtro dado
			for(int i = 0; i < files.length; i++) {
				final File currentFile = files[i];
				if (_acceptFiles && currentFile.isFile() && filter.accept(currentFile)) {
					// si es un fichero que verifica el filtro
					results.add(currentFile);
				} else if (currentFile.isDirectory()) {
					// Every directory is queued whether or not the filter accepts it. The filter
					// only picks results and never prunes the descent.
					if (_acceptDirectories && filter.accept(currentFile)) {
						// si es un directorio que verifica el filtro
						results.add(currentFile);
					}
					pendingDirectories.add(currentFile);
				}
			}
		}
		return results;
	}
}
