/*
 * Builds an RPCDispatcherConfig from XML, with this object acting as its own SAX handler. The load
 * methods hand a stream to a SAX parser, and the parser calls back startDocument, startElement,
 * characters and endElement in document order. Module elements become RPCModule objects held on a
 * stack until their end tag files them into the modules map by name. The config, the two stacks
 * and the text buffer are shared across these callbacks, so one loader should run one parse at a
 * time.
 */
package com.solmevo.r01f.rpcdispatcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RPCDispatcherConfigLoader  extends DefaultHandler {
	RPCDispatcherConfig config;
	
	/**
	 * Returns the config that startDocument created during this parse.
	 */
	public RPCDispatcherConfig load(final InputStream is) throws SAXException {
		_loadFromXML(is);
		return config;
	}
	
	public RPCDispatcherConfig load(final String inXMLStr) throws SAXException {
		// The string is turned into UTF-8 bytes before parsing.
		_loadFromXML(new ByteArrayInputStream(inXMLStr.getBytes(Charset.forName("UTF-8"))));
		return config;
	}

	private void _loadFromXML(final InputStream is) throws SAXException {
		try {
			// [1] - Crear el parser (sin resolver entidades externas)
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External general and parameter entities are switched off on the factory before the
			// parser is built.
			factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			SAXParser saxParser = factory.newSAXParser();

			// [2] - Realizar el parse del documento
            saxParser.parse(is,this);
		}// Tratar los errores
		catch (ParserConfigurationException pcEx) {
			// Parser configuration and IO failures are rethrown as SAXException, so callers handle
			// a single exception type.
			throw new SAXException(new StringBuffer("RPCDispatcherConfig:loadFromXML(): Error en la configuración del parser: ")
										.append(pcEx.getMessage())
										.toString());
		}
		catch (IOException ioEx) {
			throw new SAXException(new StringBuffer("RPCDispatcherConfig:loadFromXML(): Error de IO ")
										.append(ioEx.getMessage())
										.toString());
		}
	} 

	/**
	 * Holds the names of open elements, and its top is the innermost one; modulesStack holds
	 * modules still being read.
	 */
	private Stack tagStack = new Stack();
	private Stack modulesStack = new Stack();
	private StringBuffer textBuf = new StringBuffer();

	/**
	 * Recibe la notificación del inicio del documento XML
	 **/
	public void startDocument() {
		// Each parse starts from a new config, so reusing the loader replaces the previous result.
		config  = new RPCDispatcherConfig();
    }

	/**
	 * Recibe la notificación del fin del documento XML
	 **/
    public void endDocument() {
    }


	/**
	 * Recibe la notificación del inicio de un Elemento (estructura inicial)
	 **/
    public void startElement(String namespaceURI,String lName,String qName,Attributes attrs) {
		// get the element name and attributes
		String eName = lName;
		// A parser that is not namespace-aware reports an empty local name, so the qualified name
		// is used instead.
		if ("".equals(eName)) eName = qName; 

		tagStack.push(eName);
		textBuf.setLength(0);
		// Set the module
		if (eName.equalsIgnoreCase("modules")) {
			config.modules = new HashMap();
			// The optional default attribute of modules sets defaultExecutor.
			if (attrs!=null && attrs.getValue("default")!=null) {
				config.defaultExecutor = attrs.getValue("default");
			}
		} else if (eName.equalsIgnoreCase("module")) {
			RPCModule mod = new RPCModule();
			modulesStack.push(mod);
		}

    } 


  	/**
	   * Recibe la notificación del texto de los Elementos 
	   * */
	public void characters(char buf [], int offset, int len ) {
		// Text can arrive over several calls, so the field gets everything gathered since the last
		// start tag: "tr" then "ue" yields "true".
		textBuf.append(buf, offset, len);
		String s = textBuf.toString();
		String currentTag = (String)tagStack.peek();

		if (currentTag.equalsIgnoreCase("name")) {
			RPCModule currentRPCModule = (RPCModule)modulesStack.peek();
			currentRPCModule.name = s;
		}
		else if (currentTag.equalsIgnoreCase("executor")) {
			RPCModule currentRPCModule = (RPCModule)modulesStack.peek();
			currentRPCModule.executor = s;
		}
		else if (currentTag.equalsIgnoreCase("errorPage")) {
			RPCModule currentRPCModule = (RPCModule)modulesStack.peek();
			currentRPCModule.errorPage = s;
		}
		else if (currentTag.equalsIgnoreCase("url")) {
			config.url = s;
		}
		else if (currentTag.equalsIgnoreCase("usesToken")) {
			// Any text other than a case-insensitive "true" sets the flag to false.
			if (s.equalsIgnoreCase("true")) 
				config.usesToken = true;
			else 
				config.usesToken = false;
		}
		else if (currentTag.equalsIgnoreCase("checkSession")) {
			if (s.equalsIgnoreCase("true")) 
				config.checkSession = true;
			else 		
				config.checkSession = false;
		}
		else if (currentTag.equalsIgnoreCase("noSessionPage")) {
			config.noSessionPage = s;
		}
		else if (currentTag.equalsIgnoreCase("reloadPassword")) {
			config.reloadPassword = s;
		}
	}



	/**
	 * Recibe la notificación del final de un Elemento
	 **/
  	public void endElement(String namespaceURI,String sName,String qName) {
		// Get the element name
		String eName = sName;
		if ("".equals(eName)) eName = qName;

		tagStack.pop();
		if (eName.equalsIgnoreCase("module")) {
			RPCModule mod = (RPCModule)modulesStack.pop();
			// A later module with the same name replaces the earlier one, and a module with no
			// name element is stored under a null key.
			config.modules.put(mod.name,mod);
		}
	}

}
