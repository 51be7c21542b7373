package com.solmevo.r01f.textsearch;

import com.solmevo.r01f.file.DirectoryWalker;
import com.solmevo.r01f.file.DirectoryWalkerEventListener;
import com.solmevo.r01f.file.DirectoryWalkerLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase que permite lanzar la búsqueda de patrones de texto en una estructura de directorio
 */
public class DirectoryTextSearch
	implements DirectoryWalkerEventListener {
	
	private static final Logger log = LoggerFactory.getLogger(DirectoryTextSearch.class);
	/**
	 * doReplace sets these three fields before the walk starts, and the walker callbacks read
	 * them. file() must only run after doReplace has set them.
	 */
	private TextSearch _textSearch = null;
	private FileTextSearch _fileTextSearch = null;
	/**
	 * Current nesting depth. It goes up in enteringDirectory and down in exitingDirectory, so it
	 * counts the directories still open.
	 */
	private int _ident = 0;
	private TextSearchEventListener _eventListener = null;
	private Map _context = null;
	/**
	 * Constructor
	 * @param eventListener listener de eventos de búsqueda
	 */
	public DirectoryTextSearch(final TextSearchEventListener eventListener) {
		_eventListener = eventListener;
	}
	/* (non-Javadoc)
	 * @see com.solmevo.r01f.file.DirectoryWalkerEventListener#enteringDirectory(java.io.File)
	 */
	public void enteringDirectory(final File theDirectory) {
		// The increment comes before the log line, so a directory is indented one tab deeper than
		// its parent.
		_ident++;
		log.debug(_ident() + "[d] " + theDirectory.getName());
		if (_eventListener != null) _eventListener.enteringDirectory(_context,theDirectory.getName());
	}
	/* (non-Javadoc)
	 * @see com.solmevo.r01f.file.DirectoryWalkerEventListener#exitingDirectory(java.io.File)
	 */
	public void exitingDirectory(final File theDirectory) {
		log.debug(_ident() + "[d] " + theDirectory.getName());
		// The decrement comes after the log line, so the entry and exit lines of one directory
		// share the same indentation.
		_ident--;
		if (_eventListener != null)  _eventListener.exitingDirectory(_context,theDirectory.getName());

	}

	/* (non-Javadoc)
	 * @see com.solmevo.r01f.file.DirectoryWalkerEventListener#file(java.io.File)
	 */
	public void file(final File theFile) {
		try {
			log.debug("=====>" + theFile.getAbsolutePath());
			// The search gets the canonical path, while the log shows only the absolute path. An
			// IOException here is printed and swallowed, so one bad file does not stop the rest of
			// the walk.
			_fileTextSearch.doSearch(_context,theFile.getCanonicalPath(),_textSearch);
		} catch (final IOException ioEx) {
			ioEx.printStackTrace(System.out);
		}
	}
	/**
	 * Lanza la búsqueda en todos los ficheros de una estructura de directorios
	 * @param context el contexto de la búsqueda
	 * @param dir el directorio padre
	 * @param fileFilterExpr expresión regular para las rutas de fichero
	 * @param textSearch la búsqueda de texto
	 * @param fileTextSearch la búsqueda de texto en el fichero
	 */
	public void doReplace(final Map context,
						  final String dir, final String fileFilterExpr,
						  final TextSearch textSearch,final FileTextSearch fileTextSearch) {
		_context = context;
		_textSearch = textSearch;
		_fileTextSearch = fileTextSearch;
		// [0] - Crear el directory Walker
		DirectoryWalker dirWalk = null;
		if (fileFilterExpr != null) {
			final FileFilter fileFilter = new FileFilter() {
													  public boolean accept(final File file) {
														  // matches() needs the whole absolute path to fit the
														  // expression. For example, ".*\\.html" accepts
														  // "/a/b/x.html", but "x\\.html" does not. CANON_EQ
														  // makes canonically equivalent Unicode forms compare
														  // as equal.
														  final Pattern p = Pattern.compile(fileFilterExpr,Pattern.CANON_EQ);
														  final Matcher m = p.matcher(file.getAbsolutePath());
														  return m.matches();
													  }
												  };
			DirectoryWalkerLogger dwl = new DirectoryWalkerLogger();
			dirWalk = new DirectoryWalker(dir,this,fileFilter);
		} else {
			// With no filter expression, every file found reaches file().
			dirWalk = new DirectoryWalker(dir,this);
		}
		
		// [1] - Recorrer y listar
		while (dirWalk.hasNext()) {
			dirWalk.next();
		}
	}
	/**
	 * Ident string
	 * @return un tabulador por cada nivel de directorio
	 */
	private String _ident() {
		// Builds one tab per open directory; a depth of 2 gives two tabs.
		String outIdent = "";
		for (int i=0;i<_ident;i++)
			outIdent += "\t";
		return outIdent;
	}
}
