package com.solmevo.r01f.io.filters;

import java.io.BufferedReader;
import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of a FilterReader for process directives of a file.
 * I.e. the Apache processes a file and substitute all SSI Directives <!-- #xxxx  --> by the real content.
 */
public class DirectiveFilterReader
	 extends FilterReader {

	 private transient static final Logger log = LoggerFactory.getLogger(DirectiveFilterReader.class);

	/** The current directive listeners */
	private List _directiveListeners = null;
	
	/** Array of strings that are the beginning delimiters of a directive ("<!--#" for SSI) */
	private String[] _beginningDelimiters = null;
	
	/** Same size array of strings that are the ending delimiters of a directive ("-->" for SSI) directive */
	private String[] _endingDelimiters = null;

	/** String containing all the first chars of the beginning directive delimiters */
	private String _beginningDelimitersFirstLetters = "";
											  
	/** The maximum directive length */ 	
	private int _maxDirectiveLength = 255;

	/** The current index */
	private long _index = 0;
	
	/** The last processed directive output */
	private char[] _lastDirectiveOutput = null;
	
	/** The current index of the last directive output */
	private int _lastDirectiveOutputIndex = -1;

	/** Current directive matched */
	private int _currDirectiveIndex = -1;

	/** Current matched ending delimiter*/
	private int _endingDelimiterMatches = 0;
	
	/** The current directive text */
	private StringBuffer _directiveText = null;

	/**
	 * Construct a DirectiveFilterReader to be used to filter the input Reader.
	 * It will use the default directive max length of 255 characters
	 * @param newIn - The Reader to use as input
	 */	 
	 public DirectiveFilterReader(Reader newIn) {
		  // Wrapped in a BufferedReader because read() relies on mark() and reset() to look ahead
		  // while matching delimiters and to rewind afterwards.
		  super(new BufferedReader(newIn));
	 }

	 
	 /**
	  * Construct a DirectiveFilterReader to be used to filter the input Reader.
	  * It will use the default directive max length of 255 characters
	  * @param newIn - The Reader to use as input
	  * @param bufferSize - The size of the buffer to use with the BufferedReader
	  */
	public DirectiveFilterReader(Reader newIn, 
								 int bufferSize) {
		super(new BufferedReader(newIn,
						   		 bufferSize));
	}

	 
	/**
	 * Construct a DirectiveFilterReader to be used to filter the input Reader.
	 * @param newIn - The Reader to use as input
	 * @param bufferSize - The size of the buffer to use with the BufferedReader
	 * @param newMaxDirectiveLength - The maximum size that the filter will read in search of a closing directive marker like "-->". If the distance from a directive marker like "<!--#" to the first "-->" is bigger than maxDirectiveLength the DirectiveFilterReader will give as raw text this text as if it wasn't a directive
	 */
	public DirectiveFilterReader(Reader newIn, 
								 int bufferSize, 
								 int newMaxDirectiveLength) {
		super(new BufferedReader(newIn,
						   	 	 bufferSize));
		// Used as the read-ahead limit passed to mark() before each candidate, so a rewind is only
		// assured within this many chars.
		_maxDirectiveLength = newMaxDirectiveLength;
	}
	
	
	/**
	 * Adds a new directive listener and it's begin and end delimiters.
	 * The sequence in which this methos is called will be used to determine the directive listener for a particular directive. 
	 * @param listener		listener
	 * @param beginningDelimiter	beginning delimiter
	 * @param endingDelimiter		ending delimiter
	 */
	public void addListener(final DirectiveListener listener,
			 				final String beginningDelimiter,
			 				final String endingDelimiter) {
		
		// Listeners and both delimiter arrays are parallel. The n-th call to addListener fills
		// slot n of each, and read() uses one index for all three.
		if (_directiveListeners == null) _directiveListeners = new ArrayList();
		_directiveListeners.add(listener);
		
		_beginningDelimiters = _insertStringInArray(_beginningDelimiters,beginningDelimiter);
		_endingDelimiters    = _insertStringInArray(_endingDelimiters,   endingDelimiter);
		// Adds one first letter per listener, in registration order, so indexOf on this string
		// yields the listener index. An empty beginningDelimiter throws
		// StringIndexOutOfBoundsException here.
		_beginningDelimitersFirstLetters += beginningDelimiter.charAt(0); // Wildcards en los primeros caracteres no está soportado.
	}
	

	 /**
	  * Read text in to a portion of an array of characters.
	  * This method will block until some input is available, 
	  * an I/O error occurs, or the end of the stream is reached.
	  * @param cbuf 	Destination buffer
	  * @param off 		Offset at which to start storing characters
	  * @param len 		Maximum number of characters to read
	  * @return int 	The number of characters read, or -1 if the end of the stream has been reached
	  */
	  public int read(char cbuf[], 
			  		  int off, 
			  		  int len) throws IOException {

		  int numRead = 0;

		  // Delegates char by char to read() so directive substitution also applies to bulk reads.
		  for(int i=off;i<off+len;i++) {
			   int temp = read();
			   if(temp==-1)break;
			   cbuf[i] = (char) temp;
			   numRead++;
		  }
		  // Returns -1 only when nothing was read although something was asked for. A len of 0
		  // returns 0.
		  if(numRead==0 && len>0) return -1; // Fin del stream
		  return numRead;
	 }

	 
	 /** Reads a single character.
	  * @return int 	The character read, or -1 if the end of the stream has been reached
	  * @exception IOException If an I/O error occurs
	  */
	 public int read() throws IOException {
		  // Directives without output are skipped in this loop, not by recursion, so any number
		  // of them in a row can be read.
		  int c;
		  while ((c = _read()) == NO_OUTPUT);
		  return c;
	 }
	 /** Returned by _read when a directive was consumed: read() calls _read again */
	 private static final int NO_OUTPUT = -2;

	 private int _read() throws IOException {

		  // Si hay una salida pendiente de un directivo en procesamiento
		  if(_lastDirectiveOutput!=null && _lastDirectiveOutputIndex >= 0) {
			   // Pending output of the last directive is drained before any more input is
			   // consumed.
			   char c = _lastDirectiveOutput[_lastDirectiveOutputIndex++];
			   // Once the output is drained, clearing both fields lets the next call go back to
			   // the input.
			   if(_lastDirectiveOutputIndex==_lastDirectiveOutput.length) { // Se ha obtenido toda la info del último procesamiento, recogemos una nueva directiva.
					_lastDirectiveOutput = null;
					_lastDirectiveOutputIndex = -1;
			   }
			   return c;
		  }
				 
		  // Si no estamos leyendo el contenido interno de una directiva
		  if (_currDirectiveIndex < 0) {
			  // Marks before reading so that a char starting no directive, or a whole directive,
			  // can be read again.
			  in.mark(_maxDirectiveLength); // Guardamos por si el caracter no es candidato a directiva.
		
			  // si el caracter es primer caracter del delimitador inicial de algún candidato a directiva: índice del carácter encontrado
			  _currDirectiveIndex = _beginningDelimitersFirstLetters.indexOf(in.read(), 0);
			   
			  if (_currDirectiveIndex >= 0) {
				   while(true) {
					   	boolean tryNextDirective = false;
					   	int j=1;
					   	while (j < _beginningDelimiters[_currDirectiveIndex].length()) { // Comprobamos si el resto de caracteres coinciden con algún delimitador de inicio.
							if (_beginningDelimiters[_currDirectiveIndex].charAt(j) != in.read()) {
								in.reset();
								tryNextDirective = true;
								// After reset the first char is read again, so the stream sits
								// just after it and the next candidate is checked from j=1.
								// Searching after the current index tries delimiters that share a
								// first letter in registration order.
								_currDirectiveIndex = _beginningDelimitersFirstLetters.indexOf(in.read(), _currDirectiveIndex+1); // Volvemos a comprobar por si algún otro directivo puede coincidir.
								break;
							}
							j++;
					   	}
					
					   	// Stops on a full match, or when no further listener shares the first
					   	// letter.
					   	if (!tryNextDirective || _currDirectiveIndex <= 0 ) break;
				   }
				
				   // Si ninguna directiva concuerda
				   if (_currDirectiveIndex < 0) {
					   in.reset();
				   }
			  }
			  else { // sino, el caracter no es candidato a directiva.
				   	in.reset();
			  }
			
			  if(_currDirectiveIndex >= 0) { // Si se ha encontrado el delimiter inicial, buscamos el delimiter final.
				   _directiveText = new StringBuffer();
				   // Rewinds so the collected text starts with the beginning delimiter.
				   in.reset();
				   
				   boolean endDelimiterFound = false;
				   int c = -1;
				   do {
					   	c = in.read();
					   	if(c >= 0) {
						 	_directiveText.append((char) c);
						 	// Checked after each char. The loop ends at the ending delimiter, at
						 	// end of stream or after _maxDirectiveLength chars (the mark's limit,
						 	// beyond which reset() would fail). Example: for "<!--#echo var='LANG'-->" it stops
						 	// on the final '>'.
						 	endDelimiterFound = _directiveText.lastIndexOf(_endingDelimiters[_currDirectiveIndex]) > 0 ;
					   	} 
				   } while(c >= 0 && !endDelimiterFound && _directiveText.length() < _maxDirectiveLength);
				
				   // ---Comprobamos si hemos encontrado el delimiter final
				   if (endDelimiterFound) { // Hemos encontrado el delimiter final.						  
						in.reset();// Volvemos a posicionarnos al inicio de la directiva y saltamos la directiva completa.
						in.skip(_directiveText.length());
						
						// Procesamos la directiva.
						final DirectiveListener listener = (DirectiveListener)_directiveListeners.get(_currDirectiveIndex); // Buscamos el listener.
						// The listener gets the whole text, delimiters included. _index counts
						// only chars handed out as ordinary input, not directive text or directive
						// output.
						_lastDirectiveOutput = listener.processDirective(_directiveText.toString(), 
																		 _index - 1);
			
						// Comprobamos que la salida del directivo concuerda: tiene salida.
						if(_lastDirectiveOutput!=null && _lastDirectiveOutput.length > 0) {
							 _lastDirectiveOutputIndex = 0;
						} else { // No tiene salida:
						   // Null and empty output are treated alike: the directive vanishes from
						   // the stream.
						   _lastDirectiveOutputIndex = -1;
						   _lastDirectiveOutput = null; // El outpout nulo no genera ninguna salida.
						}
						   
						 _currDirectiveIndex = -1;
						 // read() calls _read again: it gives the directive's output first, or, when
						 // there is none, the char after the directive, which may start another one.
						 return NO_OUTPUT;
				   } else { // No se ha encontrado el delimitador final, la directiva supera el tamaño máximo.
						// _currDirectiveIndex stays set, so the following calls take the last
						// branch. They pass chars through unchanged until the ending delimiter has
						// been read.
						in.reset();// Nos reposicionamos, devolviendo el caracter inicial como candidato a directiva.
						_index++;
						return in.read(); 
				   }
			  }
			  else{ // No es un caracter de inicio.
			  	_index++;
				return in.read();
			  }
		// SI estamos leyendo el contenido interno de una directiva.
	  } else {
		  // Reached only after an unterminated candidate. Chars go out as read, while
		  // _endingDelimiterMatches counts how much of the ending delimiter has been seen. On its
		  // last char, scanning for directives resumes.
		  int c = in.read();
		  if(_endingDelimiters[_currDirectiveIndex].charAt(_endingDelimiterMatches) == c) { // Si es el ultimo caracter concuerda dejamos de leer.
			   if(_endingDelimiters[_currDirectiveIndex].length() == _endingDelimiterMatches+1) {
				   _currDirectiveIndex = -1;
				   _endingDelimiterMatches = 0; // Se resetea la búsqueda del próximo delimitador final.
			   }else {
				   _endingDelimiterMatches++;
			   }
		  } else { // Si no concuerda, nos quedamos con el mayor prefijo del delimitador que acaba en lo leido.
			   String seen = _endingDelimiters[_currDirectiveIndex].substring(0, _endingDelimiterMatches) + (char) c;
			   int k = _endingDelimiterMatches;
			   while (k > 0 && !seen.endsWith(_endingDelimiters[_currDirectiveIndex].substring(0, k))) k--;
			   _endingDelimiterMatches = k;
		  }
		  _index++;
		  return c;
	  }
 }

	/**
	 * Add an element to a String array
	 * @param oldArray
	 * @param newStringToInsert
	 * @return String[]
	 */
	private String[] _insertStringInArray(String[] oldArray,
										  String newStringToInsert) {
		String[] newArray = null;
		// A null string leaves the array as it was.
		if(newStringToInsert==null)return oldArray;
		if(oldArray!=null) {
			// Grows by exactly one slot per call, copying the old contents. The new string goes
			// last so its index matches its listener.
			newArray = new String[oldArray.length+1];
			System.arraycopy(oldArray,0,newArray,0,oldArray.length);
		} else {
			newArray = new String[1];
		}
		newArray[newArray.length-1]=newStringToInsert;
		return newArray;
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
			  TestDirectiveListener listener0 = new TestDirectiveListener();
			  TestDirectiveListener listener1 = new TestDirectiveListener();
			  
			  // 1. Creamos el reader especial con el flujo origen, el caracter inicial de la directiva y el caracter final de la directiva.
			  StringReader reader = new StringReader("<!--:************************************************************:--><!--: portal.example: Sample Organization                        :--><!--: Created by:                                                :--><!--:     Sample Company, S.A.                                   :--><!--:     Sample Street, 1                                       :--><!--:     Sample City                                            :--><!--:************************************************************:--><!--:============================================================:--><!--:                     PAGE XML DESCRIPTOR                    :--><!--:============================================================:--><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"es\"><head>   <!-- Directiva para la previsualizaci\u00f3n de la plantilla, se borrar\u00e1 de las p\u00e1ginas -->      <!-- Area visual que contiene parametros del head en cada idioma:           title           description         metas         Este VA es OBLIGATORIO!!!! y tiene que estar en la seccion HEAD   -->         <title>portal.example: TestPage</title>        <!-- **** MetaTags **** -->            <META name=\"Publisher\" content=\"Sample Company\" />        <!-- **** JavaScript for the PageTags **** -->        <script type='text/javascript'>              var r01gIsAdminPage='false';              var r01gLang='<!--#echo var='LANG'-->';              var r01gPortalCode='r33';              var r01gPageCode='containe';        </script>                                       </head><body>   <h1>(Init) R01HProxyWar Test Page</h1>  <hr />  <!--#include virtual='$APPEXT'-->   <hr />  <h1>(End) R01HProxyWar Test Page</h1></body></html>");
			  
			  // 2. Creamos el filtro pasandole el flujo origen.
			  DirectiveFilterReader directiveFilterReader = new DirectiveFilterReader(reader);
			  
			  // 3. Añadimos al reader especial todos los listeners deseados.
			  directiveFilterReader.addListener(listener0, "<!--#", "-->");
			
			  
			  // 4. Procesamos el stream desde el reader especial
			  int c = 0;
			  do {
				   c = directiveFilterReader.read();
				   // Stops at end of stream (-1) and also at a '\0' char.
				   if(c>0)System.out.print((char)c);
			  } while(c>0);
			
			  log.debug("\n\n");
			  
			  // 5. Consultamos la información de los listeners para ver  si han todo correcto.
			  Iterator it = listener0.directivas.iterator();
			  while(it.hasNext())log.debug("Directiva encontrada>>> " + it.next());
			  
			  // listener1 is never passed to addListener.
			  it = listener1.directivas.iterator();
			  while(it.hasNext())log.debug("Directiva encontrada>>> " + it.next());
		
		 } catch (IOException ioEx) {
			  log.debug("Exception!!!"+ioEx);
		 }
	 }
	 

}
