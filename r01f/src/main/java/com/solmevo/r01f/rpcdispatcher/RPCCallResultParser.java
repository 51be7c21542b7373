/*
 * Parses the XML result of an RPC call inside the constructor, streaming SAX events into the
 * public fields: the dataType element's code attribute and text, and the contents of returnValue.
 * Inside returnValue, nested elements, attributes, text and CDATA sections are rebuilt as markup
 * text in resultValue, so a value sent as XML comes out as one string. Because parsing finishes in
 * the constructor, getRPCCallResult and composeDebugInfo read fields that are already filled.
 */
package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>Parsea el XML con el resultado de una llamada RPC
 */
public class RPCCallResultParser
    extends DefaultHandler
	implements LexicalHandler {
	/**
	 * Stays -1 unless a dataType element is seen; its code attribute goes through
	 * Integer.parseInt, so a non-numeric code throws NumberFormatException.
	 */
	public int resultTypeCode = -1;
	public String resultType = null;
	public StringBuffer resultValue = null;
	/**
	 * Constructor recibe el Inputstream con el XML
	 * @param newIs
	 * @throws SAXException
	 */
	public RPCCallResultParser(InputStream newIs)
	throws SAXException {
		
		try {
			// Parseo el XML
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// No se resuelven entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			// With DOCTYPE declarations refused, the document cannot declare entities of its own.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			// Establezco los manejadores de evento para la carga del XML DOM
			xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler",this);			
			saxParser.parse(newIs,this);
		} catch (ParserConfigurationException pcEx) {
			throw new SAXException ("Error en la configuración del parser: " + pcEx.getMessage());
		} catch (IOException ioEx) {
			throw new SAXException("Error de IO " + ioEx.getMessage()); 
		}

	}
	
	/**
	 * Recoge los resultados
	 * @return Un objeto RPCCallResult
	 */
	public RPCCallResult getRPCCallResult() {
		RPCCallResult outResult = new RPCCallResult();
		outResult.setResutlType(this.resultTypeCode);
		// resultValue is only created when a returnValue element opens.
		outResult.setResult(this.resultValue.toString());
		return outResult;
	}
	
	public String composeDebugInfo() {
	    StringBuffer sb = new StringBuffer(100);
		sb.append("<");
		sb.append("rpcCallResult");
		sb.append(">\r\n\t<");
		sb.append("dataType");		
		sb.append(" ");
		sb.append("code");
		sb.append("='");
		sb.append(resultTypeCode);
		sb.append("'>");	
		sb.append(resultType);
		sb.append("</");
		sb.append("dataType");		
		sb.append(">\r\n\t<");
		sb.append("returnValue");
		sb.append(">");
		sb.append(resultValue);
		sb.append("\r\n\t</");
		sb.append("returnValue");
		sb.append(">\r\n</");
		sb.append("rpcCallResult");
		sb.append(">\r\n");

		return sb.toString();		
	}
	
	private Stack tagStack = new Stack();
	private boolean loadingResult = false;
	/** Elements open inside returnValue */
	private int nestedDepth = 0;
	private boolean inCDATA = false;

	public void startDocument () {}
	public void endDocument () {}

	public void startElement(String namespaceURI,
							 String lName, // local name
							 String qName, // qualified name
							 Attributes attrs) {
        String eName = lName; // element name
        
		if ("".equals(eName)) {
			eName = qName; // not namespaceAware
		}
		
		// Elements inside returnValue are not pushed on tagStack, so characters still sees
		// returnValue as the current tag; for example <a b="x&amp;y"> is appended as <a
		// b='x&amp;y'>.
		if (loadingResult) {
			nestedDepth++;
			resultValue.append('<');
			resultValue.append(eName);
			if ((attrs != null) && (attrs.getLength() > 0)) {			
				for (int i = 0; i < attrs.getLength();i++) {
					resultValue.append(" ");
					resultValue.append(attrs.getQName(i));
					resultValue.append("='");
					resultValue.append(StringUtils.encodeXMLEntities(attrs.getValue(i)));
					resultValue.append("'");	
				}
			}			
			resultValue.append('>');
		} else {
		    tagStack.push(eName);
			if (eName.equals("dataType") && (attrs != null)) {
				String resultTypeStr = attrs.getValue("code");
				// For example code='3' sets resultTypeCode to 3.
				resultTypeCode = Integer.parseInt(resultTypeStr);
				
			} else if (eName.equals("returnValue")) {
			    this.loadingResult = true;
			    resultValue = new StringBuffer();
			}
		}
	} //startElement
	

	public void characters(char buf[], int offset, int len){
		String s = new String(buf, offset, len);
		// Text is routed by the topmost tracked tag, so text sitting directly under other elements
		// goes nowhere.
		String currentTag = (String) tagStack.peek();
		if (currentTag.equals("dataType")) {
		    // The parser may split dataType text into several chunks, which are concatenated here.
		    if (resultType == null) {
				resultType = new String(s);
			} else {
				resultType += s;
			}
		} else if (currentTag.equals("returnValue")) {
		    // Text inside markup of the value (an object as XML) stays escaped
		    resultValue.append(nestedDepth > 0 && !inCDATA ? StringUtils.encodeXMLEntities(s) : s);
		}


	} // characters

	public void endElement(String namespaceURI,String sName,String qName){
	    String eName = sName; // element name
	    
		if ("".equals(eName)) {
			eName = qName; // not namespaceAware
		}
		// Only dataType and returnValue were pushed, so only they are popped; a closing tag
		// outside returnValue with any other name changes nothing.
		if (eName.equals("dataType")) {
			 tagStack.pop();
		} else if (eName.equals("returnValue")) {
		    this.loadingResult = false;
		    tagStack.pop();
		} else if (loadingResult) {
			// Once nestedDepth is back to zero, text at the top level of the value is appended
			// unescaped again.
			nestedDepth--;
			resultValue.append("</");
			resultValue.append(eName);
			resultValue.append('>');
		}
	}

	//===========================================================
	// LexicalHandler interface
	//===========================================================

	public void startCDATA () {
		if (loadingResult) {
			resultValue.append("<![CDATA[");
		}
		// While inside a CDATA section, characters appends text as received, since the markers
		// re-wrap it.
		inCDATA = true;
	}
	public void endCDATA () {
		inCDATA = false;
	    if (loadingResult) {
			resultValue.append("]]>");
		}
	}
	public void comment (char values[], int start, int length) {		  
	}
	public void startEntity (String name) {		  
	}
	public void endEntity (String name) {		  
	}
	public void endDTD () {		  
	}
	public void startDTD (String name, String publicId, String systemId) {		  
	}

}
