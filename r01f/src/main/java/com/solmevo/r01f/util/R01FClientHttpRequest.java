package com.solmevo.r01f.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Envío POST multipart/form-data sobre una URLConnection: los valores InputStream van como ficheros
 * (nombre de fichero = nombre del parámetro), el resto como campos de texto (UTF-8).
 * El constructor no toca la conexión: las cabeceras se fijan al escribir el primer parámetro.
 */
public class R01FClientHttpRequest {

	private final URLConnection _connection;
	private final String _boundary = "----R01FBoundary" + Long.toHexString(System.nanoTime());
	private OutputStream _os = null;

	public R01FClientHttpRequest(URLConnection connection) {
		_connection = connection;
	}

	/**
	 * Añade un parámetro al cuerpo del envío
	 * @param name nombre del parámetro
	 * @param value un InputStream (se envía como fichero y se cierra) o un texto
	 */
	public void setParameter(String name, Object value) throws IOException {
		OutputStream os = _out();
		_write("--" + _boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"");
		if (value instanceof InputStream) {
			_write("; filename=\"" + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			try (InputStream is = (InputStream)value) {
				is.transferTo(os);
			}
		} else {
			_write("\r\n\r\n" + value);
		}
		_write("\r\n");
	}

	/**
	 * Cierra el cuerpo y envía la petición
	 * @return la respuesta del servidor
	 */
	public InputStream post() throws IOException {
		_out();
		_write("--" + _boundary + "--\r\n");
		_os.close();
		return _connection.getInputStream();
	}

	private OutputStream _out() throws IOException {
		if (_os == null) {
			_connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + _boundary);
			_connection.setDoOutput(true);
			_os = _connection.getOutputStream();
		}
		return _os;
	}

	private void _write(String str) throws IOException {
		_os.write(str.getBytes(StandardCharsets.UTF_8));
	}
}
