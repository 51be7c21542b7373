package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.util.DateUtils;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xmlbuilder.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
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
 * Define una llamada RPC
 */
public class RPCCall
	implements Serializable {
/////////////////////////////////////////////////////////////////////////////////////////
//  ATRIBUTOS
/////////////////////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = 3896720502737796845L;
	
	/**
	 * Nombre del modulo a llamar 
	 */
	String _module = null;
	
	/**
	 * Lista de funciones a llamar 
	 */
	List _functionsToCall = null;
/////////////////////////////////////////////////////////////////////////////////////////
//  MÉTODOS
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor por defecto 
	 */
	public RPCCall () {
		
	}
	
	/**
	 * Constructor
	 * @param inModuleName	nombre del modulo
	 */
	public RPCCall (String inModuleName) {
		_module = inModuleName;
	}
	
	/**
	 * Constructor
	 * @param inModuleName	nombre del modulo
	 * @param inThreadName	nombre del thread (no se utiliza)
	 */
	public RPCCall (String inModuleName,String inThreadName) {
		// The thread name is not stored; this constructor only keeps the module.
		_module = inModuleName;
	}
	
	/**
	 * Añade una funcion a llamar
	 * @param newFunction Función a llamar
	 * @return true si se ha añadido o false si no
	 */
	public boolean addFunction(RPCFunction newFunction) {
		// The list is created on the first add, so until then getFunction and getFunctions return
		// null rather than an empty result.
		if (_functionsToCall == null) {
			_functionsToCall = new ArrayList();	
		}
		return _functionsToCall.add(newFunction);
	}
	
	/**
	 * Devuelve una funcion a llamar
	 * @param inIndex	Indice de la función 
	 * @return la función o null si no hay funciones
	 */
	public RPCFunction getFunction(int inIndex) {
		if (_functionsToCall == null) return null;
		// Null is returned only when no function was ever added; otherwise an index outside
		// 0..size-1 throws IndexOutOfBoundsException from the list.
		return (RPCFunction) _functionsToCall.get(inIndex);
	}
	
	/**
	 * 
	 * @return Devuelve una collection de RPCFuntion
	 *         (funciones a llamar) 
	 */
	public Collection getFunctions() {
		if (_functionsToCall == null) return null;
		// Returns the internal list itself, so changes made through it change this call.
		return _functionsToCall;
	}
	
	/**
	 * Establece el modulo al que está destinada la llamada RPC
	 * @param newModule Nombre de modulo
	 */
	public void setModule(String newModule) {
		_module = newModule;
	}
	
	/**
	 * 
	 * @return Nombre del modulo 
	 */
	public String getModule() {
		// Never returns null: an unset module reads as the empty string here, while getJavaScript,
		// toXML and toURLEncodedString read _module directly.
		return (_module == null ? "" : _module);
	}
	
	/**
	 * Carga desde un Stream de XML (por ejemplo la ejecución de un servlet)
	 * @param is
	 * @exception SAXException
	 */
	public void loadFromXML(InputStream is)
	throws SAXException {
		// Parsing fills this object in place. The module is replaced only when the rpcCall tag has
		// a module attribute, and parsed functions are appended after any already added.
		try {
			// Parseo el XML
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// No se resuelven entidades externas
			factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
			// Both entity features must be set before newSAXParser, because the parser is
			// configured from the factory when it is created.
			SAXParser saxParser = factory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			RPCCallXMLLoader xmlLoader = new RPCCallXMLLoader();
			// Establezco los manejadores de evento cara la carga del XML DOM
			xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler",xmlLoader);
			saxParser.parse(is,xmlLoader);
		} catch (ParserConfigurationException pcEx) {
			throw new SAXException("RPCRegistry:loadFromXML(): Error en la configuración del parser: " + pcEx.getMessage());
		} catch (IOException ioEx) {
			throw new SAXException("RPCRegistry:loadFromXML(): Error de IO " + ioEx.getMessage()); 
		}
	}

	
	
/////////////////////////////////////////////////////////////////////////////////////
//  PRIVADAS
/////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Clase privada para manejar el parseo del XML
	 */
	private class RPCCallXMLLoader
		extends DefaultHandler
		implements LexicalHandler {
		
		/**
		 * Writes straight into the enclosing call's _module and _functionsToCall. The stack holds
		 * open element names, except tags inside an XML parameter, which are never pushed.
		 */
		private Stack _tagStack = new Stack();
		private RPCFunction _currFunction;
		private RPCParameter _currParam;
		private StringBuffer _chars;
		/**
		 * True from the start tag of a param with type code 15 until the next closing param tag;
		 * while set, nested markup is copied into _chars as text.
		 */
		private boolean _loadingXMLParam = false;
		private boolean _inCDATA = false;

		/**
		 * Constructor por defecto 
		 */
		public RPCCallXMLLoader()
		{
		    
		}
		
		//===========================================================
		// SAX DocumentHandler methods
		//===========================================================

		public void startDocument() {
			// en este caso no se hace nada con la cabecera
		}

		public void startElement(String namespaceURI,String lName, // local name
								 String qName, // qualified name
								 Attributes attrs)	// Atributos
		throws SAXException {
            String eName = lName; // element name
            
			if ("".equals(eName)) {
				eName = qName; // not namespaceAware
			}
			
			
			if (_loadingXMLParam) {
				// Así no se interpretan como XML válidos los tags del XML param
				// y solamente se cargan en el String el texto exactamente igual
				// al original
			    if (_chars == null) {
					_chars = new StringBuffer();
				}
				// Nested start tags are rebuilt as text with single-quoted attribute values, escaped
				// again, e.g. <a b="1&amp;2"> becomes <a b='1&amp;2'>.
				_chars.append('<');
				_chars.append(eName);
				for (int i = 0; i < attrs.getLength();i++) {
				    _chars.append(' ');
					_chars.append(attrs.getQName(i));
					_chars.append("='");
					_chars.append(StringUtils.encodeXMLEntities(attrs.getValue(i)));
					_chars.append("'");
				}
				_chars.append('>');
			} else {
			    // Tag names are compared case-insensitively, so rpcCall and RPCCALL are treated
			    // alike.
			    _tagStack.push(eName);
				if (eName.equalsIgnoreCase("rpcCall")) {
					if ((attrs != null) && (attrs.getValue("module") != null)) {
						_module = attrs.getValue("module");
					}
				} else if (eName.equalsIgnoreCase("function")) {
					if (_functionsToCall == null) {
						_functionsToCall = new ArrayList();	
					}
					_currFunction = new RPCFunction();
					if ((attrs != null) && (attrs.getValue("name") != null)) {
						_currFunction.setName(attrs.getValue("name"));
					}
				} else if (eName.equalsIgnoreCase("param")) {
					_currParam = new RPCParameter();
					_chars = null;
					if ((attrs != null)) {
						_currParam.setName(attrs.getValue("name"));
						_currParam.setDataType(attrs.getValue("type"));
						// The type read back must equal an entry of RPCConstants.DATATYPES
						// exactly; any other value aborts the whole parse with SAXException.
						boolean validDataType = false;
						for (int i=0; i < RPCConstants.DATATYPES.length;i++) {
							if (RPCConstants.DATATYPES[i].equals(_currParam.getDataType())) {
								validDataType = true;
							}
						}
						if (validDataType == false) {
							throw new SAXException ("RPCCall:loadFromXML(): El tipo de argumento " + 
							 _currParam.getDataType() +" no esta soportado en una llamada RPC, " +
							 "solamente son validos los argumentos String, Double, Float, " +
							 "Integer, Long, Boolean, Date y XML");
						}
						// Si el tipo de argumento es XML (codigo 15)..
						if (_currParam.getDataTypeCode() == 15) {
							// ..activo el flag para no parsear los tags de dicho
							// argumento: endElement 
							_loadingXMLParam = true;
						}
					}
				}
			}
		} //startElement
		

		public void characters(char buf[], int offset, int len) {
		   String s = new String(buf, offset, len);
		   // The value of an XML parameter is markup: its text is escaped again
		   if (_loadingXMLParam && !_inCDATA) s = StringUtils.encodeXMLEntities(s);
			if (_chars == null) {
				_chars = new StringBuffer();
			}
			_chars.append(s);
		   
		} // characters

		public void endElement(String namespaceURI,
							   String sName, // simple name
							   String qName  // qualified name
							   )
		throws SAXException {
		    
		    String eName = sName; // element name
		    
			if ("".equals(eName)) {
				eName = qName; // not namespaceAware
			}
			
			try {
				// The XML value ends at the first closing tag named param, in any letter case.
				if (_loadingXMLParam && (eName.equalsIgnoreCase("param"))) {							
					_loadingXMLParam = false;
					_currParam.setValue(_chars.toString());	
					_chars = null;
				} else if (_loadingXMLParam) {					
					if (_chars == null) {
						_chars = new StringBuffer();
					}
					_chars.append("</");
					_chars.append(eName);
					_chars.append('>');
					// Los tags del XML param no se apilaron
					return;
				} else if (_chars != null) {
				    // Buffered text is applied only when the innermost open tag is param; text
				    // collected under rpcCall or function is discarded.
				    String currentTag = (String) _tagStack.peek();
					String s = _chars.toString();
					if (currentTag.equalsIgnoreCase("param")) {
						_currParam.setValue(s);
					}
					_chars = null;
				}
			} catch (RPCException xrEx) {
				throw new SAXException("RPCCall:endElement(): Error al establecer el valor del parametro " + xrEx.toString());
			}
			// Only pushed tags reach this pop; closing tags nested inside an XML value returned
			// above.
			_tagStack.pop();
			if (eName.equalsIgnoreCase("param")) {
				// A parameter joins its function, and a function joins the list, only when its end
				// tag is reached.
				_currFunction.putParameter(_currParam);
			} else if (eName.equalsIgnoreCase("function")) {
				_functionsToCall.add(_currFunction);
			}
		}
		
		
		public void endDocument() {
		}


		//===========================================================
		// LexicalHandler interface
		//===========================================================

		public void startCDATA () {
			if (_loadingXMLParam) {
				// Delimiters are re-emitted only inside an XML parameter, so its stored value
				// keeps its CDATA sections; elsewhere only the section's text is kept.
				if (_chars == null) {
					_chars = new StringBuffer();
				}
				_chars.append("<![CDATA[");
			}
			_inCDATA = true;
		}
		public void endCDATA () {
			_inCDATA = false;
		    if (_loadingXMLParam) {
				_chars.append("]]>");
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

	} // RPCCallXMLLoader
/////////////////////////////////////////////////////////////////////////////////////
//  Utilidades
/////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Obtiene JavaScript que registra la invocación a esta función en el cliente
	 * @return StringBuffer con el JavaScript    
	 */
	public StringBuffer getJavaScript() {
		// The variable is named rpcCall plus the module with its first letter capitalised, e.g.
		// module "users" gives "var rpcCallUsers = new RPC('users');".
		StringBuffer sb = new StringBuffer(38);
		sb.append("var ");
		sb.append("rpcCall");
		sb.append(StringUtils.capitalizeFirstLetter(_module));
		sb.append(" = new RPC(");
		if (_module != null) {
			sb.append("'");
			sb.append(_module);
			sb.append("'");
		} else {
			sb.append("null");
		}
		sb.append(");\r\n");
		if (_functionsToCall != null) {
		    Iterator it = _functionsToCall.iterator();
		    RPCFunction currFunc = null;
			while (it.hasNext()) {
			    currFunc = (RPCFunction) it.next();
				// Each function's own script comes before the addFunction call, which names it as
				// f plus the capitalised function name, e.g. fGetUser.
				sb.append(currFunc.getJavaScript());
				sb.append("rpcCall");
				sb.append(StringUtils.capitalizeFirstLetter(_module));
				sb.append(".addFunction(");
				sb.append('f');
				sb.append(StringUtils.capitalizeFirstLetter(currFunc.getName()));
				sb.append(");\r\n");
			}
		}
		return sb;
	}
	
	/**
	 * @return nodo XML de la llamada
	 */
	XMLNode getXMLNode() {
		// Functions appear in insertion order under one rpcCall element; RPCClient posts this text
		// as the xmlRPC parameter.
		XMLNode callNode = new XMLNode("rpcCall");
		callNode.addAttribute("module",_module);
		if (_functionsToCall != null) {
			Iterator it = _functionsToCall.iterator();
			while (it.hasNext()) {
				callNode.addSubNode(((RPCFunction) it.next()).getXMLNode());
			}
		}
		return callNode;
	}
	
	public String toXML() {
		return getXMLNode().toString();
	}
	
	/**
	 * Devuelve una expresión URL encoded del objeto 
	 * 
	 * @return String URL Encoded
	 */
	public String toURLEncodedString() {	
		// inicializo el buffer aprox al tamaño estimado
		StringBuffer urlString = new StringBuffer(572);

		// Only the first function is encoded, e.g. "module=m&function=f&param1=a&param2=b"; any
		// later functions are left out.
		urlString.append("module");		
		urlString.append('=');
		urlString.append(urlEncode(_module));
		
		// Agrego la 1a función
		RPCFunction function;
		if (_functionsToCall != null  && _functionsToCall.size() >= 1) {
			function = (RPCFunction)_functionsToCall.get(0);
			urlString.append('&');		
			urlString.append("function");		
			urlString.append('=');
			urlString.append(urlEncode(function.getName()));
			// Agrego los parametros de la funcion
			if (function.getParameters() != null){
				// Parameters are numbered from 1 in the iteration order of the parameter map's
				// values.
				int i = 1;
				Iterator it = function.getParameters().values().iterator();
				RPCParameter param;
				while (it.hasNext()) {
					param = (RPCParameter)it.next();
					urlString.append('&');
					urlString.append("param");
					urlString.append(i++);							
					urlString.append('=');
					// Codigo 14: fecha
					if (param.getDataTypeCode() == 14 && param.getValue() != null) {	
						urlString.append(urlEncode(DateUtils.getDateFormated((Date) param.getValue(),RPCConstants.DATE_SERIALIZE_FORMAT)));
					} else {
						urlString.append(urlEncode(param.getValue()));
					}
				}
			}
		}							

		return urlString.toString();
	}
	
	/**
	 * Codifica un valor para la URL (null se envia como RPCConstants.NULL_VALUE, igual que RPCClient)
	 */
	private static String urlEncode(Object value) {
		if (value == null) return RPCConstants.NULL_VALUE;
		try {
			return URLEncoder.encode(value.toString(),"UTF-8");
		} catch (UnsupportedEncodingException ueEx) {
			throw new IllegalStateException(ueEx.getMessage());
		}
	}
	
	/**
	 * Dump del objeto
	 * @return descripción de la llamada
	 */
	public String toString() {
	    StringBuffer strOut = new StringBuffer(24);
		strOut.append("Llamada RPC:\r\n");
		if (_module != null) {
		   strOut.append("Modulo: ");
		   strOut.append(_module);
		   strOut.append("\r\n");
		}
		if (_functionsToCall != null) {
			strOut.append("Funciones:\r\n");
		    Iterator it = _functionsToCall.iterator();
		    RPCFunction currFunc = null;
			while (it.hasNext()) {
			    currFunc = (RPCFunction) it.next();
				strOut.append(currFunc.toString());
				strOut.append("\r\n");
			}
		}
		
		return strOut.toString();
	}
}
