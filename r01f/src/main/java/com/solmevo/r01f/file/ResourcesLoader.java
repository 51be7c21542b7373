package com.solmevo.r01f.file;

import com.solmevo.r01f.xmlproperties.XMLProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Esta clase es la encargada de determinar como se cargan 
 * los ficheros de recursos (".properties.xml")
 * Por defecto se carga del sistema de ficheros (FILESYSTEM)
 * pero se puede cambiar el tipo de cargador leyendo la clave "resourcesLoader/resourceFilesLoader"
 * del fichero de propiedades
 * 
 * Los tipos válidos de cargadores son:
 * 		FILESYSTEM
 * 		CLASSPATH
 */
public abstract class ResourcesLoader {
	/* ____________________________________________________________________________
	 * LOGGER
 	 * ____________________________________________________________________________ */
	
	private static final Logger log = LoggerFactory.getLogger(ResourcesLoader.class);

	/* ____________________________________________________________________________
	 *  ENUMERADOS
 	 * ____________________________________________________________________________ */
	
	/** Tipos de carga de los recursos */
	public static final int RESOURCELOADER_FILESYSTEM = 0;
	public static final int RESOURCELOADER_CLASSPATH = 1;
	
	/* ____________________________________________________________________________
	 * VARIABLES
 	 * ____________________________________________________________________________ */
    
	/** Tipo de carga de los recursos */
	private static int RESOURCELOADER = RESOURCELOADER_FILESYSTEM;
	
	static {
		// Read once at class initialisation, so the loader type stays fixed for the life of the
		// class.
		String loader = XMLProperties.get("r01ft","resourcesLoader/resourceFilesLoader");
		// The comparison is exact and case-sensitive. Any other value, or none, leaves FILESYSTEM
		// in place and logs a warning.
		if (loader != null && loader.equals("CLASSPATH")) {
			RESOURCELOADER = RESOURCELOADER_CLASSPATH;
		} else if (loader != null && loader.equals("FILESYSTEM")) {
			RESOURCELOADER = RESOURCELOADER_FILESYSTEM;
		} else {
			log.warn("La propiedad resourcesLoader/resourceFilesLoader del fichero r01f.properties.xml NO es valida. Se toma el loader de ficheros de recursos FILESYSTEM!!!");
		}
		log.debug("\r\n\r\n\r\nADVERTENCIA:\r\n\t" +
				"Los ficheros de recursos se están cargando " + (RESOURCELOADER == RESOURCELOADER_CLASSPATH ? "del classPath" : "de forma absoluta del disco") + "\r\n\t" +
	    		"Se puede cambiar este comportamiento estableciendo la variable resourcesLoader/resourceFilesLoader del fichero r01f.properties.xml\r\n\r\n\r\n");
	}

	/* ____________________________________________________________________________
	 * MÉTODOS
 	 * ____________________________________________________________________________ */
	
	/**
	 * Obtiene un InputStream al fichero de recursos
	 * @param filePathName
	 * @return
	 * @throws FileNotFoundException
	 */
	public static InputStream getResourceFileAsStream(final String filePathName) throws FileNotFoundException {
		log.info("Obtener un inputStream al fichero de recursos {}.",filePathName);
        
        InputStream fileIS = null;
        if (RESOURCELOADER == RESOURCELOADER_FILESYSTEM) {
        	// Throws FileNotFoundException when the file cannot be opened.
        	fileIS = new FileInputStream(filePathName);
        } else if (RESOURCELOADER == RESOURCELOADER_CLASSPATH) { 
        	// Class.getResourceAsStream resolves a name without a leading "/" against this class's
        	// package, and a name with one from the classpath root.
        	fileIS = ResourcesLoader.class.getResourceAsStream(filePathName);
        	// A resource missing from the classpath falls back to the same name as a file path,
        	// which throws FileNotFoundException if that is absent too.
        	if (fileIS == null) {
        		log.warn("NO se ha podido cargar utilizando classpathloader el fichero {}, se va a intentar acceder directamente al fichero",filePathName);
        		fileIS = new FileInputStream(filePathName);
        	}
        } else {
        	throw new FileNotFoundException("El tipo de cargador de los ficheros NO es valido!!!");
        }
        return fileIS;		
	}	
	/**
	 * obtiene un objeto File con la referencia al fichero de recursos
	 * @param filePathName
	 * @return
	 * @throws FileNotFoundException
	 */
	public static File getResourceFileAsFile(final String filePathName) throws FileNotFoundException {
		log.info("Obtener el fichero de recursos {}.",filePathName);
        
        File fileIS = null;
        if (RESOURCELOADER == RESOURCELOADER_FILESYSTEM) {
        	// There is no existence check, so the returned File may name a file that does not
        	// exist.
        	fileIS = new File(filePathName);
        } else if (RESOURCELOADER == RESOURCELOADER_CLASSPATH) { 
            URL url = ResourcesLoader.class.getResource(filePathName);
            if (url == null) {
        		if (fileIS == null) {
        			log.info("NO se ha podido cargar utilizando classpathloader el fichero {}... se va a intentar acceder directamente al fichero",filePathName);
        			// Same fallback as the stream version: the name is used as a file path.
        			fileIS = new File(filePathName);
        		}
        	} else {
        		// URL.getFile returns the path part as is, so this yields a usable File only for
        		// resources in a classpath directory, not inside a jar.
        		String urlFile = url.getFile();
        		fileIS = new File(urlFile);
        	}
        } else {
        	throw new FileNotFoundException("El tipo de cargador de los ficheros NO es valido!!!");
        }
        return fileIS;		
	}
	/**
	 * Obtiene un InputStream al fichero de recursos
	 * @param filePathName
	 * @return
	 * @throws FileNotFoundException
	 */
	public static InputStream getResourceFileAsStreamFromFileSystem(final String filePathName) throws FileNotFoundException {
		log.info("Obtener un inputStream al fichero de recursos {} cargado desde el fileSystem.",filePathName);
        return new FileInputStream(filePathName);		
	}
	/**
	 * Obtiene un InputStream al fichero de recursos
	 * @param filePathName
	 * @return
	 * @throws FileNotFoundException
	 */
	public static InputStream getResourceFileAsStreamFromClassPath(final String filePathName) throws FileNotFoundException {
		log.info("Obtener un inputStream al fichero de recursos {} cargado desde el classpath.",filePathName);
        // Returns null when the resource is not found rather than throwing.
        return ResourcesLoader.class.getResourceAsStream(filePathName);		
	}	
	/**
	 * Obtiene en File al fichero de recursos
	 * @param filePathName
	 * @param resourceLoaderType
	 * @return
	 * @throws FileNotFoundException
	 */
	public static File getResourceFileAsFile(final String filePathName,final int resourceLoaderType) throws FileNotFoundException {
		// Any type other than FILESYSTEM is logged as "classpath", though only the two defined
		// constants are accepted below.
		log.info("Obtener el fichero de recursos {} cargado desde {}.",
				filePathName,resourceLoaderType == RESOURCELOADER_FILESYSTEM ? "filesystem" : "classpath");
        
        File fileIS = null;
        if (resourceLoaderType == RESOURCELOADER_FILESYSTEM) {
        	fileIS = new File(filePathName);
        } else if (resourceLoaderType == RESOURCELOADER_CLASSPATH) {        	
        	URL url = ResourcesLoader.class.getResource(filePathName);
            // Unlike the one-argument version, a missing classpath resource throws instead of
            // falling back to the file system.
            if (url == null) {
        		throw new FileNotFoundException("El tipo de cargador de los ficheros NO es valido!!!");
        	}
        	String urlFile = url.getFile();
        	fileIS = new File(urlFile);
        } else {
        	throw new FileNotFoundException("El tipo de cargador de los ficheros NO es valido!!!");
        }
        return fileIS;		
	}
}
