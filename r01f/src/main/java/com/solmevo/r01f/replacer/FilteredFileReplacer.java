package com.solmevo.r01f.replacer;

import com.solmevo.r01f.io.filters.DirectiveFilterReader;
import com.solmevo.r01f.io.filters.DirectiveListener;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Copia un fichero en otro pasando el texto de cada directiva encontrada entre los dos
 * delimitadores (por ejemplo cada tag entre "<" y ">") por un {@link CharSequenceReplacer}.
 * Contrapartida de FilteredFileTextSearch.
 */
public class FilteredFileReplacer
	 implements DirectiveListener, FileReplacer {

	private String _directiveBeginningDelimiter = null;
	private String _directiveEndingDelimiter = null;
	
	private CharSequenceReplacer _charReplacer = null;
	private ReplaceEventListener _eventListener = null;
	private Map _context = null;
	
	public FilteredFileReplacer(final String beginningDelimiter,
								final String endingDelimiter,
								final ReplaceEventListener eventListener) {
		_directiveBeginningDelimiter = beginningDelimiter;
		_directiveEndingDelimiter = endingDelimiter;
		_eventListener = eventListener;
	}
	/**
	 * Remplaza el texto de la directiva
	 * @return el texto remplazado o el original si el replacer no devuelve nada
	 */
	@Override
	public char[] processDirective(final String directiveText,final long index) {
		CharSequence replaced = _charReplacer.doReplace(_context,directiveText);
		return (replaced != null ? replaced.toString() : directiveText).toCharArray();
	}
	/**
	 * Lee srcFile, remplaza las directivas y escribe el resultado en dstFile
	 */
	@Override
	public void doReplace(final Map context,final String srcFile,final String dstFile,
						  final CharSequenceReplacer replacer) throws IOException {
		_context = context;
		_charReplacer = replacer;
		if (_eventListener != null) _eventListener.beforeFileReplace(_context,srcFile);
		DirectiveFilterReader reader = null;
		Writer writer = null;
		try {
			reader = new DirectiveFilterReader(new FileReader(srcFile));
			reader.addListener(this,_directiveBeginningDelimiter,_directiveEndingDelimiter);
			writer = new FileWriter(dstFile);
			int c;
			while ((c = reader.read()) >= 0) writer.write(c);
		} finally {
			if (reader != null) reader.close();
			if (writer != null) writer.close();
		}
		if (_eventListener != null) _eventListener.fileReplaced(_context,dstFile);
	}
}
