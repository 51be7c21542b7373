package com.solmevo.r01f.taglibs.util;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.PageContext;

import java.io.IOException;

public class ResponseUtils {
/**
 * Escribe un trozo de texto en el output del custom tag (la respuesta que va a generar el tag)
 * @param ctx PageContext
 * @param txt trozo de texto
 * @throws JspException si ocurre algún error al escribir en el output
 */
public static void write(PageContext ctx, String txt) throws JspException {
	// Obtener el writer del out del custom tag
	JspWriter writer = ctx.getOut();
	// Escribir
	try {
		// The IOException is rewrapped keeping only its text, so tag lifecycle methods that call
		// this need to declare only JspException.
		writer.print(txt);
	}
	catch(IOException ioEx) {
		throw new JspException("Error al escribir en la salida del custom tag: " + ioEx.toString());
	}
}
/**
 * Escribe un trozo de texto en el output del custom tag (la respuesta que va a generar el tag)
 * @param ctx PageContext
 * @param sb trozo de texto
 * @throws JspException si ocurre algún error al escribir en el output
 */
public static void write(PageContext ctx, StringBuffer sb) throws JspException {
	// A null buffer fails here with a NullPointerException, before anything is written.
	write(ctx,sb.toString());
}
}
