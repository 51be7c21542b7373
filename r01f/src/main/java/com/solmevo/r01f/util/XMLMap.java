package com.solmevo.r01f.util;

/**
 * XMap con capacidad inicial: el mapa que se crea para los miembros con collection="XMLMap" (codigo 3).
 */
public class XMLMap
	 extends XMap {

	public XMLMap(final int initialCapacity) {
		super(initialCapacity);
	}
}
