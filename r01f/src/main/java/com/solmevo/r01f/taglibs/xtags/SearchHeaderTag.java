package com.solmevo.r01f.taglibs.xtags;

/**
 * Fila de titulos de un tag search
 */
public class SearchHeaderTag
     extends BaseSearchRowTag {
	private static final long serialVersionUID = 1L;
}
