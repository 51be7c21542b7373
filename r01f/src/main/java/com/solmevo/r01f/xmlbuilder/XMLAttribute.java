package com.solmevo.r01f.xmlbuilder;

import java.io.Serializable;

/**
 *               nombre      = 'valor'
 *               +-----------+   +-----------+    
 *               | NAME      |   | VALORRR   |    
 *               +-----------+   +-----------+    
 */
public class XMLAttribute 
     implements Serializable {
///////////////////////////////////////////////////////////////////////////////
// 	ATRIBUTOS
///////////////////////////////////////////////////////////////////////////////
	
	private static final long serialVersionUID = 2673274577580222595L;

	private String name;	
	private String value;
	
///////////////////////////////////////////////////////////////////////////////
// 	CONSTRUCTOR
///////////////////////////////////////////////////////////////////////////////
	public XMLAttribute() {}
	
	public XMLAttribute(final String attrName,final String attrValue) {
		name = attrName;
		value = attrValue;
	}
///////////////////////////////////////////////////////////////////////////////
// 	METODOS GET/SET
///////////////////////////////////////////////////////////////////////////////
	/**
	 * Obtiene el nombre del atributo
	 * @return nombre
	 */
	public String getAttributeName() {
		// A null name is reported as "". toString still checks the raw field, so an unnamed
		// attribute prints nothing.
		return name == null ? "" : name;
	}
	/**
	 * Cambia el nombre del atributo
	 * @param newName nuevo nombre
	 */	
	public void setAttributeName(final String newName) {
		name = newName;
	}
	/**
	 * Obtiene el valor del atributo
	 * @return valor
	 */	
	public String getAttributeValue() {
		// Null and "" both come back as "" here; isEmpty is the only way to tell them apart.
		return value == null ? "" : value;
	}
	/**
	 * Cambia el valor del atributo
	 * @param newValue nuevo valor
	 */	
	public void setAttributeValue(final String newValue) {
		this.value = newValue;
	}
	/**
	 * Indica si un atributo tiene valor o no (es mas correcto que ""!!)
	 * @return true si no tiene valor false en otro caso
	 */
	public boolean isEmpty() {
		// Only a null value counts as empty; a value set to "" is not empty.
		return value == null;
	}
///////////////////////////////////////////////////////////////////////////////
// 	METODOS
///////////////////////////////////////////////////////////////////////////////
	/**
	 * Obtiene el nombre y el valor como xml
	 * @return la cadena: nombre = 'valor'
	 */
	@Override
	public String toString() {
		if (name == null) return "";
		// The value is written verbatim between single quotes, and a null value prints as name=''.
		return name + "='" + getAttributeValue() + "'";
	}
}
