package com.solmevo.r01f.replacer;

import com.solmevo.r01f.file.DirectoryWalker;
import com.solmevo.r01f.file.DirectoryWalkerEventListener;
import com.solmevo.r01f.file.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recorre un directorio y aplica un remplazo de texto sobre los ficheros por e debajo de ese
 * directorio llamando a un manejador de remplazo de texto de ficheros {@link FileReplacer}. En
 * cada fichero aplica un remplazo dependiente de CharSequence usando el objeto
 * {@link CharSequenceReplacer}. Las llamadas al objeto {@link FileReplacer} pueden y deberian contener
 * como parametro el objeto {@link CharSequenceReplacer} para que este haga la sustitucion de las
 * cadenas en los ficheros.
 */
public class DirectoryReplacer
     implements DirectoryWalkerEventListener {
	// Logger
	private static final Logger log = LoggerFactory.getLogger(DirectoryReplacer.class);
/////////////////////////////////////////////////////////////////////////////////////////
//  ATTRIBUTES
/////////////////////////////////////////////////////////////////////////////////////////
	private CharSequenceReplacer _charReplacer = null;
	private FileReplacer _fileReplacer = null;
	/**
	 * Current directory depth, used only for log indentation; entering adds one and exiting takes
	 * one away.
	 */
	private int _ident = 0;
	private ReplaceEventListener _eventListener = null;
	private Map _context = null;
	
/////////////////////////////////////////////////////////////////////////////////////////
//  CONSTRUCTOR
/////////////////////////////////////////////////////////////////////////////////////////
	public DirectoryReplacer(final ReplaceEventListener eventListener) {
		_eventListener = eventListener;
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  INTERFACE IMPLEMENTATION
/////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void enteringDirectory(final File theDirectory) {
		// The directory-name stack lives in the shared context under "dirStack", so listeners and
		// replacers can see the current path. It is created on the first entry. doReplace must
		// have set the context first, or this throws NullPointerException.
		if (_context.get("dirStack") == null) _context.put("dirStack",new Stack<String>());
		Stack dirStack = (Stack)_context.get("dirStack");
		dirStack.push(theDirectory.getName());
		_ident++;
		log.debug(_ident() + "[d] " + theDirectory.getName());
		if (_eventListener != null) _eventListener.directoryEntering(_context,theDirectory.getName());
	}
	@Override
	public void exitingDirectory(final File theDirectory) {
		// Desapila los directorios
		Stack dirStack = (Stack)_context.get("dirStack");
		// Pops the name pushed in enteringDirectory. Entries and exits must stay paired, or the
		// stack no longer matches the current path.
		dirStack.pop();
		_ident--;
		if (_eventListener != null) _eventListener.directoryExiting(_context,theDirectory.getName());
	}
	@Override
	public void file(final File theFile) {
		try {
			// Cambia el nombre del file para que no colisione
			String originalFileName = theFile.getCanonicalPath();
			// For "a.txt" the content is moved to "a.txt.bak". The .bak path and the original path
			// are then passed to the file replacer, in that order.
			String modifiedFileName = theFile.getCanonicalPath() + ".bak";
			FileUtils.renameFile(originalFileName,modifiedFileName);

			// Traduce el fichero 
			_fileReplacer.doReplace(_context,
								modifiedFileName,originalFileName,
								_charReplacer);
			}
		catch(IOException ioEx) {
			// A failing file is only printed, and the walk goes on with the next one.
			ioEx.printStackTrace(System.out);
		}
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  API
/////////////////////////////////////////////////////////////////////////////////////////
	public void doReplace(final Map context,final String dir,final String fileFilterExpr,
			              final CharSequenceReplacer charReplacer,final FileReplacer fileReplacer) {
		// Fields are overwritten on every call and read by the walker callbacks, so one instance
		// runs a single replacement at a time.
		_context = context;
		_charReplacer = charReplacer;
		_fileReplacer = fileReplacer;
		
		DirectoryWalker dirWalk = null;
		if (fileFilterExpr != null) {
			FileFilter fileFilter = new FileFilter() {
									@Override
									public boolean accept(final File file) {
										// matches() tests the whole file name, so ".*\\.xml"
										// accepts "a.xml" but not "a.xml.bak". A null filter
										// expression visits every file.
										Pattern p = Pattern.compile(fileFilterExpr,Pattern.CANON_EQ);
										Matcher m = p.matcher(file.getName());
										return m.matches();
									}
		  							};
			dirWalk = new DirectoryWalker(dir,this,fileFilter); 
		}
		else {
			dirWalk = new DirectoryWalker(dir,this);
		}
		// next() drives the walk and fires the callbacks above; its return value is not needed.
		while(dirWalk.hasNext()) {
			dirWalk.next();
		}
	}
/////////////////////////////////////////////////////////////////////////////////////////
//  METHODS
/////////////////////////////////////////////////////////////////////////////////////////
	private String _ident() {
		// One tab per directory level, so depth 2 gives "\t\t".
		String outIdent = "";
		for (int i = 0; i < _ident; i++) {
			outIdent += "\t";
		}
		return outIdent;
	}
}
