package com.solmevo.r01f.servlet.upload;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Un fichero recibido en un cuerpo multipart/form-data.
 * Su contenido se lee de la peticion al escribirlo, por lo que solo se puede escribir una vez
 * y antes de pedir la siguiente parte al {@link MultipartParser}.
 */
public class FilePart
	 extends Part {

	private String _fileName;
	private String _contentType;
	private InputStream _in;
	private FileRenamePolicy _renamePolicy;

	FilePart(String name,String fileName,String contentType,InputStream in) {
		super(name);
		// Solo el nombre: algunos navegadores envian la ruta completa del fichero en el cliente
		String onlyName = fileName.substring(Math.max(fileName.lastIndexOf('/'),fileName.lastIndexOf('\\')) + 1);
		_fileName = onlyName.length() > 0 ? onlyName : null;
		_contentType = contentType;
		_in = in;
	}
	/**
	 * @return el nombre del fichero, o null si no se ha seleccionado ningun fichero
	 */
	public String getFileName() {
		return _fileName;
	}
	/**
	 * @return el tipo mime enviado por el navegador, o null si no lo ha enviado
	 */
	public String getContentType() {
		return _contentType;
	}
	/**
	 * @param policy politica que decide el fichero en el que se guarda (p.e. si ya existe)
	 */
	public void setRenamePolicy(FileRenamePolicy policy) {
		_renamePolicy = policy;
	}
	/**
	 * Guarda el fichero en un directorio con el nombre recibido (o el que decida la politica de renombrado)
	 * @param dir el directorio
	 * @return los bytes escritos
	 * @throws IOException
	 */
	public long writeTo(File dir) throws IOException {
		if (_fileName == null) return 0;
		File file = new File(dir,_fileName);
		if (_renamePolicy != null) file = _renamePolicy.rename(file);
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			return writeTo(out);
		}
	}
	/**
	 * Escribe el contenido del fichero en un stream (que no se cierra)
	 * @param out el stream
	 * @return los bytes escritos
	 * @throws IOException
	 */
	public long writeTo(OutputStream out) throws IOException {
		return _in.transferTo(out);
	}
	public boolean isFile() {
		return true;
	}
}
