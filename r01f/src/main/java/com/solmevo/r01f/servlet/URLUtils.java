package com.solmevo.r01f.servlet;

/**
 * Utilidades sobre las rutas que recibe {@link RequestUtils}: /contexto/ruta/pagina.jsp
 */
public class URLUtils {
	/**
	 * @param path una ruta o url
	 * @return la ruta sin espacios alrededor y con / en lugar de \
	 */
	public static String normalize(final String path) {
		return path.trim().replace('\\','/');
	}
	/**
	 * @param path una ruta normalizada, p.e. /xxx/yyy.jsp
	 * @return el contexto (el primer segmento), p.e. /xxx; / si la ruta tiene un solo segmento
	 */
	public static String getContextPath(final String path) {
		int pos = path.indexOf('/',1);
		return pos > 0 ? path.substring(0,pos) : "/";
	}
	/**
	 * @param path una ruta normalizada, p.e. /xxx/yyy/zzz.jsp
	 * @return la ruta dentro del contexto, p.e. /yyy/zzz.jsp
	 */
	public static String getPathWithoutContext(final String path) {
		int pos = path.indexOf('/',1);
		return pos > 0 ? path.substring(pos) : path;
	}
	/**
	 * @param path una ruta normalizada, p.e. /xxx/yyy/zzz.jsp
	 * @return la ruta dentro del contexto sin la / inicial, p.e. yyy/zzz.jsp
	 */
	public static String getFileName(final String path) {
		return getPathWithoutContext(path).substring(1);
	}
}
