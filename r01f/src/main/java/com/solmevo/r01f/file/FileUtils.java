package com.solmevo.r01f.file;

import com.solmevo.r01f.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileUtils {
	private static final Logger log = LoggerFactory.getLogger(FileUtils.class);	
	
	//------------------------------------------------------------------------------------------------
    // Method: appendToFile
    //------------------------------------------------------------------------------------------------
    
    /**
	 * Add the fileContentsIS to destFile
	 * @param destFile
	 * @param fileContentsIS
	 * @param createFileIfNotExists
	 * @throws IOException
	 */
	public static void appendToFile(final File destFile,final InputStream fileContentsIS,boolean createFileIfNotExists) throws IOException {		
		// The existence check comes before any folder is created, so a refused call leaves the
		// file system untouched.
		if (!destFile.exists() && !createFileIfNotExists) throw new IOException("El fichero " + destFile.getCanonicalPath() + " NO existe!. Se ha llamado al metodo appendToFile indicando que NO se cree el fichero si este no existe!!!");
		
		//-----Primero se debe de comprobar si la ruta del fichero destino contiene alguna carpeta que no exista y crearla
		String[] pathSplitted = splitFilePath(destFile.getCanonicalPath());
		// Only the parent folders are rebuilt, because the last element is the file name itself.
		if (pathSplitted.length > 1) {			
			String[] dstFolderPath = new String[pathSplitted.length - 1];
			System.arraycopy(pathSplitted,0,dstFolderPath,0,pathSplitted.length - 1);
		
			String rootPath = "";
			// The tokenizer dropped the leading "/". It is put back so the folder stays absolute
			// rather than relative to the working directory.
			if (destFile.getCanonicalPath().startsWith("/")) rootPath = "/";			
			File dstFolder = new File(rootPath + composePathFromPathSplitted(dstFolderPath));		
			if (!dstFolder.exists()) dstFolder.mkdirs();
		}
		
		// Append mode keeps existing content and writes the new bytes after it.
		OutputStream out = new FileOutputStream(destFile,true);
			
		//-----Guardar el fichero
		try{
			byte[] buf = new byte[8192];
			int len;
			while ((len = fileContentsIS.read(buf)) > 0) out.write(buf,0,len);
		} finally {
			// The caller's stream is closed here as well, even if writing fails.
			fileContentsIS.close();
			out.close();
		}
	}
    
	/**
	 * Truncate the file to the passed size
	 * @param file the file to truncate
	 * @param bytesLength
	 * @throws IOException
	 */
	public static void truncate(final File file,final long bytesLength) throws IOException {
		FileOutputStream out = null;
		try {
			// Append mode keeps the file's content; plain mode would empty the file before
			// truncate runs. A length beyond the current size leaves the file unchanged.
			out = new FileOutputStream(file,true);
			out.getChannel().truncate(bytesLength);
		} finally {
			try {
				out.close();
			} catch (Exception ex) {
				ex.printStackTrace(System.out);
			}
		}
	}
	
    //------------------------------------------------------------------------------------------------
    // Method: splitFileNameAndExtension
    //------------------------------------------------------------------------------------------------
    public static String[] splitFileNameAndExtension(final String fileFullName) {
        if (fileFullName == null) return null;
        // An empty name yields a one-element array, unlike the two-element result in every other
        // case.
        if (fileFullName.length() == 0) return new String[] {""};
        
        //-------Coger el ultimo punto (.)
        int dotPosition = fileFullName.lastIndexOf('.');
        
        //------Separar el nombre del fichero y la extension
        String[] outArray = new String[2];
        // dotPosition > 0 keeps a leading dot as part of the name, so ".profile" yields
        // {".profile", null}, and "a." yields {"a", ""}. Without a dot the second element stays
        // null.
        if (dotPosition > 0) {
            // Existe extension
        	
        	// nombre del fichero
            outArray[0] = fileFullName.substring(0,dotPosition);
            // extension del fichero
            outArray[1] = fileFullName.substring(dotPosition + 1);
            
        } else {
            // No contiene extension
            outArray[0] = fileFullName;
        }
        return outArray;        
    }
    
    
	//------------------------------------------------------------------------------------------------
    // Method: splitFilePath
    //------------------------------------------------------------------------------------------------
    public static String[] splitFilePath(final String fileFullPath) {
        if (fileFullPath == null) return null;
        // An empty path yields one empty element, not an empty array.
        if (fileFullPath.length() == 0) return new String[] {""};
        
        // StringTokenizer skips empty tokens, so a leading separator and doubled separators
        // disappear: "/a//b/c.txt" becomes {"a","b","c.txt"}.
        StringTokenizer st = new StringTokenizer(fileFullPath,File.separator);        
        String[] outPath = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
        	String token = st.nextToken();
        	outPath[i++] = token;
        }
        return outPath;        
    }
    
    
    //------------------------------------------------------------------------------------------------
    // Method: composePathFromPathSplitted
    //------------------------------------------------------------------------------------------------
    public static String composePathFromPathSplitted(final String[] pathSplitted) {
        if (pathSplitted == null) return null;
        
        StringBuffer outPath = new StringBuffer("");
        for (int i=0; i < pathSplitted.length; i++) {
        	 outPath.append(pathSplitted[i]);
        	 // Always joins with '/' and leaves a trailing one: {"a","b"} becomes "a/b/".
        	 outPath.append('/');
        }
        return outPath.toString();        
    }
    
    
	//------------------------------------------------------------------------------------------------
    // Method: renameFile
    //------------------------------------------------------------------------------------------------
    /**
     * Renombra un fichero.
     * 
     * @param srcFile path del fichero a renombrar
     * @param destFile nuevo path del fichero
     */
    public static void renameFile(final String srcFile,final String destFile) throws IOException {
    	renameFile(new File(srcFile),new File(destFile));
    }
    
    /**
     * Renombra un fichero.
     * 
     * @param srcFile fichero a renombrar
     * @param destFile nuevo fichero
     */
    public static void renameFile(final File srcFile,final File destFile) throws IOException {
    	if (srcFile.exists() && !srcFile.renameTo(destFile)) throw new IOException("No se ha podido renombrar el fichero " + srcFile.getPath() + " a " + destFile.getPath());
    }
    
    
    //------------------------------------------------------------------------------------------------
    // Method: copyFile
    //------------------------------------------------------------------------------------------------
    /**
     * Copia un fichero desde una ruta hasta otra.
     * Si alguna de las subcarpetas del destino no existe esta es creada
     * 
     * @param srcFile fichero a copiar
     * @param dstFile file donde quieres almacenar dicho fichero
     */
    public static void copyFile(final File srcFile,final File dstFile) throws IOException {
    	copyFile(srcFile,dstFile,false);		    	
    }
    
    /**
     * Copia un fichero desde una ruta hasta otra.
     * Si alguna de las subcarpetas del destino no existe esta es creada
     * 
     * @param srcFile fichero a copiar
     * @param dstFile file donde quieres almacenar dicho fichero
     * @param forceDstRoot
     */
    public static void copyFile(final File srcFile,final File dstFile,final boolean forceDstRoot) throws IOException {
    	// A source directory makes dstFile a directory. A source file only gets its parent folders
    	// created.
    	if (srcFile.isDirectory()) {
    		if (!dstFile.exists()) dstFile.mkdirs();
    	} else {    		
    		//-----Primero se debe de comprobar si la ruta del fichero destino contiene alguna carpeta que no exista y crearla
    		String[] pathSplitted = splitFilePath(dstFile.getCanonicalPath());
    		if (pathSplitted.length > 1) {
    			String[] dstFolderPath = new String[pathSplitted.length - 1];
    			System.arraycopy(pathSplitted,0,dstFolderPath,0,pathSplitted.length - 1);
    		
    			// The tokenizer dropped the leading "/": it is put back (always with forceDstRoot) so the
    			// rebuilt folder path is absolute again, not relative to the working directory.
    			String strPath = (forceDstRoot || dstFile.getCanonicalPath().startsWith("/") ? "/" : "") + composePathFromPathSplitted(dstFolderPath);
    			if (forceDstRoot) strPath = strPath.replaceFirst("//", "/");
    			
    			File dstFolder = new File(strPath);		
    			if (!dstFolder.exists()) dstFolder.mkdirs();
    		}
    	}
    	
        if (srcFile.isDirectory()) {
            File[] children = srcFile.listFiles();
            for (int i = 0; i < children.length; i++) {
	            String name = children[i].getName();	  
	            File destChild = new File(dstFile.getCanonicalPath() + File.separator + name);
            	if (children[i].isDirectory()) {	            
		            // Subdirectories are copied through the two-argument overload, so forceDstRoot
		            // is false below the top level.
		            copyFile(children[i],destChild);
	            } else {
	            	copySingleFile(children[i],destChild);
	            }
	        }
        } else {
        	copySingleFile(srcFile,dstFile);
        }
    }
    
    /**
     * Lee un fichero (srcFile) y copia su contenido a otro fichero (dstFile)
     * @param srcFile
     * @param dstFile
     * @throws IOException
     */
    public static void copySingleFile(final File srcFile,final File dstFile) throws IOException {    	
    	if (srcFile.isDirectory()) throw new IOException("Esta funcion solo copia ficheros, NO copia directorios!");
    	    	
        InputStream in = new FileInputStream(srcFile);
        // Opens dstFile in overwrite mode and creates no parent folders; copyFile prepares them
        // first.
        OutputStream out;
        try {
            out = new FileOutputStream(dstFile);
        } catch (IOException ioEx) {
            in.close();
            throw ioEx;
        }

      //-----Guardar el fichero
      try{
          byte[] buf = new byte[1024];
          int len;
          while ((len = in.read(buf)) > 0) out.write(buf,0,len);
      } finally {
          in.close();
          out.close();
      }
    }


    /**
	 * Graba un nuevo fichero
	 * @param destFile
	 * @param fileContentsIS
     * @throws IOException 
	 */
	public static void saveFile(final File destFile,final InputStream fileContentsIS) throws IOException {		
		//-----Primero se debe de comprobar si la ruta del fichero destino contiene alguna carpeta que no exista y crearla
		String[] pathSplitted = splitFilePath(destFile.getCanonicalPath());
		if (pathSplitted.length > 1) {			
			String[] dstFolderPath = new String[pathSplitted.length - 1];
			System.arraycopy(pathSplitted,0,dstFolderPath,0,pathSplitted.length - 1);
		
			String rootPath = "";
			if (destFile.getCanonicalPath().startsWith("/")) rootPath = "/";			
			File dstFolder = new File(rootPath + composePathFromPathSplitted(dstFolderPath));		
			if (!dstFolder.exists()) dstFolder.mkdirs();
		}
		
		// Unlike appendToFile, this replaces any existing content.
		OutputStream out = new FileOutputStream(destFile);
			
		//-----Guardar el fichero
		try{
			byte[] buf = new byte[1024];
			int len;
			while ((len = fileContentsIS.read(buf)) > 0) out.write(buf,0,len);
		} finally {
			fileContentsIS.close();
			out.close();
		}
	}
 
	//------------------------------------------------------------------------------------------------
    // Method: writeToFile
    //------------------------------------------------------------------------------------------------
    /**
	 * Graba una cadena en fichero de texto
	 * @param destFile
	 * @param buffer
	 * @param createFileIfNotExists
	 * @throws IOException
	 */
	public static void writeToFile(final File destFile,final StringBuffer buffer,boolean createFileIfNotExists) throws IOException {		
		//-----Pasar a un ByteArrayInputStream y continuar con la escritura a fichero real		
		ByteArrayInputStream bis = new ByteArrayInputStream(buffer.toString().getBytes("UTF-8")); 
		// The UTF-8 bytes are appended to existing content, not written over it.
		appendToFile(destFile,bis,createFileIfNotExists);
	}
    
    /**
	 * Graba una cadena en fichero de texto
	 * @param destFile
	 * @param str
	 * @param createFileIfNotExists
	 * @throws IOException
	 */
	public static void writeToFile(final File destFile,final String str,boolean createFileIfNotExists) throws IOException {		
		//-----Pasar a un ByteArrayInputStream y continuar con la escritura a fichero real		
		ByteArrayInputStream bis = new ByteArrayInputStream(str.getBytes("UTF-8"));
		appendToFile(destFile,bis,createFileIfNotExists);
	}

    /**
     * Borrar Fichero
     */
    public static boolean delete(File resource) throws IOException {
        // Children are deleted first because File.delete fails on a non-empty directory. Only the
        // result for resource itself is returned.
        if (resource.isDirectory()) {
            File[] childFiles = resource.listFiles();
            for (int i = 0; i < childFiles.length; i++) {
            	delete(childFiles[i]);
            }
        }
        return resource.delete();
    }
    
  //------------------------------------------------------------------------------------------------
    // Method: replaceStrInFileNames
    //------------------------------------------------------------------------------------------------
    public static int replaceStrInFileNames(final String pattern, final String newPattern, final String initDir, final boolean recurseSubDirs) {  

      //------Create file filter that rejects names that does not contains the specified pattern
    	FileFilter fileFilter = new FileFilter() {
    		public boolean accept(File file) {
    			// Matches the pattern literally, anywhere in the name.
    			if (file.getName().indexOf(pattern) >= 0) return true;
    			return false;
    		}
        };
      
      //------Create a DirectoryExtractor based on the initial directory
        DirectoryExtractor dw = new DirectoryExtractor(initDir);

      //------Call the getFilesAndDirectories method to find all the files that include specified string
        Collection<File> files = dw.getFilesAndDirectories(fileFilter);

      //------No files found
        if ((files == null) || files.isEmpty()) return -1;

      //------Iterate on the set and update the file name with the new name
        int affectedFiles = 0;
        // The extractor lists parents before their children: walking the list backwards renames
        // the children first, while their parents' paths are still valid.
        List<File> filesList = new ArrayList<File>(files);
        Collections.reverse(filesList);
        for (File currFile : filesList) {
        	String filePath = currFile.getPath();
            String fileName = currFile.getName();
            String newFileName = StringUtils.replaceString(fileName,pattern,newPattern);
            // Only the last element of the path changes.
            String newFilePath = new File(currFile.getParentFile(),newFileName).getPath();
            log.debug(filePath + " renamed to: " + newFilePath);
            
            File newFile = new File(newFilePath);
            // Only renames that File.renameTo reports as successful are counted.
            if (currFile.renameTo(newFile)) affectedFiles++;
        }
        return affectedFiles;
    }
    
    //------------------------------------------------------------------------------------------------
    // Method: replaceStrInFiles
    //------------------------------------------------------------------------------------------------
    public static int replaceStrInFiles(final String pattern, final String newPattern, final String initDir) {  		      
 
    	//------Create file filter that accepts every file
    	FileFilter fileFilter = new FileFilter() {
    		public boolean accept(File file) {
    			// Every name contains the empty string, so this filter accepts every file and
    			// directory the extractor returns.
    			if (file.getName().indexOf("") >= 0) return true;
    			return false;
    		}
        };        

        //------Create a DirectoryExtractor based on the initial directory
        DirectoryExtractor dw = new DirectoryExtractor(initDir);

        //------Call the getFilesAndDirectories method to find all the files
        Collection<File> files = dw.getFilesAndDirectories(fileFilter);

        //------No files found
        if ((files == null) || files.isEmpty()) return -1;

        //------Iterate on the set and perform the replace (using java.util.regex.Pattern)
        FileInputStream fis;
        int affectedFiles = 0;
        StringBuffer sb = new StringBuffer();
        
        for (File currFile : files) {        	
        	boolean updated = false;
            String filePath = currFile.getPath();        	
        	
        	// The buffer is reused across files, so it must be cleared before each one or earlier
        	// contents would be written into the next file.
        	sb.setLength(0);
            String line = null;
            try {
                
            	fis = new FileInputStream(currFile);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                try {
             
                while ((line = reader.readLine()) != null) {
                    // pattern is a regular expression and newPattern a replacement string, so '$'
                    // and '\' in newPattern have special meaning.
                    line = line.replaceAll(pattern, newPattern);
                    sb.append(line);
                    // Every line, including the last, ends with "\n": "\r\n" endings become "\n",
                    // and a file without a final newline gains one.
                    sb.append("\n");
                    // A file counts as updated when any rewritten line contains newPattern,
                    // whether a replacement put it there or it was already present.
                    if (line.indexOf(newPattern) != -1) updated = true;
                }
                } finally {
                    reader.close();
                }
             
                // The file is rewritten even when nothing matched. Reading and writing use the
                // platform default charset.
                BufferedWriter out = new BufferedWriter(new FileWriter(currFile));
                try {
                    out.write(sb.toString());
                } finally {
                    out.close();
                }
                
            } catch (FileNotFoundException e) {
                // Los directorios que devuelve el extractor no se pueden abrir: se saltan sin aviso
                if (!currFile.isDirectory()) log.warn("Error al actualizar el fichero " + filePath, e);
                updated = false;
            
            } catch (IOException e) {
                log.warn("Error al actualizar el fichero " + filePath, e);
                updated = false;

            }
            
            if (updated) {
            	affectedFiles++;
            	log.debug(filePath + " updated: old pattern = " + pattern + ", new pattern = " + newPattern);
            }
        }
        return affectedFiles;
    }
    
    //------------------------------------------------------------------------------------------------
    // Method: formattedFileLength
    //------------------------------------------------------------------------------------------------
    /** 
     * Los prefijos para las ultimas variables serm an K 'kilo' para miles, M 'mega' para millones, G 'giga' 
     * para miles de millones, T 'tera' para billones, P 'peta' para mil billones, E 'exa' para trillones, 
     * Z 'zeta' para miles de trillones, Y 'yotta' para millones de trillones 
     */    
    public static final String[] FORMAT_BYTES = {" B"," KB"," MB"," GB"," TB"," PB"," EB"," ZB"," YB"};
    public static String formatedFileLength(final long fileBytes) {
    	// Zero and negative lengths format as an empty string. Below 1024 the raw count is shown,
    	// e.g. "512 B".
    	if (fileBytes <= 0) return "";
    	if (fileBytes < 1024) return fileBytes + FORMAT_BYTES[0];
    	
    	int i = 1;
    	double d = fileBytes;
    	while ((d /= 1024d) > 1023d) i++;
    	// Rounds to two decimals: 1500000 bytes gives 1.4305, shown as "1.43 MB".
    	d = Math.round(d * Math.pow(10, 2))/Math.pow(10, 2);
    	return (i < FORMAT_BYTES.length ? d + FORMAT_BYTES[i] : String.valueOf(fileBytes));
    }

    //------------------------------------------------------------------------------------------------
    // Method: readLinesFromFile
    //------------------------------------------------------------------------------------------------
    @SuppressWarnings("resource")
	public static List<String> readLinesFromFile(final String filePath) {
    	File fileToRead = new File(filePath);
    	return readLinesFromFile(fileToRead);
    }
    @SuppressWarnings("resource")
	public static List<String> readLinesFromFile(final File fileToRead) {
    	List<String> lines = null;
    	if (!fileToRead.exists()) {
    		log.warn("El fichero especificado " + fileToRead.getAbsolutePath() + " no existe!!!!");
    		return null;
    	}
    	
        List<String> words = new ArrayList<String>();
    	try {     	     	
    		FileInputStream fis = null;
    		try {
	    		try {
	    			fis = new FileInputStream(fileToRead);	    			
	    		} catch (FileNotFoundException fnfEx) {
	    			fnfEx.printStackTrace(System.out);
	    			return null;
	    		}	
	    		StringBuffer buf = new StringBuffer();
	            int c;	            
	            InputStream fileIn = null;
	            try {
	            	fileIn = new BufferedInputStream(fis);
		            do {
		            	c = fileIn.read();
		            	char caracter = (char)c;
		            	// Each byte is read as one char. CR, LF and end of stream close the
		            	// current entry. All other whitespace is dropped, so "a b" reads as "ab".
		            	if((caracter != '\n') && (caracter != '\r') && (c != -1)) {	
		            		if(!Character.isWhitespace(caracter) && (caracter != '\r') && (caracter != '\n')) {
		        				buf.append((char)c);
		        			}
		            	} else {
		            		// Empty entries, such as the one between "\r" and "\n", are not added.
		            		if(!StringUtils.isEmptyStringBuffer(buf)) words.add(buf.toString());
		                    buf.setLength(0);
		            	}
		            } while (c != -1);	    		
	            } finally { 
	            	// Equivalent to fileIn != null.
	            	if (Collections.singletonList(fileIn).get(0) != null) fileIn.close();
	            }
    		} finally {
    			 if (Collections.singletonList(fis).get(0) != null) 
    				 fis.close();
    		}
    	} catch (IOException ioExc) {
    		log.debug("Error al leer el fichero " + fileToRead.getAbsolutePath());    		
    		return null;
    	}
    	
    	// Returns null rather than an empty list when the file holds no non-blank lines, the same
    	// result as for a missing or unreadable file.
    	if (!words.isEmpty()) {
    		lines = new ArrayList<String>();
    		lines.addAll(words);
    	}
		log.debug("Leído CORRECTAMENTE el fichero " + fileToRead.getAbsolutePath());
    	return lines;
    }
    

    public static List<String> readLinesFromStream(final InputStream fileIn) {
    	List<String> lines = null;
    	StringBuffer buf = new StringBuffer();
        List<String> words = new ArrayList<String>();
        int c;
		try {
	        do {
	        	c = fileIn.read();
	        	char caracter = (char)c;
	        	// Same line rules as readLinesFromFile: CR, LF and end of stream end an entry, and
	        	// other whitespace is dropped.
	        	if ((caracter != '\n') && (caracter != '\r') && (c != -1)) {	
	        		if (!Character.isWhitespace(caracter) && (caracter != '\r') && (caracter != '\n')) {
	    				buf.append((char)c);
	    			}
	        	} else {	        		
	        		if (!StringUtils.isEmptyStringBuffer(buf)) {
	        			words.add(buf.toString());
	        		}
	                buf.setLength(0);
	        	}
	        } while (c != -1);
		} catch (IOException ioExc) {
			try {
				// The stream is closed here only on a read error. After a successful read the
				// caller still owns it.
				fileIn.close();
			} catch (IOException ex) {
				ex.printStackTrace(System.out);
			}
    		log.debug("Error al leer el fichero.");    		
    		return null;
    	}
    	
    	// Returns null, not an empty list, when nothing was read.
    	if (!words.isEmpty()) {
    		lines = new ArrayList<String>();
    		Iterator<String> itWords = words.iterator();
    		while (itWords.hasNext()) lines.add(itWords.next());
    	}
		log.debug("Leído CORRECTAMENTE el fichero.");
    	return lines;
    }
    
    //------------------------------------------------------------------------------------------------
    // Method: readDirFiles
    //------------------------------------------------------------------------------------------------
    public static List<String> readDirFiles(final String dirPath,final boolean bRecursive,final List<String> excludeDirs) {
    	List<String> dirFiles = null;
    	
    	File f = new File(dirPath);
    	// Returns null for a missing path, and an empty list for an empty directory or a plain
    	// file.
    	if (!f.exists()) return dirFiles;
    	
    	dirFiles = new ArrayList<String>();
    	File[] files = f.listFiles();    	
    	if (files == null || files.length <= 0) return dirFiles;
    	for (int i=0; i < files.length; i++) {    		
    		// Exclusions are compared with File.getPath(), which is dirPath plus separator plus
    		// name, so they must be given in that form. They apply to files as well as folders.
    		if (excludeDirs == null || excludeDirs.isEmpty() || !excludeDirs.contains(files[i].getPath())) {    			
	    		// Entries are recorded as dirPath + separator + name, keeping the caller's
	    		// spelling of dirPath.
	    		if (files[i].isFile()) dirFiles.add(dirPath + File.separator + files[i].getName());
	    		else if (bRecursive) {
	    			dirFiles.addAll(readDirFiles(files[i].getPath(),bRecursive,excludeDirs));
	    		}
    		}
    	}
    	return dirFiles;
    }
    
    
    public static void main(String[] argv) {
    	try {
    		// Shows the trailing-dot case, which logs "a-".
    		String[] splitedName = splitFileNameAndExtension("a.");
    		log.debug(splitedName[0] + "-" + splitedName[1]);
    		
    		File srcFile = new File("d:/eAdmin/test/dirA/file.txt");
    		File dstFile = new File("d:/eAdmin/test/dirB/file.txt");
    		copyFile(srcFile,dstFile);    		
    	} catch(Throwable t) {
    		log.debug(t.toString());
    		t.printStackTrace(System.out);
    	}
    	System.exit(0);    	
    }
}
