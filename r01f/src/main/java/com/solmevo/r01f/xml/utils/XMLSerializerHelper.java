package com.solmevo.r01f.xml.utils;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Serializa nodos DOM a texto XML indentado, con la declaración XML al principio.
 */
public class XMLSerializerHelper {
	/**
	 * Devuelve el XML del nodo (el propio nodo incluido) precedido de la declaración XML.
	 * @param node el nodo
	 * @param encoding la codificación declarada (UTF-8 si es null)
	 */
	public static String getOuterXML(final Node node,final String encoding) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING,encoding != null ? encoding : "UTF-8");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"no");
		transformer.setOutputProperty(OutputKeys.INDENT,"yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","2");
		StringWriter sw = new StringWriter();
		transformer.transform(new DOMSource(node),new StreamResult(sw));
		return sw.toString();
	}
}
