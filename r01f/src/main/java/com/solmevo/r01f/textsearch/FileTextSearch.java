package com.solmevo.r01f.textsearch;

import java.io.IOException;
import java.util.Map;

/**
 * Búsqueda de texto en un fichero usando un {@link TextSearch}.
 */
public interface FileTextSearch {
	public void doSearch(Map context,String srcFile,TextSearch search) throws IOException;
}
