package com.solmevo.r01f.servlet.upload;

import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Lee un cuerpo multipart/form-data (RFC 7578) parte a parte directamente de la peticion.
 * Una peticion que no es multipart/form-data no tiene partes.
 */
public class MultipartParser {

	private LimitedServletInputStream _in;
	private byte[] _boundary;				// "--" + boundary
	private String _encoding;
	private byte[] _buf = new byte[8 * 1024];
	private int _pos;						// bytes de _buf[_pos.._end) pendientes de entregar
	private int _end;
	private int _held;						// \r o \r\n final retenido en _buf[_end.._end+_held): si sigue el delimitador no es contenido
	private boolean _lineStart = true;
	private boolean _partEnd = false;		// se ha llegado al delimitador de la parte en curso
	private boolean _finished = false;		// se ha llegado al delimitador final
	private PartInputStream _current;

	/**
	 * @param req la peticion
	 * @param maxSize tamaño maximo del cuerpo en bytes
	 * @throws IOException si el cuerpo supera el tamaño maximo o no se puede leer
	 */
	public MultipartParser(HttpServletRequest req,int maxSize) throws IOException {
		String type = req.getContentType();
		String boundary = _headerParam(type,"boundary");
		if (type == null || !type.toLowerCase().startsWith("multipart/form-data") || boundary == null) {
			_finished = _partEnd = true;
			return;
		}
		long length = req.getContentLengthLong();
		if (length > maxSize) throw new IOException("El tamaño de la peticion (" + length + " bytes) supera el maximo permitido (" + maxSize + " bytes)");
		_in = new LimitedServletInputStream(req.getInputStream(),length >= 0 ? (int)length : maxSize);
		_boundary = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		_encoding = req.getCharacterEncoding() != null ? req.getCharacterEncoding() : "UTF-8";
		_skipPart();		// preambulo hasta el primer delimitador
	}
	/**
	 * Devuelve la siguiente parte; lo que no se haya leido de la anterior se descarta
	 * @return la parte o null si no hay mas
	 * @throws IOException
	 */
	public Part readNextPart() throws IOException {
		_skipPart();
		if (_finished) return null;
		_partEnd = false;
		_lineStart = true;
		_pos = _end = _held = 0;

		String disposition = null;
		String contentType = null;
		for (String line = _readHeaderLine(); line.length() > 0; line = _readHeaderLine()) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) disposition = line;
			else if (lower.startsWith("content-type:")) contentType = line.substring(13).trim();
		}
		String name = _headerParam(disposition,"name");
		String fileName = _headerParam(disposition,"filename");
		_current = new PartInputStream();
		if (fileName != null) return new FilePart(name,fileName,contentType,_current);

		ByteArrayOutputStream value = new ByteArrayOutputStream();
		_current.transferTo(value);
		return new ParamPart(name,value.toString(_encoding));
	}

	private void _skipPart() throws IOException {
		while (!_partEnd) {
			_pos = _end;
			_fill();
		}
	}
	/**
	 * Lee la siguiente linea (o trozo de linea) del contenido de la parte en curso
	 * @return false si se ha llegado al delimitador
	 */
	private boolean _fill() throws IOException {
		System.arraycopy(_buf,_end,_buf,0,_held);
		int n = _in.readLine(_buf,_held,_buf.length - _held);
		if (n < 0) throw new IOException("El cuerpo multipart esta incompleto o supera el tamaño maximo");
		if (_lineStart && _isBoundary(_held,n)) {
			_partEnd = true;
			_finished = n >= _boundary.length + 2 && _buf[_held + _boundary.length] == '-' && _buf[_held + _boundary.length + 1] == '-';
			_pos = _end = _held = 0;
			return false;
		}
		int total = _held + n;
		_lineStart = _buf[total - 1] == '\n';
		if (_lineStart && total >= 2 && _buf[total - 2] == '\r') _held = 2;
		else if (_buf[total - 1] == '\r') _held = 1;
		else _held = 0;
		_pos = 0;
		_end = total - _held;
		return true;
	}
	private boolean _isBoundary(int off,int n) {
		if (n < _boundary.length || !Arrays.equals(_buf,off,off + _boundary.length,_boundary,0,_boundary.length)) return false;
		String rest = new String(_buf,off + _boundary.length,n - _boundary.length,StandardCharsets.ISO_8859_1).trim();
		return rest.length() == 0 || rest.startsWith("--");
	}
	private String _readHeaderLine() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int n;
		do {
			n = _in.readLine(_buf,0,_buf.length);
			if (n < 0) throw new IOException("El cuerpo multipart esta incompleto o supera el tamaño maximo");
			line.write(_buf,0,n);
		} while (_buf[n - 1] != '\n');
		return line.toString(_encoding).trim();
	}
	/**
	 * Valor de un parametro de una cabecera, p.e. name en: form-data; name="campo"; filename="a.txt"
	 */
	private static String _headerParam(String header,String key) {
		if (header == null) return null;
		int i = header.indexOf(';');
		while (i >= 0) {
			int eq = header.indexOf('=',i);
			if (eq < 0) return null;
			String currKey = header.substring(i + 1,eq).trim();
			int start = eq + 1;
			while (start < header.length() && header.charAt(start) == ' ') start++;
			String value;
			if (start < header.length() && header.charAt(start) == '"') {
				int close = header.indexOf('"',start + 1);
				if (close < 0) close = header.length();
				value = header.substring(start + 1,close);
				i = header.indexOf(';',close);
			} else {
				i = header.indexOf(';',start);
				value = header.substring(start,i < 0 ? header.length() : i).trim();
			}
			if (currKey.equalsIgnoreCase(key)) return value;
		}
		return null;
	}

	/**
	 * El contenido de la parte en curso; deja de dar datos cuando el parser pasa a la siguiente
	 */
	private class PartInputStream
	      extends InputStream {
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b,0,1) < 0 ? -1 : b[0] & 0xff;
		}
		public int read(byte[] b,int off,int len) throws IOException {
			if (_current != this) return -1;
			while (_pos >= _end) {
				if (_partEnd || !_fill()) return -1;
			}
			int n = Math.min(len,_end - _pos);
			System.arraycopy(_buf,_pos,b,off,n);
			_pos += n;
			return n;
		}
	}
}
