package com.solmevo.r01f.servlet;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Test servlet: forwards to the request parameter "page" through RequestUtils.redirect, else answers
 * the client address, the language and the request's debug info
 */
public class RequestInfoServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest req,HttpServletResponse res) throws ServletException, IOException {
		if (req.getParameter("page") != null) {
			RequestUtils.redirect(getServletConfig(),req,res,req.getParameter("page"));
			return;
		}
		res.getWriter().print("ip=" + RequestUtils.obtainClientIP(req) + "\nlang=" + LanguageUtils.getLanguage(req,true) + "\n"
							+ RequestDebugInfoFormatter.composeDebugInfo(req));
	}
}
