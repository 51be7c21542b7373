/*
 * Callbacks that get the caller's context map with each event. In the shown code, the char
 * replacer fires the two char events and the file replacer fires the two file events.
 */
package com.solmevo.r01f.replacer;

import java.util.Map;

/**
 * Eventos lanzados durante el remplazo de texto en ficheros y directorios.
 */
public interface ReplaceEventListener {
	public void beforeCharReplace(Map context,String originalText);
	public void charReplaced(Map context,String originalText,String replacedText);
	public void directoryEntering(Map context,String dirName);
	public void directoryExiting(Map context,String dirName);
	public void beforeFileReplace(Map context,String fileName);
	public void fileReplaced(Map context,String fileName);
	public void generalEvent(Map context,String eventText);
}
