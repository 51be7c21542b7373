package com.solmevo.r01f.servlet.upload;

import java.io.File;
import java.io.IOException;

/**
 * Si el fichero ya existe se busca un nombre libre añadiendo un numero antes de la extension:
 * informe.pdf, informe1.pdf, informe2.pdf...
 * El fichero devuelto se crea vacio para que otra subida simultanea no lo tome.
 */
public class DefaultFileRenamePolicy
  implements FileRenamePolicy {

	public File rename(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0,dot) : name;
		String ext = dot > 0 ? name.substring(dot) : "";
		File candidate = f;
		for (int i = 1; ; i++) {
			try {
				if (candidate.createNewFile()) return candidate;
			} catch (IOException ioEx) {
				return candidate;		// p.e. el directorio no existe: el error se da al escribir el fichero
			}
			candidate = new File(f.getParentFile(),base + i + ext);
		}
	}
}
