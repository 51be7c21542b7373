package com.solmevo.r01f.mapping.test;

/**
 * Nodo que Test construye desde XML con el fichero de mapeo de prueba.
 */
public class Node {
	public String name;

	public Node() {
		// nothing
	}
}
