package com.solmevo.r01f.xml.marshalling;

import com.solmevo.r01f.file.ResourcesLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Paso de objetos a XML y de XML a objetos con un fichero de mapeo: el fichero se lee con ResourcesLoader
 * (classpath o disco segun r01ft resourcesLoader/resourceFilesLoader) la primera vez y su XOMarshaller se guarda.
 */
public class XOManager {
	/** XOMarshaller de cada fichero de mapeo */
	private static final Map<String,XOMarshaller> _marshallers = new HashMap<String,XOMarshaller>();

	/**
	 * Devuelve el XML de un objeto (sin la declaracion &lt;?xml ...?&gt;)
	 * @param mapFile fichero de mapeo
	 * @param obj el objeto
	 * @return el XML
	 * @throws XOMarshallerException si no se puede leer el mapeo o pasar el objeto a XML
	 */
	public static String getXML(final String mapFile,final Object obj) throws XOMarshallerException {
		return _getMarshaller(mapFile).getXML(obj);
	}
	/**
	 * Devuelve el objeto a partir de un XML
	 * @param mapFile fichero de mapeo
	 * @param xml el XML
	 * @return el objeto
	 * @throws XOMarshallerException si no se puede leer el mapeo o construir el objeto
	 */
	public static Object getObject(final String mapFile,final String xml) throws XOMarshallerException {
		return _getMarshaller(mapFile).getObject(xml);
	}
	/**
	 * Devuelve el objeto a partir de un XML (el stream no se cierra)
	 * @param mapFile fichero de mapeo
	 * @param xml el XML
	 * @return el objeto
	 * @throws XOMarshallerException si no se puede leer el mapeo o construir el objeto
	 */
	public static Object getObject(final String mapFile,final InputStream xml) throws XOMarshallerException {
		return _getMarshaller(mapFile).getObject(xml);
	}
	private static synchronized XOMarshaller _getMarshaller(final String mapFile) throws XOMarshallerException {
		XOMarshaller marshaller = _marshallers.get(mapFile);
		if (marshaller == null) {
			try (InputStream mapIs = ResourcesLoader.getResourceFileAsStream(mapFile)) {
				marshaller = new XOMarshaller(mapIs);
			} catch (IOException ioEx) {
				throw new XOMarshallerException("No se puede leer el fichero de mapeo xml <> objetos " + mapFile + ": " + ioEx);
			}
			_marshallers.put(mapFile,marshaller);
		}
		return marshaller;
	}
}
