/*
 * Expands a text template in two passes over the whole text. The first pass replaces each variable
 * directive, delimited by _varBegin and _varEnd ($[ and ]$ by default), with its value from a
 * Properties set. The second pass replaces each conditional block, delimited by _ifBegin and
 * _ifEnd, with its body when its condition holds. Both passes stream the text through a
 * DirectiveFilterReader with one listener registered for one delimiter pair, collecting the output
 * into a string. Because variables are expanded first, any variables inside a kept conditional
 * body are already substituted. _keepNotMatchingIfs decides whether failing or unparsable
 * conditionals stay verbatim or are removed.
 */
package com.solmevo.r01f.util;

import com.solmevo.r01f.io.filters.DirectiveFilterReader;
import com.solmevo.r01f.io.filters.DirectiveListener;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"rawtypes","unchecked"})
public class TextCustomizer {

	private static final Logger log = LoggerFactory.getLogger(TextCustomizer.class);
	
	// 1 MiB, passed as the buffer size to each DirectiveFilterReader created below.
	private static final int BUFFER_SIZE = 1024 * 1024;
	
	private static final transient String VARIABLE_BEGIN = "$[";
	private static final transient String VARIABLE_END = "]$";
	
	
	private static final transient String IF_BEGIN = "<!--#if";
	private static final transient String IF_END = "#endif-->";
	
	
	private transient String _varBegin = VARIABLE_BEGIN;
	private transient String _varEnd = VARIABLE_END;
	
	private transient String _ifBegin = IF_BEGIN;
	private transient String _ifEnd = IF_END;
	// Default false: conditionals that fail or cannot be parsed are removed from the output.
	private transient boolean _keepNotMatchingIfs = false;
	
	
	
	public TextCustomizer() {
	}
	
	public TextCustomizer(final boolean keepNotMatchingIfs) {
		this();
		this._keepNotMatchingIfs = keepNotMatchingIfs;
	}
	// The conditional delimiters are regex-quoted when the pattern is built, so they may contain
	// regex metacharacters.
	public TextCustomizer(final String varBegin,final String varEnd,
						  final String ifBegin,final String ifEnd,
						  final boolean keepNotMatchingIfs) {
	
		this._varBegin = varBegin;
		this._varEnd = varEnd;
		
		this._ifBegin = ifBegin;
		this._ifEnd = ifEnd;
		
		this._keepNotMatchingIfs = keepNotMatchingIfs;
	}
	
	public boolean isKeepNotMatchingIfs() {
		return this._keepNotMatchingIfs;
	}
	
	public void setKeepNotMatchingIfs(final boolean keepNotMatchingIfs) {
		this._keepNotMatchingIfs = keepNotMatchingIfs;
	}
	
	public String customize(final Reader textReader,final Properties vars)
	throws IOException {
		String propertiesCustomized = this._doCustomizeText(textReader,vars);
		
		// The second pass reads the first pass's output, so a variable whose value contains a
		// conditional block gets that block evaluated as well.
		propertiesCustomized = this._doProcessConditionalProperties(new StringReader(propertiesCustomized),vars);
		
		
		return propertiesCustomized;
	}
	// Builds one line per property as tab, dash, name=value, with values trimmed, CR and LF turned
	// into spaces, and CRLF placed only between lines. Keys and values must be Strings or the
	// casts throw ClassCastException; null vars yields an empty string.
	public String composeVarsDebugInfo(final Properties vars) {
		final StringBuffer varsDebug = new StringBuffer();
		if (vars != null) {
			java.util.Map.Entry me = null;
			Iterator it = vars.entrySet().iterator();
			while (it.hasNext()) {
				me = (Map.Entry)it.next();
				
				String varName = (String)me.getKey();
				String varValue = ((String)me.getValue()).trim();
				varValue = varValue.replace('\r', ' ');
				varValue =	 varValue.replace('\n', ' ');
				
				varsDebug.append("\t-" + varName + "=" + varValue);
				if (it.hasNext()) varsDebug.append("\r\n");
			}
		}
		return varsDebug.toString();
	}
	private String _doCustomizeText(final Reader r, final Properties vars) throws IOException {
		// A null reader fails with IOException before any reader or listener is built.
		if (r == null)
			throw new IOException("El reader es null: No se puede customizar el fichero de propiedades!");
		Writer w = new StringWriter();
		VariablesDirectiveListener directiveListener = new VariablesDirectiveListener(vars);
		DirectiveFilterReader directiveFilterReader = new DirectiveFilterReader(r,BUFFER_SIZE);
		directiveFilterReader.addListener(directiveListener,this._varBegin,this._varEnd);
		int c = 0;
		// Copies one char at a time until read returns a negative value marking end of stream.
		do {
			c = directiveFilterReader.read();
			if (c >= 0) w.write(c);
		} while (c >= 0);
		directiveFilterReader.close();
		return w.toString();
	}
	private String _doProcessConditionalProperties(final Reader r,final Properties vars)
	throws IOException {
		if (r == null)
			throw new IOException("El reader es null: No se puede customizar el fichero de propiedades!");
		Writer w = new StringWriter();
		IFDirectiveListener directiveListener = new IFDirectiveListener(vars,this._keepNotMatchingIfs );
		DirectiveFilterReader directiveFilterReader = new DirectiveFilterReader(r,BUFFER_SIZE);
		directiveFilterReader.addListener(directiveListener,this._ifBegin,this._ifEnd);
		int c = 0;
		do {
			c = directiveFilterReader.read();
			if (c >= 0) w.write(c);
		} while (c >= 0);
		directiveFilterReader.close();
		return w.toString();
	}
	// Replaces a variable directive with its value. The directive text arrives with its
	// delimiters, which are cut off by length to get the name: $[var1]$ gives var1, and with
	// var1=var1Value it returns var1Value.
	class VariablesDirectiveListener 
	implements DirectiveListener {
		
		private transient Properties _vars;
		
		public VariablesDirectiveListener() {
		}
		public VariablesDirectiveListener(final Properties vars) {
			this._vars = vars;
		}
		public char[] processDirective(final String directiveText,final long index)
		throws IOException {
			// A directive no longer than both delimiters together, such as $[], has no name and is
			// not looked up.
			if (this._vars != null
					&& directiveText.length() > _varBegin.length() + _varEnd.length()) {
				String varName = directiveText.substring(_varBegin.length(),directiveText.length() - _varEnd.length());
				String varValue = this._vars.getProperty(varName);
				if (varValue != null) {
					return varValue.toCharArray();
				}
			}
			// Null vars, an empty name and an unset variable all end here: the directive is logged
			// and returned unchanged, so it stays literally in the text.
			log.warn("NO se ha computado la directiva " + directiveText 
					 		 + " ya que:\r\n\t1.- No se han pasado variables\r\n\t2.- No se ha pasado valor para la variable");
			return directiveText.toCharArray();
		}
	}
	// Evaluates a block of the form ifBegin{$name$=='v1|v2'}body ifEnd and returns either the body
	// or, when it fails, the whole directive or nothing, depending on _returnNotMatchingIfs.
	class IFDirectiveListener 
	implements DirectiveListener {
		
		private transient Properties _vars;
		private transient boolean _returnNotMatchingIfs = true;
		private transient String regExp;
		
		public IFDirectiveListener() {
			// Group 1 is the variable name, group 2 the operator == or !=, group 3 the
			// pipe-separated list of accepted values and group 4 the body.
			this.regExp = Pattern.quote(TextCustomizer.this._ifBegin) + "\\{\\$([^]]*)\\$(==|!=)'([^']*)'\\}(.*)" + Pattern.quote(_ifEnd);
		}
		public IFDirectiveListener(final Properties vars,boolean returnNotMatchingIfs) {
			this.regExp = Pattern.quote(TextCustomizer.this._ifBegin) + "\\{\\$([^]]*)\\$(==|!=)'([^']*)'\\}(.*)" + Pattern.quote(_ifEnd);
			this._vars = vars;
			this._returnNotMatchingIfs = returnNotMatchingIfs;
		}
		
		public char[] processDirective(final String directiveText,final long index)
		throws IOException {
			if (this._vars != null
					&& directiveText.length() > _varBegin.length() + _varEnd.length()) {
				
				// DOTALL lets the body in group 4 span line breaks; without it, multi-line bodies
				// would fail to match and be handled as malformed.
				Pattern p = Pattern.compile(regExp,Pattern.DOTALL);
				Matcher m = p.matcher(directiveText);
				if (m.matches()) {
					final String varName = m.group(1);
					final String operator = m.group(2);
					final String varValue1 = m.group(3);
					String varValue2  =_vars.getProperty(varName);
					String property = m.group(4);
					
					// An unset variable makes varValue2 null, so the condition counts as failed
					// for both operators.
					if (varValue1 != null && varValue2 != null) {
						// == holds when the value is one of the list 'v1|v2', != when it is none of them
						boolean inList = false;
						StringTokenizer st = new StringTokenizer(varValue1,"|");
						while (st.hasMoreTokens()) inList |= st.nextToken().equals(varValue2);
						// With env=pru and list 'des|pru', inList is true, so == keeps the body
						// and != rejects it; with env=pro, == rejects and != keeps.
						boolean conditionOK = "==".equals(operator) == inList;
						if (conditionOK) {
							return property.toCharArray();
						}
					}
					log.debug("La directiva IF " + directiveText + " NO cumple la condicion " + varName + "=" + varValue1 + ": (valor real " + varName + "=" + varValue2 + ")");
					
					// A condition that parsed but failed either leaves the whole directive in
					// place or removes it.
					if (this._returnNotMatchingIfs ){
						return directiveText.toCharArray();
					} else {
						return "".toCharArray();
					}
				}
			}
			// Reached when vars is null, the text is too short or the pattern does not match; the
			// result then follows the same rule as a failed condition.
			log.warn("NO se han computado las condiciones IF de la directiva " + directiveText 
					 		 + " ya que:\r\n\t1.- No se han pasado variables\r\n\t2.- La directiva if esta mal formada (debe ser " + IF_BEGIN + "{$varName$=='varValue'}Propiedad" + IF_END + ")");
			if (this._returnNotMatchingIfs ){
				return directiveText.toCharArray();
			} else {
				return "".toCharArray();
			}
		}
	}
	
	// Demo that customizes a sample XML template with var1, var2 and varXML set. var3 is unset, so
	// the variable listener returns $[var3]$ unchanged, and the conditional on var1 passes because
	// var1 equals var1Value. The vs properties are only logged.
	public static void main(String[] args) {
		try {
			TextCustomizer customizer = new TextCustomizer();
			String text = "<properties>\r\n    <!--#if{$var1$=='var1Value'}\r\n    <miPropiedad>$[var1]$</miPropiedad>\r\n    #endif-->\r\n    <miPropiedad2 attr='$[var3]$'>\r\n        <value>Esto es va1=$[var1]$' (sustituido)</value>\r\n    </miPropiedad2>\r\n    <miXML>\r\n        $[varXML]$\r\n    </miXML>\r\n</properties>";
			Properties vars = new Properties();
			vars.setProperty("var1","var1Value");
			vars.setProperty("var2","var2Value");
			vars.setProperty("varXML","<hola>\r\n\t<adios>by</adios>\r\n</hola>\r\n");
			
			long t1 = System.currentTimeMillis();
			
			int testTimes = 1;
			for (int times = 0 ; times < testTimes; times++ ) {
				Properties vs = new Properties();
				vs.setProperty("var1Value","hola");
				vs.setProperty("var2Value","adios");
				vs.setProperty("var3Value","hola caracola");
				log.debug("Variables: \r\n" + customizer.composeVarsDebugInfo(vs));
				
				log.debug(customizer.customize(new StringReader(text),vars));
				log.debug("\r\n\r\n\r\n\r\n--------------------------------------------------------------");
			}
			
			long t2 = System.currentTimeMillis();
			log.debug("\r\n\r\nTime Elapsed: " + (((t2-t1)/1000)) + "sg - " + (t2-t1) + "msg");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

}
