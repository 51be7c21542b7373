/*
 * Screens an HTTP request for script injection before the caller handles it, using two
 * configuration keys that the constructor reads once. scanRequest checks the query string first,
 * then every value of every parameter. On the first hit it sends 403 and returns false. hasAnyXSS
 * does the pattern search for both steps, and main prints how sample strings fare against the
 * percent-escape expression.
 */
package com.solmevo.r01f.util;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XSSSCanner {

	private static final Logger log = LoggerFactory.getLogger(XSSSCanner.class);
		
	private String _defaultXSSPattern = "<script|%3Cscript|&lt;script|javascript";
	/**
	 * Must match the whole string. It hits when a '%' is followed by a non-hex character, by one
	 * character and then a non-hex one, or by at most one character at the end. For example
	 * "a=%G1" and "a=%1" match, while "a=%1F" does not.
	 */
	private String _SPECIAL_CHARS =  ".*%(([^A-Fa-f0-9]+|.{1}[^A-Fa-f0-9]+).*|.?$)";
	
	
	private String _XSSPattern = null;
	/**
	 * Stays false unless the configured value reads "true" in any letter case, so a missing key or
	 * a failed read leaves scanning off.
	 */
	private boolean ACTIVATE = false;
	
	public XSSSCanner() {
		try {
			// A failed read is printed and leaves the field null, which the next check replaces
			// with the default pattern.
			_XSSPattern = XMLProperties.get("r01ft","xssScanner/regexp");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (_XSSPattern == null) _XSSPattern = _defaultXSSPattern;
		try {
			ACTIVATE = new Boolean(XMLProperties.get("r01ft","xssScanner/activate")).booleanValue();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * @return false if a pattern was found and 403 has been sent, so the caller must stop
	 */
	public boolean scanRequest(HttpServletRequest request, HttpServletResponse response) 
	throws IOException {
		// When scanning is off, every request passes with no checks.
		if (ACTIVATE) {
			final String qs = request.getQueryString();
			log.debug("Escaneando QUERYSTRING...");
			if (qs != null) {	                        
	           // The escape check runs on the raw query string before decoding and short-circuits,
	           // so a query it flags is never decoded.
	           if (qs.matches(this._SPECIAL_CHARS)
	        	   ||
	        	   this.hasAnyXSS(URLDecoder.decode(qs))) {
	        	   log.warn(">>>>>>>>>>>> ENCONTRADO PATRÓN xss en QUERYSTRING :" + qs);
	        	   response.sendError(HttpServletResponse.SC_FORBIDDEN,"[0] Forbidden");
	        	   return false;
	           }
			} 

			// The container gives parameter values already decoded, so they are searched as they
			// are.
			Iterator it = request.getParameterMap().keySet().iterator();
	        while (it.hasNext()) {
	        	final String paramName = (String)it.next();
	        	for (final String paramValue : request.getParameterValues(paramName)) {
				log.debug("Escaneando par\u00e1metro :" + paramName);
				if (this.hasAnyXSS(paramValue)) {	                
		            log.warn(">>>>>>>>>>>> ENCONTRADO PATRÓN xss en el Parámetro :" + paramName + "==>" + paramValue);
		            response.sendError(HttpServletResponse.SC_FORBIDDEN,"[1] Forbidden");
		            return false;
		        } else {
		        	log.debug("..OK");
		        }
	        	}
			}
		}
		return true;
	}
	public boolean hasAnyXSS(final String value) {
		// The input is lowercased but the pattern is not, so letters in the pattern must be
		// written in lowercase to match. The pattern is also compiled again on every call.
		final String valueLowerCase = value.toLowerCase();
		Pattern theXSSPattern = Pattern.compile(this._XSSPattern);
		Matcher matcher = theXSSPattern.matcher(valueLowerCase);
		return matcher.find();
	}
	public static void main(String[] argv) {
		@SuppressWarnings("unused")
		XSSSCanner scanner = new XSSSCanner();
		final String tst00 = "<script>%";
		final String tst01 = "<script>%1";
		final String tst02 = "<script>%F";
		final String tst03 = "<script>%G";
		final String tst04 = "<script>%1F";
		final String tst05 = "<script>%1G";		
		final String tst06 = "<script>%FF";
		final String tst07 = "<script>%G1";
		final String tst08 = "%<script>";
		final String tst09 = "%1<script>";
		final String tst10 = "%1F<script>";
		final String tst11 = "%1G<script>";		
		final String tst12 = "%FF<script>";
		final String tst13 = "%G1<script>";
		// Same expression as _SPECIAL_CHARS. Each printed line reports whether that sample matches
		// it as a whole.
		final String er = new String(".*%(([^A-Fa-f0-9]+|.{1}[^A-Fa-f0-9]+).*|.?$)");
		System.out.println("REGEX: \"" + er + "\"");
		System.out.println(tst00 + (tst00.matches(er)?"":" NO") + " matches");
		System.out.println(tst01 + (tst01.matches(er)?"":" NO") + " matches");
		System.out.println(tst02 + (tst02.matches(er)?"":" NO") + " matches");
		System.out.println(tst03 + (tst03.matches(er)?"":" NO") + " matches");
		System.out.println(tst04 + (tst04.matches(er)?"":" NO") + " matches");
		System.out.println(tst05 + (tst05.matches(er)?"":" NO") + " matches");
		System.out.println(tst06 + (tst06.matches(er)?"":" NO") + " matches");
		System.out.println(tst07 + (tst07.matches(er)?"":" NO") + " matches");
		System.out.println(tst08 + (tst08.matches(er)?"":" NO") + " matches");
		System.out.println(tst09 + (tst09.matches(er)?"":" NO") + " matches");
		System.out.println(tst10 + (tst10.matches(er)?"":" NO") + " matches");
		System.out.println(tst11 + (tst11.matches(er)?"":" NO") + " matches");		
		System.out.println(tst12 + (tst12.matches(er)?"":" NO") + " matches");
		System.out.println(tst13 + (tst13.matches(er)?"":" NO") + " matches");						
	}
}
