package com.solmevo.r01f.taglibs.xtags;

/**
 * Fila de datos de un tag search: sus celdas se pintan para cada resultado
 */
public class SearchRowTag
     extends BaseSearchRowTag {
	private static final long serialVersionUID = 1L;
}
