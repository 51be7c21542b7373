package com.solmevo.r01f.servlet.upload;

/**
 * Un parametro: un campo del formulario multipart o un parametro de la url
 */
public class ParamPart
	 extends Part {

	private String _value;

	public ParamPart(String name,String value) {
		super(name);
		_value = value;
	}
	/**
	 * @return el valor del parametro
	 */
	public String getStringValue() {
		return _value;
	}
	public boolean isParam() {
		return true;
	}
}
