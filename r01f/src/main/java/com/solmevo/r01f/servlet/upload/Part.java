package com.solmevo.r01f.servlet.upload;

/**
 * Una parte de un cuerpo multipart/form-data: un parametro ({@link ParamPart}) o un fichero ({@link FilePart})
 */
public abstract class Part {

	private String _name;

	Part(String name) {
		_name = name;
	}
	/**
	 * @return el nombre del campo del formulario
	 */
	public String getName() {
		return _name;
	}
	public boolean isFile() {
		return false;
	}
	public boolean isParam() {
		return false;
	}
}
