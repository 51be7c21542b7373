package com.solmevo.r01f.xml.marshalling;

/**
 * Envoltorio de un array para pasarlo a XML como cualquier clase mapeada: el fichero de mapeo necesita una
 * clase MarshallerArrayContainer con el miembro array (collection="array").
 */
public class MarshallerArrayContainer {
	public Object[] array;

	public MarshallerArrayContainer(final Object[] newArray) {
		this.array = newArray;
	}
}
