package com.solmevo.r01f.io.filters;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of a Reader for process directives of a file.
 * I.e. the Apache processes a file and substitute all SSI Directives <!-- #xxxx  --> by the real content.
 *
 */
public class RegExpDirectiveFilterReader
	 extends Reader {

	 private transient static final Logger log = LoggerFactory.getLogger(RegExpDirectiveFilterReader.class);

	/** The current directive listeners */
	private List _directiveListeners = null;

	/** Regular expressions of the directives */
	private List _regExps = null;

	/** The maximum directive length */
	private int _maxDirectiveLength = 255;

	/**
	 * The source is used as is. Unlike DirectiveFilterReader, no mark or reset is needed.
	 */
	private Reader _in = null;

	/** Buffer where read regular expresión from */
	private CircularCharBuffer _regExCircularBuff = null;

	/** Buffer where the final output is written to */
	private CircularCharBuffer _outCircularBuff = null;

	/** Flag that indicates if the regExp buffer is full */
	private boolean _circularCharBufferFull = false;



	/**
	 * Construct a DirectiveFilterReader to be used to filter the input Reader.
	 * It will use the default directive max length of 255 characters
	 * @param newIn - The Reader to use as input
	 */
	 public RegExpDirectiveFilterReader(Reader newIn) {
		_in = newIn;
		// Raw input is staged in _regExCircularBuff. Filtered text waits in _outCircularBuff until
		// it is read.
		_regExCircularBuff = new CircularCharBuffer(false);
		_outCircularBuff = new CircularCharBuffer(false);
	 }


	 /**
	  * Construct a DirectiveFilterReader to be used to filter the input Reader.
	  * It will use the default directive max length of 255 characters
	  * @param newIn - The Reader to use as input
	  * @param bufferSize - The size of the regular expression circular buffer
	  */
	public RegExpDirectiveFilterReader(Reader newIn,
									   int bufferSize) {
		_in = newIn;
		_regExCircularBuff = new CircularCharBuffer(bufferSize,false);
		_outCircularBuff = new CircularCharBuffer(false);
	}


	/**
	 * Construct a DirectiveFilterReader to be used to filter the input Reader.
	 * @param newIn - The Reader to use as input
	 * @param bufferSize - The size of the regular expression circular buffer
	 * @param newMaxDirectiveLength - The maximum size that the filter will read in search of a closing directive marker like "-->". If the distance from a directive marker like "<!--#" to the first "-->" is bigger than maxDirectiveLength the DirectiveFilterReader will give as raw text this text as if it wasn't a directive
	 */
	public RegExpDirectiveFilterReader(Reader newIn,
								 	   int bufferSize,
								 	   int newMaxDirectiveLength) {
		this(newIn,bufferSize);
		_maxDirectiveLength = newMaxDirectiveLength;
	}


	/**
	 * Adds a DirectiveListener for a specific Regular expression
	 * @param regExp - RegExp that will match a directive potentially (patter). I.e. <!--#.*-->
	 * @param listener - the directive to handle matches
	 */
	public void addListener(final String regExp,
							final DirectiveListener listener) {
		// Listeners and _regExps are parallel lists: entry n of each is added by the same call.
		// Patterns are kept as strings and not compiled here, so a malformed one is not reported
		// at registration.
		if (_directiveListeners == null) _directiveListeners = new ArrayList();
		_directiveListeners.add(listener);
		if (_regExps == null) _regExps = new ArrayList();
		_regExps.add(regExp);

	}

	/**
	 * Gets the buffer where read regular expresión from
	 * @return CircularCharBuffer
	 */
	public CircularCharBuffer getBuffer() {
		// The caller can write into this buffer directly, as readBuffer and main do.
		return _regExCircularBuff;
	}

	/**
	 * Closes the stream
	 */
	 public void close() throws IOException {
		 // Closes the source and the staging buffer's writer. _outCircularBuff is left as it is.
		 _in.close();
		 _regExCircularBuff.writer.close();
	 }

	 /**
	  * Read characters into the char array
	  * Reads from CircularCharBuffer. If it's empty, it fills it calling _fillCircularBuffer
	  * @param cbuf 	Final output char array
	  * @return int 	Total characters readed
	  */
	 public int read(char cbuf[]) throws IOException {
		 // The emptiness check, the fill and the read happen under one lock, so two readers cannot
		 // interleave between them.
		 synchronized(this) {
			 // If there aren't available data, we pass all data from _regExCircularBuff to _outCircularBuff
			//  Now read from _outCircularBuff
			if (_outCircularBuff.isEmpty()) {
				_fillCircularBuffer();
			}
	 		int read = _outCircularBuff.getReader().read(cbuf);
			return read;

		 }
	 }

	 /**
	  * Read characters into the char array
	  * @param cbuf 	Final output char array
	  * @param off 		Offset at which to start storing characters
	  * @param len 		Maximum number of characters to read
	  * @return int 	Total characters readed
	  */
	 public int read(char cbuf[],
					 int off,
					 int len) throws IOException {
		 synchronized(this) {
			 // If there aren't available data, we pass all data from _regExCircularBuff to _outCircularBuff
			//  Now read from _outCircularBuff
			if (_outCircularBuff.isEmpty()) {
				_fillCircularBuffer();
			}
			int read = _outCircularBuff.getReader().read(cbuf,
						  								 off,
						  								 len);
			return read;
		 }
	}
	 /**
	 * Reads the next character from the output buffer, filling it first if it is empty.
	 * @return int 	The character readed
	 */
	 public int read() throws IOException {
		 synchronized(this) {
			 // If there aren't available data, we pass all data from _regExCircularBuff to _outCircularBuff
			//  Now read from _outCircularBuff
			if (_outCircularBuff.isEmpty()) {
				_fillCircularBuffer();
			}
			return _outCircularBuff.getReader().read();
		 }
	}


	/**
	 * Reads (and analyzes) current data from char input buffer
	 * Returns readed characters
	 */
	private int _fillCircularBuffer() throws IOException {
			// Reads at most the free space, so the write below never exceeds capacity. With no
			// space left the array has length 0 and read returns 0, which is not end of input.
			int availableToRead = _regExCircularBuff.getSpaceLeft();
			char[] tmpBuff = new char[availableToRead];
			int charsReaded = _in.read(tmpBuff);
			// Only -1 (end of input) closes the staging writer.
			if (charsReaded > 0) {
				_regExCircularBuff.getWriter().write(tmpBuff, 0, charsReaded);
//				 Execute the directives on _regExCircularBuff
				_processCircularBuffer();
			} else if (charsReaded < 0) {
				log.debug("...cerrando...");
				_regExCircularBuff.getWriter().close();

			}

			return charsReaded;
	}

//	TODO: Optimizar para que la salida la coja el método que esté leyendo el CircularCharBuffer
	private void _processCircularBuffer() throws IOException {
		Pattern p = Pattern.compile("caracola");
		String content = _regExCircularBuff.subSequence(0, _regExCircularBuff.length()).toString();
		Matcher m = p.matcher(content);
		boolean match = m.find();
		char[] buff = null;
		CharSequence matchStr = null;
		int consumed = 0;
		while (match) {
			matchStr = content.subSequence(m.start(),
			 						m.end());

			buff = new char[m.end() - consumed];
			_regExCircularBuff.getReader().read(	buff,
						 							0,
						 							buff.length);

			_outCircularBuff.getWriter().write(buff, 0, m.start() - consumed);
			consumed = m.end();
			// Write the matched text between brackets
			_outCircularBuff.getWriter().write(" [" + matchStr + "] ");

		    match =m.find();
		}
	}

//------------------------------------------------------------------------------------------	SPP functions

	/**
	 * Writes to outWriter the text between the matches of the pattern and, if a transform method is given,
	 * each match transformed by it.
	 *
	 * @return			int the position up to which the text has been processed
	 */
	private static int _parseText(final String pattern,
							   	  final String text,
							   	  final StringWriter outWriter,
							   	  final boolean bSkipPattern,
							   	  final Method transformMethod) {
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(text);
		int end = 0;
		// Primero se ignoran todas las directivas.(bSkipPattern=true)
		// Posteriormente se buscan todas las apariciones de '<' (bSkipPattern=false, pattern.lenght()=1)
		while (m.find(bSkipPattern ? end : end + pattern.length())) {
			outWriter.write(text.substring(end, m.start()));
			try {
				// Con el primer search nos saltamos el patrón que ya se ha encontrado '<', si no es lo que se busca se acumula y se sigue buscando.

				if (transformMethod != null)
					outWriter.write((String)transformMethod.invoke(null,
								   					 new String[] {text.substring(m.start(), m.end())}));
			} catch(Exception e) {
				// A failed transform drops the match from the output, but end still moves past it.
				log.debug("2 · " + e);
			}
			end = bSkipPattern ? m.end() : m.end() - pattern.length();
		}

		return end;
	}
	/**
	 * Returns the directive enclosed between brackets.
	 *
	 * @param			String directive
	 * @return			String
	 */
	public static String transformDirective(final String directive) {
		String out = "";
		out = " [" + directive + "] ";
		return out;
	}
	/**
	 * Parses the text (up to the smallest of the buffer sizes) writing the processed text to outWriter.
	 *
	 * @return			int the position up to which the text has been processed
	 */
	private static int proccessText(final StringWriter outWriter,
							 		 final String inputText,
							 		 final int readBufferSize,
							 		 final int circularBufferSize) {
		// Si el tamaño de inputText es menor que el del buffer (circularBufferSize)
		int Matchersize = inputText.length() < circularBufferSize && inputText.length() < readBufferSize ? inputText.length() :
			circularBufferSize < readBufferSize ? circularBufferSize :
			readBufferSize;
		// Only the smallest of the three lengths is parsed. Example: input 300, circular 200 and
		// read 150 give a text of 150 chars.
		String text = inputText.substring(0, Matchersize);
		int end = 0;

		try {
			// transformDirective must stay public and static and take one String. Otherwise
			// getMethod throws, the exception is logged and nothing is written.
			Method transformMethod = RegExpDirectiveFilterReader.class.getMethod("transformDirective", new Class[] {String.class});
			// The reluctant .*? stops at the first "-->", so each directive on a line is its own
			// match. The second pass parses only the remaining suffix, hence its result is
			// added to end.
			end = _parseText("<!--#.*?-->", text, outWriter, true, transformMethod);
			end += _parseText("<", text.substring(end), outWriter,false, null);

			// When nothing was consumed, the whole inputText is written, not just the truncated
			// text, and 0 is returned.
			if (end == 0) outWriter.write(inputText.substring(end));
		} catch (Exception e) {
			log.debug(e.getMessage());
		}
		return end;
	}

	/**
	 * Writes the read chars into the circular buffer, processes its content and
	 * returns the number of chars to read in the next cycle.
	 *
	 * @return			int
	 */
	public  int readBuffer(final StringWriter outWriter,
							 final CircularCharBuffer circularBuffer,
							 final char[] buff,
							 final int charsReaded) {

		int readSize = 0;
		// Kept to tell whether this cycle moved the read position.
		int initReadPosition = circularBuffer.readPosition;
		try {

			// Escribe en el circular hasta donde puede, sobreescribiendo si es preciso
			circularBuffer.getWriter().write (buff, 0, charsReaded);
			// Procesa el buffer circular, limitado al tamaño del buffer
			int end = proccessText(outWriter, circularBuffer.toString(true), buff.length, circularBuffer.buffer.length);

			// Se debe actualizar el markPosition del circular buffer manualmente
			// y manipular la readPosition de forma que el siguiente read comience en el primer carácter desprocesado de las 0..x colas del buffer

			circularBuffer.markPosition = circularBuffer.writePosition;
			circularBuffer.readPosition = circularBuffer.getPositionFromLineal(end);

			// No progress was made: all positions go back to 0 and the array is zero-filled, so
			// the next cycle starts on an empty buffer.
			if (initReadPosition == circularBuffer.readPosition)
			{
				circularBuffer.writePosition = 0;
				circularBuffer.markPosition = 0;
				circularBuffer.readPosition = 0;
				Arrays.fill(circularBuffer.buffer,'\0');
			}

			// With end 0 the next chunk is the smaller of the buffer and buff lengths. Otherwise
			// it is end, capped at the buff length. Example: buff 120 and end 40 give 40; end 0
			// with a buffer of 150 gives 120. The result is then capped by the free space.
			readSize = (end == 0 ? circularBuffer.buffer.length > buff.length ? buff.length : circularBuffer.buffer.length : end > buff.length ? buff.length : end);
			// TODO: Hay un mal cálculo de readSize ya que tiene que ver con el writedPosition y el readPosition y el markPosition
			if (circularBuffer.getSpaceLeft() < readSize) {
				readSize = circularBuffer.getSpaceLeft();
				log.debug(" ##### CÁLCULO DE CARACTERES DE LECTURA DEL SIGUIENTE CICLO ERRÓNEO ##### ");
			}

		} catch (Exception e) {
			log.debug(e.getMessage());
		}
		// Returns 0 on any exception. The loop in main then ends, since read with len 0 returns 0.
		return readSize;
	}
	 /**
	 * Method			main
	 * Description		Main method to test the DirectiveFILTERREader
	 * @access			public static
	 * @param			String[] args
	 * @return			void
	 */
	public static void main(String[] args) {

		try {

			 String srcStr = "<!--:************************************************************:--><!--: portal.example: Sample Organization                        :--><!--: Created by:                                                :--><!--:     Sample Company, S.A.                                   :--><!--:     Sample Street, 1                                       :--><!--:     Sample City                                            :--><!--:************************************************************:--><!--:============================================================:--><!--:                     PAGE XML DESCRIPTOR                    :--><!--:============================================================:--><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"es\"><head>   <!-- Directiva para la previsualizaci\u00f3n de la plantilla, se borrar\u00e1 de las p\u00e1ginas -->      <!-- Area visual que contiene parametros del head en cada idioma:           title           description         metas         Este VA es OBLIGATORIO!!!! y tiene que estar en la seccion HEAD   -->         <title>portal.example: TestPage</title>        <!-- **** MetaTags **** -->            <META name=\"Publisher\" content=\"Sample Company\" />        <!-- **** JavaScript for the PageTags **** -->        <script type='text/javascript'>              var r01gIsAdminPage='false';              var r01gLang='<!--#echo var='LANG'-->';              var r01gPortalCode='r33';              var r01gPageCode='containe';        </script>                                       </head><body>   <h1>(Init) R01HProxyWar Test Page</h1>  <hr />  <!--#include virtual='$APPEXT'-->   <hr />  <h1>(End) R01HProxyWar Test Page</h1></body></html>";


			// 1. Creamos el reader especial con el flujo origen, el caracter inicial de la directiva y el caracter final de la directiva.
			 StringReader srcReader = new StringReader(srcStr);
			 StringWriter outWriter = new StringWriter();

			 // 2. Creamos el filtro pasandole el flujo origen.
			 RegExpDirectiveFilterReader directiveFilterReader = new RegExpDirectiveFilterReader(srcReader,(int) srcStr.length()/4) ;

			 // 3. Añadimos al reader especial todos los listeners deseados.

			 directiveFilterReader.addListener("<!--#.*-->",
							 				   new DirectiveListener() {
														public char[] processDirective(final String directive,
																						final long index) {
															return "Patrón de directiva encontrado.".toCharArray();
												   		}
			 							  		});
			 directiveFilterReader.addListener("<",
							 				   new DirectiveListener() {
														public char[] processDirective(final String directive,
																						final long index) {
															return "Inicio de etiqueta encontrada.".toCharArray();
												   		}
			 							  		});


			 // Kept so it can be closed after processing.
			 Writer circularBufferWriter = directiveFilterReader.getBuffer().getWriter();
			 directiveFilterReader.getBuffer().setEventListener(new BufferEventListener() {
				 public void bufferEmpty() {
					 log.debug("¨¨¨¨¨¨¨¨¨¨¨¨¨¨¨¨¨¨¨¨Buffer vacio!!!");
				 }
				 public void bufferFull() {
					 log.debug("¨¨¨¨¨¨¨¨¨¨¨¨¨¨¨¨¨¨¨¨Buffer lleno!!!");
				 }
			});

			 // Procesar
				char[] buff;
				int readSize;
				int charsReaded = -1;

				readSize = srcStr.length()/5; buff = new char[readSize];

				int initReadPosition = 0;

				// TODO: Estaría genial que el buffer tuviera funcionalidad de stream, ó en su defecto, reader
				// con el metodo skip y mark y reset que correspondan
				while ((charsReaded=srcReader.read(buff,0,readSize)) > 0) {

					readSize = directiveFilterReader.readBuffer(outWriter, directiveFilterReader.getBuffer(), buff,charsReaded);
					Arrays.fill(buff,'\0');
				}
				// Appends what the buffer still holds after the last cycle.
				outWriter.write(directiveFilterReader.getBuffer().toString(true));

			 log.debug(outWriter.toString());
			 outWriter.close();
			 circularBufferWriter.close();
		 } catch (IOException ioEx) {
			  log.debug("Exception!!!"+ioEx);
			  log.debug(ioEx.getMessage());
		 }
	 }


}
