package com.solmevo.r01f.file;

import com.solmevo.r01f.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.changes.ChangeSet;
import org.apache.commons.compress.changes.ChangeSetPerformer;
import org.apache.commons.compress.utils.IOUtils;

/**
 * Utilidades para tratar con archivos ZIP
 */
public abstract class FileCompressorUtils {
	/**
	 * CP437 is the name encoding the ZIP format assumes when an entry does not set the UTF-8 flag.
	 */
	public static final String DEFAULT_ZIPFILE_ENCODING = "CP437";
	/**
	 * Imprime el contenido de un zip file
	 * @param zipfilename
	 * @return
	 */
	public static StringBuffer printContentsFromZipFile(final String zipFilename) {
		// beware the encoding
		return printContentsFromZipFile(zipFilename,DEFAULT_ZIPFILE_ENCODING);
	}
	/**
	 * Imprime el contenido de un zip file pero usa el encoding especificado para manejar los nombres de ficheros (si los tiene con caracteres no romanos)
	 * @param zipfilename
	 * @return
	 */
	public static StringBuffer printContentsFromZipFile(final String zipFilename,final String encoding) {
		StringBuffer buf = new StringBuffer(113);
		buf.append("########### Contenido del archivo ");
		buf.append(zipFilename);
		buf.append(" ##########\r\n\r\n");
	    SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	    // I/O errors are written into the returned text instead of thrown, so callers always get a
	    // buffer.
	    try {
			ZipFile zf = new ZipFile(zipFilename,encoding);
			// contents 
			Enumeration fileContents = zf.getEntries();
			int size = 0;
			// iterate through the contents of the zip file
			while(fileContents.hasMoreElements()) {
				// fetch file in the zip
				ZipArchiveEntry entry = (ZipArchiveEntry)fileContents.nextElement();
				if (!entry.isDirectory()) {
					buf.append("\r\n\t");
					buf.append(df.format(new Date(entry.getTime())));
					buf.append("\t");
					buf.append(entry.getSize());	
					buf.append("\t");
					buf.append(entry.toString());
					// Only file entries are counted; directory entries are listed but not included
					// in the total.
					size++;
				} else {
					buf.append("\r\nDIR ");
					buf.append(entry.getName());
				}
			}
			buf.append("\r\n============");
			buf.append(size);
			buf.append(" ficheros encontrados.");
			zf.close();
		} catch(IOException e) {
			buf.append("Error al leer el fichero: ");
			buf.append(e.getMessage());
		}
		return buf;
	}
	/**
	 * Extrae el contenido de un zip file. La lectura del dile usa la codificación por defecto de los ficheros...podrían ser ficheros que no tuviesen correctamente el nombre en el encoding correspondiente (CP437 por defecto aplicado para el inglés)
	 * @param zipfile
	 * @param targetPath
	 * @throws IOException
	 */
	public static void extractContentsFromZipFile(final String zipFileName,
			 									  final String targetPath) throws IOException {
		// beware the encoding
		extractContentsFromZipFile(zipFileName,targetPath,DEFAULT_ZIPFILE_ENCODING);
	}
	/**
	 * Extrae el contenido de un zip file. La lectura del dile usa la codificación por defecto de los ficheros...podrían ser ficheros que no tuviesen correctamente el nombre en el encoding correspondiente (CP437 por defecto aplicado para el inglés)
	 * @param zipfile
	 * @param targetPath
	 * @throws IOException
	 */
	public static void extractContentsFromZipFile(final String zipFileName,
			 									  final String targetPath,
			 									  final String encoding) throws IOException {
		
		//cuidado con los separadores
		String PATH_SEPARATOR = File.separator;
		
		ZipFile zipFile = new ZipFile(zipFileName,encoding);
		Enumeration entries = zipFile.getEntries();
		try {
		
		while(entries.hasMoreElements()) {
			
			ZipArchiveEntry entry = (ZipArchiveEntry)entries.nextElement();
						
			// The separator for building paths is taken from each entry name. It starts as the
			// platform separator and carries over to later entries that contain neither slash.
			if (entry.getName().indexOf("/") > -1) {
				PATH_SEPARATOR = "/";
			} else if (entry.getName().indexOf("\\") > -1) {
				PATH_SEPARATOR = "\\";
			}
			
			if (entry.isDirectory()) {
				// Assume directories are stored parents first then children
				File entryDir = new File(targetPath + PATH_SEPARATOR + entry.getName());
				// Containment is checked before mkdirs, so an entry such as ../x creates nothing
				// outside targetPath.
				_checkInsideTarget(targetPath + PATH_SEPARATOR,entryDir);
				entryDir.mkdirs();
				continue;
			}
			
			File outFile = new File(targetPath + PATH_SEPARATOR,entry.getName());
			// The same check runs before any output stream is opened on the target.
			_checkInsideTarget(targetPath + PATH_SEPARATOR,outFile);
			
			//create path
			if (entry.getName().lastIndexOf(PATH_SEPARATOR) > -1) {
				String resourceDirs = entry.getName().substring(0,entry.getName().lastIndexOf(PATH_SEPARATOR));	
				File dirPath  = new File(targetPath + PATH_SEPARATOR + resourceDirs);
				if (!dirPath.exists()) {
					boolean success = dirPath.mkdirs();
					if (!success) throw new IOException("No se puede crear la ruta " + resourceDirs);
				}
			}
			
			// File is not a directory
			InputStream in = null;
			OutputStream out = null;
			try {
				in = zipFile.getInputStream(entry);
				out = new FileOutputStream(outFile);
				IOUtils.copy(in, out);
			} finally {
				if (out != null) out.close();
				if (in != null) in.close();
			}
		}
		} finally {
			zipFile.close();
		}
	}
	/**
	 * Comprueba que el fichero/directorio a extraer queda dentro de la ruta destino
	 * (evita entradas del zip con rutas del tipo ../)
	 * @param basePath ruta destino
	 * @param file fichero/directorio a extraer
	 * @throws IOException si el fichero queda fuera de la ruta destino
	 */
	private static void _checkInsideTarget(final String basePath,final File file) throws IOException {
		// Both sides are canonicalised and end with a separator, so base /out/ accepts /out/a and
		// /out itself but rejects /outside/a.
		String base = new File(basePath).getCanonicalPath();
		if (!base.endsWith(File.separator)) base = base + File.separator;
		if (!(file.getCanonicalPath() + File.separator).startsWith(base)) throw new IOException("La entrada " + file.getName() + " queda fuera de la ruta destino");
	}
	/**
	 * Crea un fichero zip con los ficheros especificados en files
	 * Cuidado con los tiempos: un fichero creado por un proceso puede que no esté 100% disponible en el momento...
	 * Cuidado con los conflictos de nombres (nombres de ficheros que están en rutas diferentes generan conflicto en el zip)
	 * @param zipFileName
	 * @param files
	 * @throws IOException
	 */
	public static void createZipFile(final String zipFileName,
			 						 final List files,
			 						 final String encoding) throws IOException {
		
		// A null or empty list returns before the archive is created, so no empty zip is written.
		// Elements must be Strings, and each one is both read from disk and used as the entry
		// name.
		if (files == null || files.isEmpty()) return;
		
		ZipArchiveOutputStream zipOutput = null;
		try {
			
			//create zip
			zipOutput = new ZipArchiveOutputStream(new File(zipFileName));
			zipOutput.setEncoding(encoding);
			Iterator itFiles = files.iterator();
			while(itFiles.hasNext()) {
				String currFile = (String)itFiles.next();
				ZipArchiveEntry entry = new ZipArchiveEntry(currFile);
				zipOutput.putArchiveEntry(entry);
				FileInputStream currFileInputStream = new FileInputStream(currFile);
				try {
					IOUtils.copy(currFileInputStream,zipOutput);
				} finally {
					currFileInputStream.close();
				}
				zipOutput.closeArchiveEntry();
			}
		} finally {
			if (zipOutput != null) zipOutput.close();
		}
	}
	/**
	 * Crea un fichero zip con los ficheros especificados en files
	 * Cuidado con los tiempos: un fichero creado por un proceso puede que no esté 100% disponible en el momento...
	 * Cuidado con los conflictos de nombres (nombres de ficheros que están en rutas diferentes generan conflicto en el zip)
	 * @param zipFileName
	 * @param files
	 * @throws IOException
	 */
	public static void createZipFile(final String zipFileName,
									 final String zipEntryPath,
									 final List files,
									 final String encoding) throws IOException {
		if (files == null || files.isEmpty()) return;
		ZipArchiveOutputStream zipOutput = null;
		try {
			
			//create zip
			zipOutput = new ZipArchiveOutputStream(new File(zipFileName));
			zipOutput.setEncoding(encoding);
			Iterator itFiles = files.iterator();
			while(itFiles.hasNext()) {
				String currFile = (String)itFiles.next();
				// The entry name is zipEntryPath, a forward slash, then the base name. docs
				// with /a/x.txt gives docs/x.txt on every platform. Files sharing
				// a base name produce duplicate entries.
				ZipArchiveEntry entry = new ZipArchiveEntry(zipEntryPath + "/" + new File(currFile).getName());
				zipOutput.putArchiveEntry(entry);
				FileInputStream currFileInputStream = new FileInputStream(currFile);
				try {
					IOUtils.copy(currFileInputStream,zipOutput);
				} finally {
					currFileInputStream.close();
				}
				zipOutput.closeArchiveEntry();
			}
			
		} finally {
			if (zipOutput != null) zipOutput.close();
		}
	}
	/**
	 * Añade un fichero al fichero .ZIP 
	 * @param zipFileName el nombre del fichero .ZIP al que se añade el fichero
	 * @param fileName el nombre del fichero a añadir
	 * @param fileContentsIS el stream con el contenido del fichero
	 * @throws Exception
	 */
	public static void appendToZipFile(final String zipFileName,
										 final String fileName,
										 final InputStream fileContentsIS) throws Exception {
		// An empty name or a null stream returns silently and leaves the zip untouched. Nothing
		// here closes fileContentsIS explicitly.
		if (StringUtils.isEmptyString(zipFileName)) return;
		if (StringUtils.isEmptyString(fileName)) return;
		if (fileContentsIS == null) return;
		
		//get ZIP file
		File input = new File(zipFileName);
		if (!input.exists()) input.createNewFile();
		//create temp.zip file
		String tmpFile = zipFileName.substring(0,(zipFileName.lastIndexOf('.') != -1 ? zipFileName.lastIndexOf('.') : zipFileName.length())) + ".tmp";
		File result = new File(tmpFile);
		result.createNewFile();
		if (!input.exists() || !result.exists()) throw new IOException("El fichero '" + input.getCanonicalPath() + "' no se ha podido borrar.");
		
		ArchiveOutputStream out = null;
		ArchiveInputStream ais = null;
		InputStream is = null;
		ChangeSet changes = new ChangeSet();
		ArchiveStreamFactory factory = new ArchiveStreamFactory();
		try {
			//read zip file
			is = new FileInputStream(input);
			ais = factory.createArchiveInputStream(ArchiveStreamFactory.ZIP,is);
			//write to temp zip file
			out = factory.createArchiveOutputStream(ArchiveStreamFactory.ZIP,new FileOutputStream(result));
			//Add new file
			ArchiveEntry entry = new ZipArchiveEntry(fileName);
			// The performer copies the existing entries into the temp archive along with this new
			// one.
			changes.add(entry,fileContentsIS);
			ChangeSetPerformer performer = new ChangeSetPerformer(changes);
			performer.perform(ais, out);
			is.close();
		} finally {
			if (out != null) out.close();
			if (ais != null) ais.close();
			else if (is != null) is.close();
		}
		
		//borrar input file
		if (!input.delete() || !result.renameTo(new File(zipFileName))) throw new IOException("El fichero '" + input.getCanonicalPath() + "' y/o el fichero temporal '" + result.getCanonicalPath() + "' no pueden ser tratados.");
		
	}
}
