package com.solmevo.r01f.textsearch;

import java.util.Map;

/**
 * Eventos lanzados durante la búsqueda de texto en ficheros y directorios.
 */
public interface TextSearchEventListener {
	public void searchSuccess(Map context,String foundText);
	public void beforeFileProcesed(Map context,String fileName);
	public void fileProcesed(Map context,String fileName);
	public void enteringDirectory(Map context,String dirName);
	public void exitingDirectory(Map context,String dirName);
}
