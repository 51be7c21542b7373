package com.solmevo.r01f.objects.listelements;

import java.io.Serializable;

/**
 * Clase que encapsula un objeto con un código.
 */
public  class 	 ListElement
implements Serializable {

	/**
	 * Fixed so stored serialized instances still deserialize; change it only on incompatible field
	 * changes.
	 */
	private static final long serialVersionUID = 7568210885645431398L;
	
	private String _code;
	private Object _data;

///////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Constructor.
 * @param newCodigo El código para el objeto.
 * @param newData Los datos.
 * @throws IllegalArgumentException En caso de que el código sea nulo o vacío o los datos sean nulos.
 */
	public ListElement (final String newCodigo,final Object newData) throws IllegalArgumentException{
		// Together with the setters, this keeps _code non-null and non-empty and _data non-null
		// for the object's life.
		if (newCodigo == null || newCodigo.length() == 0 || newData == null) {
			throw new IllegalArgumentException("El c\u00f3digo o la descripci\u00f3n no pueden ser nulos");
		}
		
		_code = newCodigo;		
		_data = newData;
	}
///////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Obtiene el código del objeto.
 * @return El código del objeto.
 */
	public String getCode() {
		return _code;
	}
/**
 * Obtiene los datos.
 * @return Los datos del objeto.
 */
	public Object getData() {
		return _data;
	}
	
	public void setCode(final String newCode) throws IllegalArgumentException {
		if (newCode == null || newCode.length() == 0) {
			throw new IllegalArgumentException("El c\u00f3digo no puede ser nulo");
		}
		
		this._code = newCode;
	}
	
	public void setData(final Object newData) throws IllegalArgumentException {
		if (newData == null) {
			throw new IllegalArgumentException("Los datos no pueden ser nulos");
		}
		
		_data = newData;
	}
///////////////////////////////////////////////////////////////////////////////////////////////
/**
 * Método toString.
 * @return El código seguido de la representación textual de los datos.
 */
	@Override
	public String toString() {
		if (_code != null && _data != null && _data.toString() != null) {
			// No separator, e.g. code "01" and data "Bizkaia" give "01Bizkaia".
			return _code + _data.toString();
		}
		else {
			// Since both fields are never null, this runs only when _data.toString() returns null,
			// so null is returned.
			return _data.toString();
		}
	}
}
