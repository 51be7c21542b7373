package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.rpcdispatcher.search.Search;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

/**
 * Test pages (*.jsp) the dispatcher forwards to: they print what the dispatcher hands them; /token.jsp also gives
 * a form token, as a page with an RPC form does
 */
public class PageServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void service(HttpServletRequest req,HttpServletResponse res) throws IOException {
		RPCContext ctx = (RPCContext) req.getAttribute(RPCConstants.RPC_CONTEXT_REQUEST_KEY);
		StringBuilder out = new StringBuilder("page=").append(req.getServletPath())
			.append("\nmodule=").append(ctx != null && ctx.rpcCall != null ? ctx.rpcCall.getModule() : null)
			.append("\nexception=").append(req.getAttribute(RPCConstants.RPC_EXCEPTION_ATTRIBUTE_KEY));
		if (req.getServletPath().equals("/token.jsp")) out.append("\ntoken=").append(RPCTokenManager.getToken(req));
		HttpSession session = req.getSession(false);
		Search search = session != null ? (Search) session.getAttribute("buscador") : null;
		if (search != null) out.append("\npage ").append(search.paginas.getCurrentPageNumber()).append(": ").append(search.resultados);
		res.getWriter().print(out);
	}
}
