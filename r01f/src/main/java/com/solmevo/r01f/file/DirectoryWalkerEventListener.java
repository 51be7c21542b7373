package com.solmevo.r01f.file;

import java.io.File;

/**
 * Recibe los eventos del recorrido de un {@link DirectoryWalker}: entrada y salida de cada
 * directorio y cada fichero visitado.
 */
public interface DirectoryWalkerEventListener {
	public void enteringDirectory(File theDirectory);
	public void exitingDirectory(File theDirectory);
	public void file(File theFile);
}
