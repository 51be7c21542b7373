package com.solmevo.r01f.util.multimedia;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FLVHeader {

	private static final Logger log = LoggerFactory.getLogger(FLVHeader.class);
	
	private String duration;

	private double width;

	private double height;

	private double audioDataRate;

	private double videoDataRate;

	private double fileSize;

	private String createdDate;

	private String mimeType;

	private double frameRate;

	/**
	 * Returns true only when every field was read without an exception. A missing property does
	 * not count as a failure.
	 */
	public boolean parseHeader(InputStream is) {
		boolean inputIsSWF = false;
		inputIsSWF = doParseHeader(is);
		return inputIsSWF;
	}

	/**
	 * Parsea la cabecera del fichero para obtener los datos que hay en la misma.
	 * @param fis Inputstream con el stream del fichero
	 * @return boolean para indicar si todo ha transcurrido correctamente
	 */
	private boolean doParseHeader(InputStream fis) {
		boolean success = false;

		try {

			// The first 1024 bytes are searched (read fully, whatever each read gives), so a
			// metadata block longer than that has its later properties not found.
			byte[] temp = new byte[1024];
			fis.readNBytes(temp,0,temp.length);
			// An absent property gives -1 for numbers and null for strings. Callers must tell
			// these apart from real values.
			double durationTemp = getDouble(temp, "duration");

			DecimalFormat f = new DecimalFormat("00");
			// The cast applies before the division, so seconds are truncated. For example, 125.7
			// gives "02:05" and 3725 gives "62:05". A missing duration (-1) gives "00:-01".
			setDuration(f.format((int) durationTemp / 60) + ":" + f.format((int) durationTemp % 60));
			setWidth(getDouble(temp, "width"));
			setHeight(getDouble(temp, "height"));
			setAudioDataRate(getDouble(temp, "audiodatarate"));
			setVideoDataRate(getDouble(temp, "videodatarate"));
			setFileSize(getDouble(temp, "filesize"));
			setCreatedDate(getString(temp, "creationdate"));
			setMimeType(getString(temp, "mimetype"));
			setFrameRate(getDouble(temp, "framerate"));
			success = true;
		} catch (IOException ex) {
			log.error("Error al leer el InputStream del fichero *.flv " + ex.getMessage());
		} catch (Exception ex) {
			log.error("Error al extraer los datos de la cabecera del fichero *.flv " + ex.getMessage());
		}
		return success;
	}

	/**
	 * Obtiene las propiedades de tipo double. En el fichero flv, algunos datos se encuentran repetidos dentro de un campo y puede resultar confuso sacar la información leyendo solo parte, por lo
	 * que se pasa byte a byte los valores y luego se parsea con el nombre del atributo
	 * @param bytes byte[] con todos los datos
	 * @param property nombre del atributo a sacar, ejemplo "duration", "filesize", "lasttimestamp"
	 * @return valor double del atributo
	 */
	private double getDouble(byte[] bytes, String property) {
		// The char index from indexOf is used as a byte index. That holds because ISO-8859-1
		// decodes each byte into one char.
		String metaData = new String(bytes, StandardCharsets.ISO_8859_1);
		// Only the first occurrence of the name is used.
		int offset = metaData.indexOf(property);
		if (offset != -1) {
			// Skips one byte after the name, then reads 8 bytes as a big-endian double, which is
			// ByteBuffer's default order.
			return ByteBuffer.wrap(getBytes(bytes, offset + property.length() + 1, 8)).getDouble();
		} else {
			return -1D;
		}
	}

	/**
	 * Obtiene las propiedades de tipo string. En el fichero flv, algunos datos se encuentran repetidos dentro de un campo y puede resultar confuso sacar la información leyendo solo parte, por
	 * lo que se pasa byte a byte los valores y luego se parsea con el nombre del atributo
	 * @param bytes byte[] con todos los datos
	 * @param property nombre del atributo a sacar, ejemplo "creationdate", "mimetype"
	 * @return valor string del atributo
	 */
	private String getString(byte[] bytes, String property) {
		String metaData = new String(bytes, StandardCharsets.ISO_8859_1);
		int offset = metaData.indexOf(property);
		if (offset != -1) {
			// Skips three bytes after the name and always takes 24 bytes. A shorter value keeps
			// whatever bytes follow it.
			return new String(getBytes(bytes, offset + property.length() + 3, 24));
		} else {
			return null;
		}
	}

	/**
	 * Devuelve el array de bytes correspondiente a los dígitos que hay en el inputstream
	 * @param bytes array de inputstream
	 * @param offset posición en el array de inputstream donde empezar a leer
	 * @param length longitud de dígitos que hay que introducir en el array de bytes.
	 * @return Array de bytes con los dígitos
	 */
	private byte[] getBytes(byte[] bytes, int offset, int length) {
		byte[] requiredBytes = new byte[length];
		// Does no bounds check. Callers must ensure that offset + length does not exceed the array
		// length.
		for (int i = offset, j = 0; j < requiredBytes.length; i++, j++) {
			requiredBytes[j] = bytes[i];
		}
		return requiredBytes;
	}

	/**
	 * Asigna la fecha de creación
	 * @param newCreatedDate nueva fecha de creación
	 */
	public void setCreatedDate(String newCreatedDate) {
		createdDate = newCreatedDate;
	}

	/**
	 * Obtiene la fecha de creación
	 * @return fecha de creación
	 */
	public String getCreatedDate() {
		return createdDate;
	}

	/**
	 * Asigna el tipo mime
	 * @param newMimeType nuevo tipo mime
	 */
	public void setMimeType(String newMimeType) {
		mimeType = newMimeType;
	}

	/**
	 * Obtiene el tipo mime
	 * @return tipo mime
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Asigna el ancho
	 * @param newWidth nuevo ancho
	 */
	public void setWidth(double newWidth) {
		width = newWidth;
	}

	/**
	 * Obtiene el ancho
	 * @return ancho
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * Asigna el alto
	 * @param newHeight nuevo alto
	 */
	public void setHeight(double newHeight) {
		height = newHeight;
	}

	/**
	 * Obtiene el alto
	 * @return alto
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * Asigna la velocidad de datos de audio
	 * @param newAudioDataRate nueva velocidad de datos de audio
	 */
	public void setAudioDataRate(double newAudioDataRate) {
		audioDataRate = newAudioDataRate;
	}

	/**
	 * Obtiene la velocidad de datos de audio
	 * @return velocidad de datos de audio
	 */
	public double getAudioDataRate() {
		return audioDataRate;
	}

	/**
	 * Asigna la velocidad de datos de video
	 * @param newVideoDataRate nueva velocidad de datos de video
	 */
	public void setVideoDataRate(double newVideoDataRate) {
		videoDataRate = newVideoDataRate;
	}

	/**
	 * Obtiene la velocidad de datos de video
	 * @return velocidad de datos de video
	 */
	public double getVideoDataRate() {
		return videoDataRate;
	}

	/**
	 * Asigna el tamaño de fichero
	 * @param newFileSize nuevo tamaño de fichero
	 */
	public void setFileSize(double newFileSize) {
		fileSize = newFileSize;
	}

	/**
	 * Obtiene el tamaño de fichero
	 * @return tamaño de fichero.
	 */
	public double getFileSize() {
		return fileSize;
	}

	/**
	 * Asigna el rate de frames de video.
	 * @param newFrameRate nuevo frame rate
	 */
	public void setFrameRate(double newFrameRate) {
		frameRate = newFrameRate;
	}

	/**
	 * Obtiene el rate de frames de video
	 * @return frame rate
	 */
	public double getFrameRate() {
		return frameRate;
	}

	/**
	 * Asigna la duración del video
	 * @param newDuration duración
	 */
	public void setDuration(String newDuration) {
		duration = newDuration;
	}

	/**
	 * Obtiene la duración del vídeo
	 * @return duración del vídeo
	 */
	public String getDuration() {
		return duration;
	}

}
