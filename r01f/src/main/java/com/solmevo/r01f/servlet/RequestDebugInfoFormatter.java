/*
 * Builds a plain-text dump of a servlet request for debugging. The ServletRequest overload writes
 * encoding, content length and type, protocol and scheme, client and server addresses, port and
 * each request attribute. The HttpServletRequest overload starts from that text and appends
 * headers, cookies and the session id. Session attributes are written to the debug log instead of
 * the returned string.
 */
package com.solmevo.r01f.servlet;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.http.Cookie;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Enumeration;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestDebugInfoFormatter {
	
	private static final Logger log = LoggerFactory.getLogger(RequestDebugInfoFormatter.class);
	
	public static String composeDebugInfo(final ServletRequest request) {
		StringBuffer debugInfo = new StringBuffer(""); 
		

			//------------ request encoding/Content length/type ------------
			debugInfo.append("Character Encoding: " + request.getCharacterEncoding() + "\n");
			debugInfo.append("Content-Length: " + request.getContentLength() + "\n");
			debugInfo.append("Content-Type: " + request.getContentType() + "\n");
			// Protocol and scheme are joined with no separator, so HTTP/1.1 over http prints
			// "HTTP/1.1http".
			debugInfo.append("Protocol/Scheme: " + request.getProtocol() + request.getScheme() + "\n");
			debugInfo.append("Remote Addr/Host/Server Name: " + request.getRemoteAddr() + " " + request.getRemoteHost() +" " + request.getServerName() + "\n");
			debugInfo.append("Server Port: " + request.getServerPort() + "\n");
			//------------ request attributes ------------
			debugInfo.append("-----Request Attributes-----\n");
			String auxName = null;
			Enumeration en = request.getAttributeNames();	// lista de nombres de attributos de la request
			while (en.hasMoreElements()) {
				auxName = (String)en.nextElement();
				// Each attribute line is the name, its runtime class in parentheses, then its
				// toString, e.g. "    foo: (java.lang.String)bar".
				debugInfo.append("    " + auxName + ": (" + 
								 	      request.getAttribute(auxName).getClass().getName() + ")" +
								 		  request.getAttribute(auxName).toString() + "\n");
			}

			//------------ request parameters ------------
			debugInfo.append("-----Request Parameters-----\n");
	        Map.Entry currEntry = null;
	        
	return debugInfo.toString();
	}
	
	public static String composeDebugInfo(final HttpServletRequest req) {
		
		// The cast makes the ServletRequest overload run here; without it this method would call
		// itself and recurse without end.
		StringBuffer debugInfo = new StringBuffer(composeDebugInfo((ServletRequest)req));

			//------------ headers ------------	
			debugInfo.append("-----Headers-----\n");
			String currHeaderName = null;
			
			Enumeration en = req.getHeaderNames();
			while (en.hasMoreElements()) {
				currHeaderName = (String)en.nextElement();
				debugInfo.append("    " + currHeaderName + " = " + req.getHeader(currHeaderName) + "\n");
			}
			
			//------------ cookies (si existieran) ------------
			debugInfo.append("-----Cookies-----\n");
			Cookie[] cookies = null;
			cookies = req.getCookies();
			// getCookies returns null when the request carries no cookies, so the section is left
			// with only its heading.
			if (cookies != null) {
				for (int i=0; i < cookies.length; i++) {
					debugInfo.append("    [" + cookies[i].getDomain() + "]:" +
										  cookies[i].getName() + "= " + cookies[i].getValue() + "\n");
				}
			}
			
			//------------ session ------------
			debugInfo.append("-----Session-----\n");
			// Passing false means the dump never creates a session as a side effect of inspecting
			// the request.
			HttpSession ses = req.getSession(false);
			if (ses == null) {
				debugInfo.append("    No hay Session\n");
			} else {
				debugInfo.append("    Session id: " + ses.getId() + "\n");
                // session attributes: se escriben en el log, no en la info devuelta
                if (ses.getAttributeNames() != null) { 
                	String currAttrName = null;
                	Object currAttrValue = null;
                	Enumeration en1 = ses.getAttributeNames();
                	while (en1.hasMoreElements()) {
                		currAttrName = (String)en1.nextElement();
                		currAttrValue = ses.getAttribute(currAttrName); 
                		// Written to the log rather than to debugInfo, so the returned text holds
                		// only the session id.
                		log.debug("    " + currAttrName + ": (" + currAttrValue.getClass().getName() + "): " + currAttrValue.toString() + "\n");
                	}
                } // if
			}

		return debugInfo.toString();
	}
}
