package com.solmevo.r01f.servlet.serializer;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.http.HttpServletRequest;

public class SerializerTestServlet 
	 extends AbstractSerializerServlet {   
	private static final long serialVersionUID = 6144251774143936259L;

	/**
	 * A missing "txt" parameter yields null, so nothing is queued.
	 */
	protected Object getObjectToProcess(final HttpServletRequest req) {
		//-- Tomar el objeto que debe pasar a la cola
		return ((ServletRequest)req).getParameter("txt");
	}
}
