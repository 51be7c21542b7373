package com.solmevo.r01f.io.filters;

import com.solmevo.r01f.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds for SSI directives on a given document
 */
public class SSIProcessor {

	 private transient static final Logger log = LoggerFactory.getLogger(SSIProcessor.class);

	private static final transient String DIRECTIVE_BEGIN = "<!--#";
	private static final transient String DIRECTIVE_END   = "-->";

	/** Max number of chars of a directiva */
	private int _maxDirectiveLength = 8000;

	/** Directorio desde el que se resuelven las rutas de los include (null: el directorio de trabajo) */
	private String _docRoot = null;

	/**
	 * Constructor.
	 * The max num of chars of the SSI directive will be 8000
	 */
	public SSIProcessor() {
		super();
	}

	/**
	 * Constructor
	 * @param maxDirectiveChars
	 */
	public SSIProcessor(final int maxDirectiveChars) {
		super();
		_maxDirectiveLength = maxDirectiveChars;
	}
	/**
	 * Constructor
	 * @param docRoot directorio desde el que se resuelven las rutas de los include
	 */
	public SSIProcessor(final String docRoot) {
		super();
		_docRoot = docRoot;
	}
	/**
	 * Parses the document
	 * @param r the reader of the source document
	 * @return String the processed document
	 * @throws IOException
	 */
	public String parseDocument(final Reader r) throws IOException {
		// [0]: Check input
		if (r == null) throw new IOException("El reader es null: No se pueden anlizar las directivas SSI");

		// [1]: Create the SSI directive handler & reader
		SSIDirectiveListener directiveListener = new SSIDirectiveListener(_docRoot);
		DirectiveFilterReader directiveFilterReader = new DirectiveFilterReader(r,
																				_maxDirectiveLength,
														   					    _maxDirectiveLength);

		// [2]: Register the directive handler
		directiveFilterReader.addListener(directiveListener,
								 		  DIRECTIVE_BEGIN,DIRECTIVE_END);

		// [3]: read from the filter reader (i.e. filter directives)
		StringWriter sw = new StringWriter();
		int c = 0;
		try {
		do {
			c = directiveFilterReader.read();
			// -1 marks end of stream and is not written.
			if (c >= 0) sw.write(c);
		} while (c >= 0);
		} finally {
			// Closing the filter also closes the BufferedReader it created, and through it the
			// caller's reader r.
			directiveFilterReader.close();
		}
		log.debug(sw.toString());

		return sw.toString();
	}

	/**
	 * SSI DirectiveListener
	 */
	class SSIDirectiveListener
		 implements DirectiveListener {
		
		private String _listenerDocRoot = null;
		
		public SSIDirectiveListener() {}
		public SSIDirectiveListener(final String docRoot) {
			this();
			_listenerDocRoot = docRoot;
		}
		//------------------------------------------------------------------------------------------------
		// 			metodos
		//------------------------------------------------------------------------------------------------
		/**
		 * Método interno que, en función del contenido de una directica SSI, devuelve un array con el contenido correspondiente de la directiva
		 */
		public char[] processDirective(final String directiveText,
								 	   final long directivePos) throws IOException {
			// [1] Construir una instancia de la directiva SSI
			SSIDirective directive = new SSIDirective(directiveText);
			// [2] Si es una directiva SSI válida
			if (directive.isValid) {
				// A valid include is replaced by the content of the file it names, below docRoot.
				File root = new File(_listenerDocRoot != null ? _listenerDocRoot : System.getProperty("user.dir")).getCanonicalFile();
				File included = new File(root,directive.includedURI).getCanonicalFile();
				if (!included.toPath().startsWith(root.toPath())) throw new IOException("El include no está bajo el docRoot: " + directive.includedURI);
				return StringUtils.loadFromFileRaw(included).toCharArray();
			}
			// An empty array makes DirectiveFilterReader drop the directive from the output.
			return new char[0];

		}
	}


	//------------------------------------------------------------------------------------------------
	// 			subclases privadas
	//------------------------------------------------------------------------------------------------

	/**
	 * SSI Directive
	 */
	private class SSIDirective {
		
		/** Índice del caracter en el que encuentra la directiva SSI. */
		public long index = -1;
		
		/** Texto completo de la directiva */
		public String fullText      = "";
		
		/** Si es valida la directiva */
		public boolean isValid      = false;
		
		/** Si es una directiva del tipo file */
		public boolean isFile       =false;
		
		/** Si es una directiva del tipo virtual */
		public boolean isVirtual    = false;
		
		/** URI en la Directiva */
		public String includedURI	= null;
		
		//------------------------------------------------------------------------------------------------
		// 			constructores
		//------------------------------------------------------------------------------------------------
		/** Default constructor */
		public SSIDirective() {}
		public SSIDirective(final String directiveText) {
			this();
			// [1]: Set information
			this.fullText = directiveText;
			// [2]: parsear la directiva para averiguar si es válida y saber de qué tipo es
			parsePortalSSIDirective();
		}
		//------------------------------------------------------------------------------------------------
		// 			métodos
		//------------------------------------------------------------------------------------------------
		/**
		 * @return toString
		 */
		public String toString(){
			StringBuffer buffer = new StringBuffer();

			buffer.append("{");
			buffer.append(index);
			buffer.append("} ");
			buffer.append(this.fullText);
			buffer.append("\r\n");
			buffer.append(" \tvalid='");
			buffer.append(this.isValid);
			buffer.append("'");
			buffer.append("\r\n");
			buffer.append("\tvirtual='");
			buffer.append(this.isVirtual);
			buffer.append("'");
			buffer.append("\r\n");
			buffer.append("\tfile='");
			buffer.append(this.isFile);
			buffer.append("'");
			buffer.append("\r\n");
			buffer.append("\tincludedURI='");
			buffer.append(this.includedURI);
			buffer.append("'");

			return buffer.toString();
		}

		/**
		 * Comprueba si se trata de una directiva SSI del portal: include
		 * <br>Queda guardada la información parseada en las variables internas (fullText, isValid, etc)
		 */
		public void parsePortalSSIDirective(){

			String patternStr = null;
			Pattern p = null;
			Matcher m = null;

			// [1]: comprobar si se trata de una directiva SSI -->
			//		<!--#include		virtual|file="url_relativa" -->
									
			patternStr = "^<!--#\\s*include\\s+(virtual|file)=(\"|').*(\"|')\\s*-->$";
			// Anchored at both ends, so the whole text must be one include directive. Example:
			// <!--#include virtual='/as/as.html'--> matches. Each side may use either quote,
			// independently of the other.
			p = Pattern.compile(patternStr);
			m = p.matcher(this.fullText);
			this.isValid = m.find();

			// [2]: si es un include, obtener la URI y el tipo
			if (this.isValid) {
				// [2.1]: obtener la URL relativa (entrecomillada simple o doble)
				patternStr = "(\"|').*(\"|')";
				p = Pattern.compile(patternStr);
				m = p.matcher(fullText);
				// The result is not checked, because a valid directive already contains the quotes
				// this pattern needs.
				m.find();

				String uri = m.group();
				// The greedy match runs from the first to the last quote. Stripping one char at
				// each end leaves /as/as.html for the example above.
				this.includedURI = uri.substring(1, uri.length() - 1);

				// [2.2]: tipos de ocurrencias
				if (fullText.indexOf("virtual") > 0) {
					isVirtual = true;
				} else {
					isFile = true;
				}
			}
		}
	}
	
	
	/**
	 * Main
	 * @param args
	 */
	public static void main(final String[] args) {
		try {
			long t1 = System.currentTimeMillis();
			int testTimes = 1;
			for (int times = 0;times < testTimes;times++){

				String doc = "<html><body><!--#include virtual='/as/as.html'--></body></html>";
				
				Map newDataIslandsValues = new HashMap();
				newDataIslandsValues.put("r01gPageDef","[nuevo XML del dataIsland id1]");
				newDataIslandsValues.put("id2","[nuevo XML del dataIsland id2]");

				// SSI Processor
				SSIProcessor diReplacer = new SSIProcessor(50000);
				diReplacer.parseDocument(new StringReader(doc));
		
			}
			long t2 = System.currentTimeMillis();
			// Integer division, so the seconds part is truncated.
			log.debug("\r\n\r\nTime Elapsed: " + (t2 - t1) / 1000 + "sg - " + (t2 - t1) + "msg");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
