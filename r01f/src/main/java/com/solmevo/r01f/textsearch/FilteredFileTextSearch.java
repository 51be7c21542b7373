package com.solmevo.r01f.textsearch;

import com.solmevo.r01f.io.filters.DirectiveFilterReader;
import com.solmevo.r01f.io.filters.DirectiveListener;

import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

/**
 * Reads a file through a DirectiveFilterReader and hands the text of each directive found between
 * the two delimiters to the TextSearch.
 */
public class FilteredFileTextSearch
	 implements DirectiveListener, FileTextSearch {

	private String     _directiveBeginningDelimiter = null;
	private String     _directiveEndingDelimiter = null;
	
	private TextSearch       _textSearch = null;
	private TextSearchEventListener _eventListener = null;
	private Map                    _context = null;
	
	public FilteredFileTextSearch(String beginningDelimiter,
	                              String endingDelimiter) {
		_directiveBeginningDelimiter = beginningDelimiter;
		_directiveEndingDelimiter = endingDelimiter;
	}
	public FilteredFileTextSearch(String beginningDelimiter,
    							  String endingDelimiter,
                                  TextSearchEventListener eventListener) {
		this(beginningDelimiter,endingDelimiter);
		_eventListener = eventListener; 
	}

	
	/**
	 * Busca el texto en cada directiva encontrada en el fichero.
	 * @param directiveText tag procedente del analisis del fichero
	 * @param index posicion en la que se ha encontrado en el fichero
	 * @return siempre null
	 */
	public char[] processDirective(String directiveText, long index) {                                 
		// Uses the context and TextSearch stored by the doSearch call that is reading the file.
		_textSearch.doSearch(_context, directiveText);
    	return null;
	}

	
	/***
	 * Procesa un fichero buscando los enlaces y procesandolos.
	 * @param srcFile El fichero que se va a procesar 
	 */
	public void doSearch(Map context, String srcFile, TextSearch textSearch) 
	 throws IOException {
		FileReader reader = null;
		DirectiveFilterReader fileFilterReader = null;
		
		try {
			// These are kept in fields for the processDirective callbacks. The context must not be
			// null, because the current file is written into it under "currentFile".
			_context = context;
			_textSearch = textSearch;
			_context.put("currentFile", srcFile);
			
			if (_eventListener != null) _eventListener.beforeFileProcesed(_context,srcFile);
				// FileReader decodes the file with the platform default charset.
				reader = new FileReader(srcFile);
			
			// Objeto que permite filtrar la lectura
			if (reader == null) throw new IOException("No se ha podido abrir el fichero origen!!!\r\n");
	            fileFilterReader = new DirectiveFilterReader(reader);
	            fileFilterReader.addListener(this,
	            							 _directiveBeginningDelimiter,
	            							 _directiveEndingDelimiter);
	            // Reading only drives the filter. The characters themselves are discarded; the
	            // directive callbacks do the work.
	            int c = 0;
				do {
	                c = fileFilterReader.read();
				} while (c >= 0);
            // Reached only when the whole file has been read without an exception.
            if (_eventListener != null) _eventListener.fileProcesed(_context,srcFile);
		} finally {
			// .................................................................................................
			// Cerramos los ficheros utilizados
			// .................................................................................................
			if (fileFilterReader != null) fileFilterReader.close();
			// The filter is closed before the underlying reader.
			if (reader != null) reader.close();
		}
	}

}
