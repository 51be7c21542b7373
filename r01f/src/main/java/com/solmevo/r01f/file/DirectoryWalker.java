package com.solmevo.r01f.file;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase que recorre los directorios desde un directorio raiz y que puede generar un conjunto de eventos
 * (enviados a un listener) para procesar cada fichero/directorio.
 * 
 * 		<B>Ejemplo: Estructura de directorios:</B>
 * <br/>
 * 
 * /ROOT<br/>
 * 		&nbsp;&nbsp;&nbsp;/dir1<br/>
 * 		&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;/file1.1.1.txt<br/>
 * 		&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;/file1.1.2.txt<br/>
 * 		&nbsp;&nbsp;&nbsp;/dir2<br/>
 * 		&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;/dir2.1<br/>
 * 		&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;/file2.1.1.txt<br/>
 * 		&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;/file2.2.txt<br/>
 * 		&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;/file2.3.txt<br/>
 * 		&nbsp;&nbsp;&nbsp;/file3.1.txt<br/> 
 * <br/>          
 *  El orden en el que se procesan los ficheros el el siguiente: <i>es un recorrido desde el directorio raiz inicial en profundidad</i>
 * <br/>
 * 	 1.- Procesa file3.1.txt<br/>
 * 	 2.- Entrando en el directorio /ROOT/dir2<br/>
 * 	 3.- Procesa file2.3.txt<br/>
 * 	 4.- Procesa file2.2.txt<br/>
 *	 5.- Entrando en el directorio /ROOT/dir2/dir2.1<br/>
 *	 6.- Procesa file2.1.1.txt<br/>
 *	 7.- Entrando en el directorio /ROOT/dir1<br/>
 *	 8.- Procesa file1.1.2.txt<br/>
 *	 9.- Procesa file1.1.1.txt<br/>
 * <br/>		      
 */
public class DirectoryWalker
	 implements Iterator {
	
	/**
	 * Iterates the files and subdirectories below the root, depth-first. The root itself is never
	 * returned. Elements are File objects behind the raw Iterator type.
	 */
	private static final Logger log = LoggerFactory.getLogger(DirectoryWalker.class);
	
	// Directorio inicial para empezar el recorrido
	private transient String _startingDirectory = null;
	
	// Estructura en la que se mantiene el indice el punto de recorrido
	private transient LinkedList _dirStack = null;
	
	// El siguiente fichero a procesar
	private transient File _nextFile = null;
	
	// Cola con los eventos generados durante el recorrido. Pueden ser 3 tipos:
	//		- Entrando en un directorio
	// 		- Saliendo de un directorio
	//		- Procesando un fichero
	private transient LinkedList _events = new LinkedList();
	
	// Listener que procesará los diferentes eventos de entrada/salida de directorios/ficheros durante
	// el recorrido.
	private transient DirectoryWalkerEventListener _listener = null;
	
	// Filtro con el que se aplicará el recorrido del directorio. Si no se define, no se aplicará ninguno
	private transient FileFilter _filter = null;
	
	// Nivel de indentación de directorios
	private transient int	_ident = 0; 

	
	/////////////////////////////////////////////////////////////////////////////
	//		CONSTRUCTORES
	/////////////////////////////////////////////////////////////////////////////
	/**
	 * Construir un DirectoryWalker indicando el directorio inicial desde el que
	 * debe empezar el recorrido. 
	 * Esta clase será usada como un simple iterador.
	 * @param startingDirectory Directorio inicial
	 */
	public DirectoryWalker(final String startingDirectory) {
		this.setStartingDirectory(startingDirectory);
		_nextFile = _walk();
	}			
	/**
	 * Construir un DirectoryWalker indicando el directorio inicial desde el que
	 * debe empezar el recorrido y un objeto que se encargará de procesar cada 
	 * fichero/directorio encontrado de forma personalizada. Es decir que es teóricamente
	 * posible definir un listener propio que por ejemplo cambie de nombre a los ficheros
	 * encontrados en un directorio.
	 * @param startingDirectory Directorio inicial
	 * @param listener Listener
	 */
	public DirectoryWalker(final String startingDirectory,final DirectoryWalkerEventListener listener) {
		this.setStartingDirectory(startingDirectory);
		this.setListener(listener);
		// _walk runs after setListener so the first item's events get queued. _pushEvent drops
		// events while the listener is null.
		_nextFile = _walk();
	}
	/**
	 * Construir DirectoryWalker indicando el directorio inicial del recorrido
	 * y un FileFilter para seleccionar los ficheros que deben ser tratados
	 * @param startingDirectory Directorio inicial 
	 * @param filter Filtro
	 */
	public DirectoryWalker(final String startingDirectory,final FileFilter filter) {
		// The filter is set before setStartingDirectory because _processDir already applies it to
		// the root's files.
		_filter = filter;
		this.setStartingDirectory(startingDirectory);
		_nextFile = _walk();
	}	
	/**
	 * Construir DirectoryWalker indicando el directorio inicial del recorrido,
	 * un objeto "listener" para implementar la lógica a aplicar a los ficheros y directorios
	 * recorridos y un FileFilter para seleccionar aquellos ficheros que serán
	 * tratados de la forma indicada por el listener. 
	 * @param startingDirectory Directorio inicial 
	 * @param listener Listener
	 * @param filter Filtro
	 */
	public DirectoryWalker(final String startingDirectory,final DirectoryWalkerEventListener listener,final FileFilter filter) {
		_filter = filter;
		this.setStartingDirectory(startingDirectory);
		this.setListener(listener);
		_nextFile = _walk();
	}
	/////////////////////////////////////////////////////////////////////////////
	//		GETTERS / SETTERS
	/////////////////////////////////////////////////////////////////////////////	
	/**
	 * Cambiar el directorio inicial
	 * @param startingDirectory Directorio raiz
	 */
	public void setStartingDirectory(final String startingDirectory) {
		// Resets the traversal to a single context for the new root. _nextFile, the event queue
		// and _ident keep their values, and the constructors call _walk right after this.
		if (startingDirectory == null || startingDirectory.length() == 0) throw new IllegalArgumentException("El directorio para empezar el recorrido no es válido");
		_startingDirectory = startingDirectory;					   
		File startingDir = new File(_startingDirectory);
		if (!startingDir.exists() || !startingDir.isDirectory()) throw new IllegalArgumentException(("El directorio " + _startingDirectory + " no existe o no es un directorio"));
		_dirStack = new LinkedList(); 
		_processDir(startingDir);
	}
	/**
	 * @return el directorio inicial
	 */
	public String getStartingDirectory() {
		return _startingDirectory;
	}
	/**
	 * Cambiar el listener
	 * @param listener Listener
	 */
	public void setListener(final DirectoryWalkerEventListener listener) {
		_listener = listener;
	}
	/**
	 * @return el listener
	 */
	public DirectoryWalkerEventListener getListener() {
		return _listener;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//		METODOS INTERFAZ <Iterator>
	/////////////////////////////////////////////////////////////////////////////	
	/**
	 * @return true si existen mas ficheros/directorios para procesar
	 */
	public boolean hasNext() {
		// _nextFile is fetched one step ahead, so hasNext does no file-system work. At the end,
		// the exit events queued by that last look-ahead are fired here, as no next() follows.
		if (_nextFile == null) _fireEvents();
		return _nextFile != null;
	}
	/**
	 * @return El siguiente fichero a procesar
	 */
	public Object next() {
       File	outFile = _nextFile;
       if (outFile == null) throw new NoSuchElementException("No hay mas ficheros o directorios para procesar");
	   //-----------------------
	   // Tirar todos los eventos pendientes
	   //-----------------------
	   _fireEvents();
	   //-----------------------
	   // Iniciar la búsqueda del próximo fichero/directorio a procesar
	   //-----------------------
	   _nextFile = _walk();	
       return outFile; 
	}
	/**
	 * No soportado
	 */
	public void remove() {
		throw new UnsupportedOperationException("Operacion no soportada: No se puede borrar un fichero utilizando esta clase");
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//		METODOS PRIVADOS
	/////////////////////////////////////////////////////////////////////////////	
	private void _fireEvents() {
		while (!_events.isEmpty()) ((WalkerEvent)_events.removeFirst()).throwEvent();
	}
	/**
	 * Prepara el directorio para recorrerlo:
	 * Se completa la lista del DirContext asociado al directorio con los ficheros/directorios del mismo. 
	 * Esta lista luego es consumida por el iterador desde fuera de esta clase.
	 * @param dir.- El directorio que se debe procesar 
	 */
	private void _processDir(final File dir) {
		DirContext dirCtx = new DirContext(dir);
		// A null listing still pushes an empty context, so the directory is walked like an empty
		// one.
		final File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					// Only files go through the filter. Rejected files are skipped, and with no
					// filter every file is kept.
					if (_filter != null && _filter.accept(files[i])) {
						//only files conforming with the filter criteria
						dirCtx.addFile(files[i]);
					} else {
						//if filter is null then all files are valid
						if (_filter == null) {
							dirCtx.addFile(files[i]);
						}
					}
				} else if (files[i].isDirectory()) {
					// Subdirectories are never filtered: all are returned and descended into.
					dirCtx.addDir(files[i]);
				}
			}
		}
		// The new context goes on top of _dirStack, so its contents come before the parent's
		// remaining siblings.
		_dirStack.addLast(dirCtx);
	}
	
	/**
	 * Generar el eventos asociado al recorrido del directorio (nueva carpeta, nuevo fichero...)
	 * @param eventCode Código de evento. Puede ser:
	 * 		- WalkerEvent.EVENT_FILE
	 * 		- WalkerEvent.EVENT_ENTERING_DIR
	 * 		- WalkerEvent.EVENT_EXITING_DIR
	 * @param eventSource El fichero/directoriuo que generó el evento
	 */
	private void _pushEvent(int eventCode, File eventSource) {
		// Without a listener, events are dropped rather than kept for later. The same debug
		// message is logged whether the listener or the source is null.
		if (_listener != null && eventSource != null) {
			_events.addLast(new WalkerEvent(eventCode, eventSource));
		} else {
			log.debug("EventSource = null!!!!");
		}
	}
	/**
	 * Busca el siguiente fichero/directorio a procesar.
	 * La lógica de iteración consiste básicamente en recorrer en un bucle continuo los 
	 * ficheros y directorios que se encuentran por debajo del raiz; para ello se va llenando
	 * una estructura de datos auxiliar cargando los ficheros y directorios por procesar de
	 * cada directorio que se visita usando un LinkedList (_dirStack): cada elemento de _dirStack es un objeto
	 * DirContext que contiene una lista de ficheros y subdirectorios a tratar 
	 * (cuando en el bucle de recorrido se visita un DirContext que tiene subdirectorios pendientes de 
	 * recorrer, esos subdirectorios se aparcan en la lista de directorios _dirStack, de manera que
	 * cuando se el directorio actual ya no tiene mas ficheros que tratar, o simplemente no tiene mas
	 * directorios pendientes de visitar, se vuelve a buscar al _dirStack; y así sucesivamente...
	 * ...hasta que se llega al directorio raiz)
	 */
	private File _walk() {
	    File currItem = null;
	    StringBuffer logStr = new StringBuffer();
	    do {
		     // If the directory stack is empty, we've processed the whole thing.
		     if (_dirStack.isEmpty()) {
		            return null;
		     }
		     // Get the DirContext object for the current directory.
		     final DirContext dirCtx = (DirContext)_dirStack.getLast();
		     // All files of a directory are served before any of its subdirectories.
		     if ((currItem = dirCtx.getNextFile()) == null) {
		     	 // No hay mas ficheros en esta carpeta, mirar si hay alguna carpeta pendiente
		          if ((currItem = dirCtx.getNextDir()) != null) {
		        	  // The subdirectory itself is the returned item. Its context is pushed first,
		        	  // so the next _walk continues inside it.
		        	  _processDir(currItem);
		        	  _ident++;
		        	  // Generar el evento de acceso a nuevo directorio
		              _pushEvent(WalkerEvent.EVENT_ENTERING_DIR,currItem);
		          }
		     } else {
		     		// Se ha llegado a un fichero => generar el evento para procesar el fichero 
		            _pushEvent(WalkerEvent.EVENT_FILE,currItem);
		     }
		     // Nothing is left in this context, so it is popped and the loop goes back to the
		     // parent. The root is popped as well, but queues no exit, as it had no entry event.
		     if (currItem == null) {
		     	 // No hay mas directorios, se aborta este camino y se vuelve al último directorio
		          _ident--;
		          DirContext exitedDir = (DirContext)_dirStack.removeLast();
		          // Generar el evento de abandono del directorio
		          if (!_dirStack.isEmpty()) _pushEvent(WalkerEvent.EVENT_EXITING_DIR,exitedDir.dir);
		     }
		     if (currItem != null) {
		     	 // Plasmar en la salida del log del nuevo fichero/directorio procesado
		         logStr.setLength(0);
		         logStr.append(_identText());
		         logStr.append(currItem.isFile() ? "\t" : "[d] ");
		         logStr.append(currItem.getName());
		         log.debug(logStr.toString());
		     }
	    } while (currItem == null);
	    // Devolver el fichero que se procesará a continuación
	    return currItem;
	}
	/**
	 * Genera la cadena por la que se indentará el nombre del fichero/directorio en la salida generada
	 * (simplemente una cadena con _ident tabuladores
	 * @return
	 */
	private StringBuffer _identText() {
		StringBuffer outIdent = new StringBuffer("");
		for (int i = 0; i < _ident; i++) outIdent.append("\t");
		return outIdent;
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// 	INNER CLASSS: CONTEXTO DE UN DIRECTORIO PUNTO DEL RECORRIDO
	/////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Inner class utilizada  para representar un directorio que se encuentra en la pila de directorios
	 * mientras la clase recorre el directorio. En el caso de este contexto de directorio, se tiene
	 * dos listas (realmente LinkedList) que representan los ficheros y los subdirectorios que contiene el actual (procesado).
	 */
	private class DirContext {
	    private transient File dir = null;
	    private transient LinkedList _files = null;
	    private transient LinkedList _dirs = null;
	    /**
	     * Constructor	
	     * @param newDir el directorio que contiene este contexto
	     */
	   	DirContext(File newDir)	{
	   	   dir = newDir;
	    }
	   	/**
		 * Añadir un fichero a la lista de ficheros pendientes de tratar en ese directorio
		 * @param file
		 */
	   	void addFile(File file) {
		       // The lists are created lazily. A directory without files keeps _files null, which
		       // getNextFile treats as empty.
		       if (_files == null) _files = new LinkedList();		       
		       _files.addLast(file);
		}
	   	/**
		 * Añadir un subdirectorio a la lista de directorios pendientes de tratar en ese directorio
		 * Se añade al final de la lista de subdirectorios
		 * @param theDir el subdirectorio a añadir
		 */
	   	void addDir(File theDir){
		    if (_dirs == null)	_dirs = new LinkedList();
		    _dirs.addLast(theDir);
		}
	   	/**
		 * @return el siguiente fichero pendeiente de tratar en ese directorio
		 * El fichero se obtiene desde el final de la lista y se remueve, de forma que no es
		 * devuelto mas de 1 vez
		 */
	   	File getNextFile() {
	   		// removeLast serves entries in reverse listFiles order. If the root lists dir1, dir2,
	   		// file3.1.txt, the walk gives file3.1.txt, then dir2, then dir1, as in the class
	   		// example.
	   		if (_files != null && _files.size() > 0) return (File)_files.removeLast();
	   		return null;
	   	}
	   	/**
		 * @return el siguiente subdirectorio pendeiente de tratar en ese directorio
		 * El subdirectorio se obtiene desde el final de la lista y se remueve, de forma que no es
		 * devuelto mas de 1 vez
		 */
		File getNextDir() {
       		if (_dirs != null && _dirs.size() > 0) return (File)_dirs.removeLast();
       		return null;
       	}
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////
	// 	INNER CLASS: EVENTOS GENERADOS DURANTE EL RECORRIDO
	/////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Clase que representa un evento y los datos necesarios para generarlo ante el listener. Puede ser de 3 tipos:
	 * 		1) Entrando en una nueva carpeta
	 * 		2) Saliendo de un carpeta
	 * 		3) Fichero procesado
	 * La clase genera el objeto con el tipo de evento y la referencia al objeto File correspondiente (ya sea el
	 * directorio origen del evento o el mismo fichero).
	 * Esta clase luego es usada en el método next() del Iterator cuando se itera, momento en el que se
	 * generan los eventos con el listener. La clase es muy sencilla porque delega el tratamiento de los eventos
	 * al Listener
	 */
	private class WalkerEvent {
		private transient int    _code   = -1;
		private transient File   _source = null;
		static final int EVENT_FILE          = 0;
		static final int EVENT_ENTERING_DIR  = 1;
		static final int EVENT_EXITING_DIR   = 2;
		/**
		 * Constructor
		 * @param eventCode Código del tipo de evento. Deben ser los códigos EVENT_FILE / EVENT_ENTERING_DIR / EVENT_EXITING_DIR
		 * @param eventSource Referencia al objeto File que es el origen del evento
		 */
		WalkerEvent(final int eventCode,final File eventSource) {
			_code   = eventCode;
			_source = eventSource;
		}
		/**
		 * Método que genera con el Listener el evento según el tipo
		 */
		void throwEvent() {
			// _listener is read from the enclosing walker when the event fires, not when it is
			// queued. A listener swapped in between receives the earlier events, and one set to
			// null makes this throw NullPointerException. Unknown codes are ignored.
			switch (_code) {
				case EVENT_FILE:         _listener.file(_source);break;
				case EVENT_ENTERING_DIR: _listener.enteringDirectory(_source);break;
				case EVENT_EXITING_DIR:  _listener.exitingDirectory(_source);break;
			}
		}
		public int hashCode(){
			// This is a bitwise AND. EVENT_FILE (0) always gives 0, and code 2 keeps only bit 1 of
			// the source hash: 2 & 7 = 2. equals is not overridden.
			return _code & _source.hashCode();
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	// MAIN
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static void main(String[] args){
		try	{
			long	t1 = System.currentTimeMillis();
			int		testTimes = 1;
			for (int times = 0; times < testTimes; times++){
				// This uses DirectoryWalkerFileNameChanger, so running it renames matching files
				// under the directory.
				DirectoryWalker dirWalk = new DirectoryWalker("d:/test",new DirectoryWalkerFileNameChanger());
				while (dirWalk.hasNext()) dirWalk.next();
				log.debug("---> Finito!!!");
			}
			long	t2 = System.currentTimeMillis();
			// Integer division truncates, so 2500 ms prints as 2 sg.
			log.debug("\r\n\r\nTime Elapsed: " + ((t2-t1) / 1000) + "sg - " + (t2-t1) + "msg");
		} catch (Exception ex)	{
			ex.printStackTrace();
		}
	}
}
