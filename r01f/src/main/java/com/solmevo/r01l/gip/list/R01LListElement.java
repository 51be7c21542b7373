package com.solmevo.r01l.gip.list;

import java.io.Serializable;

/**
 * Constructor and setters keep the code non-null and non-empty and the data non-null.
 */
public class R01LListElement implements Serializable {

	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 7568210885645431398L;

	private String _code;
	private Object _data;

	/**
	 * Constructor
	 * @param newCodigo code
	 * @param newData data
	 * @throws IllegalArgumentException if the code is null or empty, or the data is null
	 */
	public R01LListElement(final String newCodigo, final Object newData) throws IllegalArgumentException {
		// Only length is checked, so a code of spaces is accepted.
		if (newCodigo == null || newCodigo.length() == 0 || newData == null) {
			throw new IllegalArgumentException("El código o la descripción no pueden ser nulos");
		}
		this._code = newCodigo;
		this._data = newData;
	}

	/**
	 * Getter for code
	 * @return code
	 */
	public String getCode() {
		return _code;
	}

	/**
	 * Getter for data
	 * @return data
	 */
	public Object getData() {
		return this._data;
	}

	/**
	 * Setter for code
	 * @param newCode new code
	 * @throws IllegalArgumentException if the code is null or empty
	 */
	public void setCode(final String newCode) throws IllegalArgumentException {
		if (newCode == null || newCode.length() == 0) {
			throw new IllegalArgumentException("El código no puede ser nulo");
		}
		this._code = newCode;
	}

	/**
	 * Setter for data
	 * @param newData new data
	 */
	public void setData(final Object newData) throws IllegalArgumentException {
		if (newData == null) {
			throw new IllegalArgumentException("Los datos no pueden ser nulos");
		}
		this._data = newData;
	}

	@Override
	public String toString() {
		if (this._code != null && this._data != null && this._data.toString() != null) {
			// Code and data are joined with no separator, so code "A1" with data "x" gives "A1x".
			return this._code + this._data.toString();
		}
		return this._data.toString();
	}
}
