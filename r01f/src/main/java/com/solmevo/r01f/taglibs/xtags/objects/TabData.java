package com.solmevo.r01f.taglibs.xtags.objects;

/**
 * Datos de una pestaña (tab) de un tag tabs
 */
public class TabData {
	public String name;
	public String menuText;
	/** HTML del cuerpo de la pestaña */
	public String tabHtml;
}
