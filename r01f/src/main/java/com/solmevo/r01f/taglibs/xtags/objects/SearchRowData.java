package com.solmevo.r01f.taglibs.xtags.objects;

import java.util.List;

/**
 * Datos de una fila (searchRow) o de la cabecera (searchHeader) de un tag search
 */
public class SearchRowData {
	/** href por defecto de las celdas de la fila */
	public String href;
	/** celdas de la fila (SearchCellData) */
	public List cells;
}
