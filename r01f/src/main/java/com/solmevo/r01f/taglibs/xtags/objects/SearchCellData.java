package com.solmevo.r01f.taglibs.xtags.objects;

/**
 * Datos de una celda (searchCell) de una fila de un tag search
 */
public class SearchCellData {
	public String src;
	public String href;
	public String header;
	public String headerStyle;
	public String headerStyleClass;
	public String style;
	public String styleClass;
	public String width;
	public int colspan = 1;
}
