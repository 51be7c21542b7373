package com.solmevo.r01f.replacer;

import java.io.IOException;
import java.util.Map;

/**
 * Remplaza texto en un fichero (srcFile) dejando el resultado en otro (dstFile) usando un
 * {@link CharSequenceReplacer}.
 */
public interface FileReplacer {
	public void doReplace(Map context,String srcFile,String dstFile,CharSequenceReplacer replacer) throws IOException;
}
