package com.solmevo.r01f.util;

/**
 * Marca los objetos que se inicializan tras crearse.
 */
public interface Initializable {
	// marker
}
