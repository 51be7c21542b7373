/*
 * Helpers around the JAXP DOM parser: serializing a DOM document or node to a string through
 * XMLSerializerHelper, testing whether a node holds text, and reformatting an XML string.
 * getTagFormatedXML parses the string into a namespace-aware DOM with comments dropped. It then
 * serializes the root element back with the requested encoding and strips the leading declaration
 * from the result. The main method runs that reformatting once on a sample payment request and
 * logs the output.
 */
package com.solmevo.r01f.xml.utils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utilidades y trucos para trabajar con el parser de XML
 */
public final class XMLUtils {

	/////////////////////////////////////////////////////////////////////////////////////////
	//	LOGGING
    /////////////////////////////////////////////////////////////////////////////////////////
	private static final Logger log = LoggerFactory.getLogger(XMLUtils.class);

	/////////////////////////////////////////////////////////////////////////////////////////
	//	WRITE
    /////////////////////////////////////////////////////////////////////////////////////////
		/**
		 * Serializa un documento DOM en formato String XML
		 * @param doc Documento a serializar
		 * @param outEncoding: Codificacion de la salida
		 * @return String con el nodo XML
		 */
		public static String write(Document doc,String outEncoding) {
			if (doc == null) return null;
			// Only the root element is passed on, so nodes outside it, such as comments or
			// processing instructions before the root, are not written.
			return write(doc.getDocumentElement(),
					 	 outEncoding);
		}
		/**
		 * Serializa un nodo DOM en formato String XML 
		 * @param beginNode Nodo a serializar
		 * @param outEncoding: Codificacion de la salida
		 * @return String con el nodo XML
		 */
		public static String write(Node beginNode,String outEncoding) {
			if (beginNode == null) return null;
			try {
				return XMLSerializerHelper.getOuterXML(beginNode,
													   outEncoding);
			} catch (TransformerException tEx) {
				// A serialization failure is not thrown: the returned string is an error message
				// in place of XML, so callers can tell it apart only by its text.
				return new StringBuilder("Error al pasar el nodo DOM a String XML: ").append(tEx.toString()).toString();
			}
		}
		/**
		 * Determina si un nodo es de tipo texto (texto o CDATA)
		 * @param n Nodo a comprobar
		 * @return	boolean indicando si el nodo es de texto
		 */
		 public static boolean isTextNode(final Node n) {
		    if (n == null) return false;
		    
		    // Only TEXT_NODE and CDATA_SECTION_NODE count; an element that contains text still
		    // returns false.
		    short nodeType = n.getNodeType();
		    if (nodeType == Node.CDATA_SECTION_NODE || nodeType == Node.TEXT_NODE) {
		        return true;
		    }
		    return false;
		 }
	     /**
	      * Normalizes an XML string through a parse and re-serialize round trip. Parse and
	      * parser-configuration failures come back as TransformerException, and a null input fails
	      * with NullPointerException when its declaration is stripped.
	      */
	     public static String getTagFormatedXML(String nonTagFormatedXML,String outEncoding) throws TransformerException {
	    	 Document doc = null;
	        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
	        dfactory.setIgnoringComments(true);
	        
	        // No resolver entidades ni DTDs externos (si el parser lo soporta)
	        try {
	        	// All three feature calls share one try, so a parser that rejects the first one
	        	// never receives the next two and parses with its defaults.
	        	dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        	dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        } catch (ParserConfigurationException pcEx) {
	        	// parser sin soporte para estas features: se continua con su configuracion por defecto
	        }
	        
	        // Normalizar quitando la declaracion del header si es que la hubiera
	        nonTagFormatedXML = nonTagFormatedXML.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
	        // This is set before newDocumentBuilder is called, so the builder it creates parses
	        // with namespaces and keeps prefixed names bound to their declarations.
	        dfactory.setNamespaceAware(true);
			try {
				// Any leading declaration, with optional whitespace before it, was removed above,
				// and a fixed one is prepended so the parser always sees exactly one. Because the
				// input is a character stream, the declared encoding does not change how the
				// characters are read.
				InputSource is = new InputSource(new StringReader(new StringBuilder("<?xml version='1.0' encoding='ISO-8859-1'?>")
																					.append(nonTagFormatedXML)
																					.toString()));
				doc = dfactory.newDocumentBuilder()
							  .parse(is);
			} catch (ParserConfigurationException pcEx) {
				throw new TransformerException(new StringBuilder("Error en la configuracin del parser XML: ")
																.append(pcEx.toString())
																.toString());
			} catch (SAXException saxEx) { 
				throw new TransformerException(new StringBuilder("Error en el parseo SAX: ").append(saxEx.toString())
																							 .toString());	
			} catch (IOException ioEx) { 
				throw new TransformerException(new StringBuilder("Error en el parseo SAX: ").append(ioEx.toString())
																							 .toString());	
			}			
			// The root element is serialized with outEncoding; main passes null here, and how a
			// null encoding is handled is decided inside XMLSerializerHelper.
			String salida = XMLSerializerHelper.getOuterXML(doc.getDocumentElement(),outEncoding);			
			
			// Normalizar quitando el header de xml
			String salidaOut = salida.substring("<?xml version='1.0' encoding='UTF-8'?>".length());
			// The previous step skipped 38 characters, the length of the UTF-8 declaration string,
			// and this step drops whatever still precedes the first '<'. So for output starting
			// with that declaration and a line break, the result starts at the root tag.
			salidaOut = salidaOut.substring(salidaOut.indexOf("<"));
			return salidaOut;
	     }
	     
	/////////////////////////////////////////////////////////////////////////////////////////
	//  MAIN
	/////////////////////////////////////////////////////////////////////////////////////////
	public static void main(final String[] args) {
		try {
			long t1 = System.currentTimeMillis();

			int testTimes = 1;
			for (int times=0; times < testTimes; times++) {
				String peticionPagoXML = "<peticionPago><expedienteAsociado></expedienteAsociado><entidadSIPCA></entidadSIPCA><imagenes><imagen id='1'><url><![CDATA[http://www.pagos.example/mipago/images/p72bilingueSmall.gif]]></url></imagen></imagenes><importe>1.11</importe><gastoGV>false</gastoGV><emisor><codigoPostal>010001</codigoPostal><nombreCastellano>Organismo Ejemplo - Juventud y Acci\u00f3n Comunitaria</nombreCastellano><nombreEuskera>Erakunde Adibidea - Juventud y Acci\u00f3n Comunitaria</nombreEuskera><calle>Calle</calle><municipio>Municipio</municipio><cif>04833001</cif><territorio>Territorio</territorio><codigo>04833001-501</codigo></emisor><descripcion><castellano>Juventud</castellano><euskera>Juventud</euskera></descripcion><presentacion><instance>1</instance><conformidad>true</conformidad><idioma>ES</idioma><entidadesFinancieras><entidadFinanciera def='false' id='2095'/><entidadFinanciera def='false' id='2101'/><entidadFinanciera def='false' id='2097'/></entidadesFinancieras><mediosPago><medioPago def='false' id='02'/></mediosPago></presentacion><exentoPago>false</exentoPago><conceptosPeticionPago><conceptoPeticionPago><ivaRepercutido>false</ivaRepercutido><castellano>Juventud</castellano><tipoIVA>0.0</tipoIVA><importe>1.11</importe><baseImponible>0.0</baseImponible><numeroLinea>1</numeroLinea><euskera>Juventud</euskera></conceptoPeticionPago></conceptosPeticionPago><identificacion>111111</identificacion><modoPago>0</modoPago><referencia>0000000000047</referencia><informarSIPCA>false</informarSIPCA><mensajes><mensaje><castellano>El pago de esta liquidaci\u00f3n se acredita mediante validaci\u00f3n mec\u00e1nica o justificante del ingreso de la Entidad Financiera colaboradora</castellano><euskera>Kitapen honen ordainketa balioztatze mekanikoaren bitartez egiaztatzen da, edota Finantza-erakunde laguntzaileak egindako diru sarreraren ziurtagiriaren bidez</euskera></mensaje></mensajes><aplicacion codigo='p72'><castellano>E_Pasarela de Pagos</castellano><euskera>Pasarela de Pagos</euskera><imagen id='1'><url><![CDATA[http://www.pagos.example/mipago/images/p72bilingueSmall.gif]]></url></imagen><responsable>Nombre Apellido</responsable></aplicacion><fechaLimitePago>11/11/2011</fechaLimitePago><protocolo><urlVuelta><![CDATA[http://www.pagos.example]]></urlVuelta><urlValidacion><![CDATA[http://www.pagos.example/p72/p72ppaServlet?module=if]]></urlValidacion><pagoID>048330015010000000000047111111111</pagoID><urlResultado><![CDATA[http://www.pagos.example/p72/p72ppaServlet?module=if]]></urlResultado></protocolo></peticionPago>";
				// Passing null as outEncoding exercises the serializer's handling of a missing
				// encoding, and any TransformerException is caught below and printed.
				log.debug(getTagFormatedXML(peticionPagoXML,null));
			}

			long t2 = System.currentTimeMillis();			
			// Elapsed seconds come from integer division, so a 999 ms run logs as 0sg - 999msg.
			log.debug("\r\n\r\nTime Elapsed: " + ((t2-t1)/1000) + "sg - " + (t2-t1) + "msg");
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	
}
