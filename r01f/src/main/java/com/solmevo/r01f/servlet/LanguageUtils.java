package com.solmevo.r01f.servlet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

public class LanguageUtils {
	
	public final static String LANGUAGE	= "r01fLang";
	public final static String LANGUAGE_ES	= "es";
	public final static String LANGUAGE_EU	= "eu";

	public static String getLanguage(HttpServletRequest req,boolean useSession)
	{
		String outLanguage = null;
		
		// [1] - Obtener el lenguaje como parámetro en la request 
		outLanguage = req.getParameter(LANGUAGE);
		if (outLanguage != null && useSession) {
			// [2.A] - Guardarlo en la session
			HttpSession ses = req.getSession(true);
			ses.setAttribute(LANGUAGE,outLanguage);
			return outLanguage;
		}
		if (outLanguage != null) return outLanguage;
		
		// [2.B] - Si no existe como parámetro de la request, obtenerlo de la session
		if (outLanguage == null && useSession) {
			HttpSession ses = req.getSession();
			outLanguage = (String)ses.getAttribute(LANGUAGE);
			if (outLanguage != null) return outLanguage;
		}
		
		// [3] - Devolver el valor por defecto del lenguaje (español)
		return LANGUAGE_ES;
	}
}
