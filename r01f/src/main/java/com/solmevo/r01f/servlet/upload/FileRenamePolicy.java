package com.solmevo.r01f.servlet.upload;

import java.io.File;

/**
 * Decide el fichero en el que se guarda un {@link FilePart}
 */
public interface FileRenamePolicy {
	/**
	 * @param f el fichero con el nombre recibido del navegador
	 * @return el fichero en el que guardar
	 */
	public File rename(File f);
}
