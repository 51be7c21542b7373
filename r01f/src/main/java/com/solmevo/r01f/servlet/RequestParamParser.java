package com.solmevo.r01f.servlet;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Acceso a los parametros de una peticion; el RPCDispatcherServlet lo deja en el contexto de cada llamada.
 */
public class RequestParamParser {
	private final HttpServletRequest _request;

	public RequestParamParser(final HttpServletRequest request) {
		_request = request;
	}
}
