package com.solmevo.r01f.util;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.xmlbuilder.XMLNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Clase que maneja una coleccion de reglas rotas
 * Tiene objetos BrokenRule con un código de error y un texto (en ES y EUS)
 *
 * Puede pasarse a un XML haciendo un new BrokenRules(XMLBrokenRulesStr) para
 * recrear un objeto BrokenRules y lo contrario mediante la llamaga a toXML()
*/
public class BrokenRules
  extends ArrayList {
/////////////////////////////////////////////////
//                                             //
//                  ATRIBUTOS                  //
//                                             //
/////////////////////////////////////////////////
	private static final long serialVersionUID = 2955357472834059423L;

/////////////////////////////////////////////////
//                                             //
//               CONSTRUCTORES                 //
//                                             //
/////////////////////////////////////////////////
  public BrokenRules() {}
  /**
   * Goes through the overridden addAll, so every element must be a String or a BrokenRule; a null
   * collection throws NullPointerException.
   */
  public BrokenRules(final Collection brokenRules) { this.addAll(brokenRules); }
/**
 * Construc tor por defecto a partir de un InputStream
 * Interpretará el código XML leyendo del InputStream
 */
  public BrokenRules(final InputStream is) {
    // A null stream gives an empty list, not an error.
    if (is == null) return;

    try {
      Collection loadedBrokenRules = this.loadFromXML(is);
      this.addAll(loadedBrokenRules);
    } catch (SAXException saxEx) {
      // Only the text of the parse error is kept in the IllegalArgumentException.
      throw new IllegalArgumentException(saxEx.toString());
    }
  }
/**
 * Constructor por defecto tomando como parámetro el XML que definelas reglas rotas
 * @param inXMLStr
 */
  public BrokenRules(final String inXMLStr) {
    // A null string gives an empty list, not an error.
    if (inXMLStr == null) return;

    try {
      Collection loadedBrokenRules = this.loadFromXMLSource(new InputSource(new StringReader(inXMLStr)));
      this.addAll(loadedBrokenRules);
    } catch (SAXException saxEx) {
      throw new IllegalArgumentException(saxEx.toString());
    }
  }
/**
 * Construye una coleccion de BrokenRule a partir de un InputStream
 * @param is InputStream
 * @return Collection de BrokenRule
 * @throws SAXException
 */
  public Collection loadFromXML(InputStream is) throws SAXException {
    return this.loadFromXMLSource(new InputSource(is));
  }
  private Collection loadFromXMLSource(InputSource is) throws SAXException {
    try {
      // Crear el parser
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // No resolver entidades ni DTDs externos
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // A factory that does not recognise one of these features throws here;
      // ParserConfigurationException is wrapped below, and SAX feature errors pass through as
      // SAXException.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // A new handler on every call, because it keeps parse state between callbacks.
      BrokenRulesParser brokenRulesParser = new BrokenRulesParser();
      SAXParser saxParser = factory.newSAXParser();
      // Parsear la entrada
      saxParser.parse(is,brokenRulesParser);     // Procesar el InputStream
      // An input without a brokenRules element is rejected with SAXException. A second
      // brokenRules element replaces the rules gathered before it.
      if (brokenRulesParser.outBrokenRules == null)
        throw new SAXException("Error en el XML: no se ha encontrado el elemento brokenRules");
      return brokenRulesParser.outBrokenRules;
    } catch (ParserConfigurationException pcEx) {
      // Configuration and IO errors become SAXException, so callers deal with one checked type.
      throw new SAXException("Error en la configuración del parser:\r\n" + pcEx.getMessage());
    } catch (IOException ioEx) {
      throw new SAXException("Error de IO:\r\n" + ioEx.getMessage());
    }
  }
/////////////////////////////////////////////////
//                                             //
//                 ARRAYLIST                   //
//                                             //
/////////////////////////////////////////////////
  @Override
  public boolean add(final Object newBrokenRule) {
    // Only String and BrokenRule get stored; a String becomes a rule with code 0 and that text as
    // castellano. null is rejected as well, since instanceof is false for null.
    if (newBrokenRule instanceof String)
    	return super.add(new BrokenRule((String) newBrokenRule));
    else if (newBrokenRule instanceof BrokenRule)
    	return super.add(newBrokenRule);
    else
    	throw new IllegalArgumentException("A la clase BrokenRules solo se pueden añadir Strings o objetos BrokenRule");
  }
  @Override
  public void add(final int index, final Object newBrokenRule){
	    // Same type rule as add(Object); later elements shift one place right.
	    if (newBrokenRule instanceof String)
	    	super.add(index, new BrokenRule((String) newBrokenRule));
	    else if (newBrokenRule instanceof BrokenRule)
	    	super.add(index, newBrokenRule);
	    else
	    	throw new IllegalArgumentException("A la clase BrokenRules solo se pueden añadir Strings o objetos BrokenRule");
	  }  
  @Override
  public boolean addAll(Collection brokenRules) {
	// Each element goes through add, so Strings are converted and any other type stops the loop
	// with IllegalArgumentException, leaving earlier elements in the list. Returns true for any
	// non-empty input.
	Iterator it = brokenRules.iterator();
	while (it.hasNext())
		this.add(it.next());
    return brokenRules.size() > 0;
  }
  @Override
  public boolean addAll(int fromIndex, Collection brokenRules) {
	// Elements keep their order: from index 2, three elements land at 2, 3 and 4.
	int i = fromIndex;
	Iterator it = brokenRules.iterator();
	while (it.hasNext()) {
		this.add(i,it.next());
		i++;
	}
    return brokenRules.size() > 0;
  }
  @Override
  public Object set(int index, Object brokenRule) {
	    // Same type rule as add; returns the element that was replaced.
	    if (brokenRule instanceof String)
	    	return super.set(index, new BrokenRule((String) brokenRule));
	    else if (brokenRule instanceof BrokenRule)
	    	return super.set(index, brokenRule);
	    else
	    	throw new IllegalArgumentException("A la clase BrokenRules solo se pueden añadir Strings o objetos BrokenRule");
	  }
/////////////////////////////////////////////////
//                                             //
//                  OTROS                      //
//                                             //
/////////////////////////////////////////////////
/**
 * Añade una regla rota
 * @param newErrorCode cod erro
 * @param newCastellano texto en castellano que describe la regla
 * @return si se pudo añadir o no
 */
  public boolean addBrokenRule(final int newErrorCode, String newCastellano) {
    // euskera stays null for rules added this way.
    return this.add(new BrokenRule(newErrorCode,newCastellano));
  }
/**
 * Añade una regla rota
 * @param newErrorCode cod erro
 * @param newCastellano texto en castellano que describe la regla
 * @return si se pudo añadir o no
 */
  public boolean addBrokenRule(final int newErrorCode, String newCastellano, String newEuskera) {
    return this.add(new BrokenRule(newErrorCode,newCastellano,newEuskera));
  }
/////////////////////////////////////////////////
//                                             //
//                  TO XML                     //
//                                             //
/////////////////////////////////////////////////
  public String toXML() {
    XMLNode rulesNode = new XMLNode("brokenRules");
    Iterator it = this.iterator();
    while (it.hasNext()) {
      // The cast holds because add and set let only BrokenRule instances in.
      BrokenRule currBrokenRule = (BrokenRule) it.next();
      rulesNode.addSubNode(currBrokenRule.getXMLNode());
    }
    return rulesNode.toString();
  }
/////////////////////////////////////////////////
//                                             //
//                  CLASE INTERNA              //
//          ALMACENA UNA REGLA ROTA            //
//                                             //
/////////////////////////////////////////////////
/**
 * Almacena una regla rota la cual contiene los siguientes datos
 * <br>- Código del error
 * <br>- Texto en castellano de la regla rota
 * <br>- Texto en euskera de la regla rota
 */
  public class BrokenRule {
/////////////////////////////////////////////////
//                                             //
//                  ATRIBUTOS                  //
//                                             //
/////////////////////////////////////////////////
  public  int errorCode;
  public  String castellano;
  public  String euskera;
/////////////////////////////////////////////////
//                                             //
//               CONSTRUCTORES                 //
//                                             //
/////////////////////////////////////////////////
    public BrokenRule() {}
    /**
     * errorCode stays 0 when only text is given.
     */
    public BrokenRule(final String newCastellano) {
      super();
      this.castellano = newCastellano;
    }
    public BrokenRule(final int newErrorCode,
                      final String newCastellano) {
      super();
      this.errorCode = newErrorCode;
      this.castellano = newCastellano;
    }
    public BrokenRule(final int newErrorCode,
                      final String newCastellano,
                      final String newEuskera) {
      super();
      this.errorCode = newErrorCode;
      this.castellano = newCastellano;
      this.euskera = newEuskera;
    }
/////////////////////////////////////////////////
//                                             //
//               OVERRIDEs                     //
//                                             //
/////////////////////////////////////////////////
  @Override
  public String toString() {
    // Null texts print as empty: code 2 with castellano "x" and no euskera gives "#2# >> x :: ".
    return "#" + this.errorCode + "# >> " + (this.castellano==null ? "" : this.castellano) + " :: " + (this.euskera==null ? "" : this.euskera);
  }
  public String toXML() {
    return this.getXMLNode().toString();
  }
  public XMLNode getXMLNode() {
    // <brokenRule code='1'><castellano>descriptor</castellano></brokenRule>
    // o bien, si no hay texto en castellano:
    // <brokenRule code='1'><euskera>descriptor</euskera></brokenRule>
    XMLNode ruleNode = new XMLNode("brokenRule");
    ruleNode.addAttribute("code",Integer.toString(this.errorCode));
    // Only one text is written, castellano when it is non-empty, otherwise euskera. A rule with
    // both loses its euskera when written and read back.
    if (this.castellano != null && this.castellano.length() > 0) {
      XMLNode castellanoNode = new XMLNode("castellano",this.castellano);
      ruleNode.addSubNode(castellanoNode);
    } else if (this.euskera != null && this.euskera.length() > 0) {
      XMLNode euskeraNode = new XMLNode("euskera",this.euskera);
      ruleNode.addSubNode(euskeraNode);
    }
    return ruleNode;
  }
}
  /**********************************************************************************************
   * CLASE QUE PARSEA (DE FORMA DIFERIDA) UN ÁRBOL JAVA A PARTIR DE CODIGO XML                  *
   **********************************************************************************************/
  private class BrokenRulesParser
    extends DefaultHandler {		
  /////////////////////////////////////////////////
  //                                             //
  //                  ATRIBUTOS                  //
  //                                             //
  /////////////////////////////////////////////////
  	private static final String BROKENRULES_TAG_NAME = "brokenRules";
  	private static final String BROKENRULE_TAG_NAME = "brokenRule";
  	private static final String BROKENRULE_CODE_ATTR_NAME = "code";
  	private static final String BROKENRULE_CASTELLANO_TAG_NAME = "castellano";
  	private static final String BROKENRULE_EUSKERA_TAG_NAME = "euskera";
  	
  		/**
  		 * Created when a brokenRules element opens and returned by loadFromXML; brokenRule
  		 * elements before it find no list to go into.
  		 */
  		BrokenRules outBrokenRules = null;
  		/**
  		 * Rule being built since the last brokenRule start tag; castellano and euskera text goes
  		 * into it.
  		 */
  		private BrokenRule currRule = null;
  	
  		/**
  		 * Name of the last opened element; end tags do not clear it.
  		 */
  		private String currNodeName = null;
      /**
       * Non-null only from a castellano or euskera start tag until the next start tag.
       */
      private StringBuffer chars = null;
  	
      public BrokenRulesParser() {}
  /////////////////////////////////////////////////
  //                                             //
  //               HANDLER                       //
  //                                             //
  /////////////////////////////////////////////////
      @Override
      public void startDocument() {
      }
      @Override
      public void startElement(String namespaceURI,String lName,String qName,Attributes attrs)
      						throws SAXException {
        // Si el parser no procesa namespaces, lName llega vacío y el nombre del tag viene en qName
      	String eName = lName;
        if ("".equals(eName)) {
        	eName = qName;
        }
        currNodeName = eName;
        chars = null; 		// a cada tag que se abre, habrá que borrar los caracteres del anterior
        // Tag names are matched ignoring case.
        if (currNodeName.equalsIgnoreCase(BROKENRULES_TAG_NAME)) {
          outBrokenRules = new BrokenRules();
        } else if (currNodeName.equalsIgnoreCase(BROKENRULE_TAG_NAME)) {
          if (outBrokenRules == null)
            throw new SAXException("Error en la definición de la regla rota: no está dentro de un elemento brokenRules");
          currRule = new BrokenRule();
          // A brokenRule needs a numeric code attribute; a missing or non-numeric code stops the
          // parse with SAXException.
          if (attrs != null && attrs.getLength() > 0) {
            String cod = attrs.getValue(BROKENRULE_CODE_ATTR_NAME);
            if (cod == null)
            	throw new SAXException("Error en la definición de la regla rota: El código es nulo");
            else
	            try {
	              currRule.errorCode = Integer.parseInt(cod);
	            } catch (NumberFormatException nfEx) {
	              throw new SAXException("Error en la definición de la regla rota: El código no es numerico");
	            }
          } else {
            throw new SAXException("Error en la definición de la regla rota... no se ha definido el codigo");
          }
        } else if (currNodeName.equalsIgnoreCase(BROKENRULE_CASTELLANO_TAG_NAME))
        	chars = new StringBuffer();
        else if (currNodeName.equalsIgnoreCase(BROKENRULE_EUSKERA_TAG_NAME))
        	chars = new StringBuffer();
      }
      @Override
      public void characters(char[] buf,int offset,int len) {
      	String s = new String(buf,offset,len);      	
      	// The parser may hand over one element's text in several calls, so pieces are appended,
      	// not assigned.
      	if (currNodeName.equalsIgnoreCase(BROKENRULE_CASTELLANO_TAG_NAME)
        		|| currNodeName.equalsIgnoreCase(BROKENRULE_EUSKERA_TAG_NAME))
        	chars.append(s);
      }
      @Override
      public void endElement(String namespaceURI,String sName,String qName) {
        String eName = sName;
        if ("".equals(eName)) {
        	eName = qName;
        }
        // Text is trimmed of surrounding whitespace; a rule joins the list only at its own end
        // tag.
        if (eName.equalsIgnoreCase(BROKENRULE_CASTELLANO_TAG_NAME))
        	currRule.castellano = chars.toString().trim();
        else if (eName.equalsIgnoreCase(BROKENRULE_EUSKERA_TAG_NAME))
        	currRule.euskera = chars.toString().trim();
        else if (eName.equalsIgnoreCase(BROKENRULE_TAG_NAME))
        	outBrokenRules.add(currRule);
      }
      @Override
      public void endDocument() { }
  }
/////////////////////////////////////////////////
//                                             //
//                  T E S T                    //
//                                             //
/////////////////////////////////////////////////
public static void main( String argv[] ) {
      String XML = "<?xml version='1.0' encoding='ISO-8859-1'?>"+
          "<brokenRules>"+
          "<brokenRule code='2'>"+
          "<castellano>El dato 'referencia' del objeto PeticionPago es obligatorio y debe tener 13 caracteres</castellano>"+
          "</brokenRule>"+
          "<brokenRule code='3'>"+
          "<castellano>La 'identificacion' del objeto PeticionPago es obligatorio y debe tener al menos 6 caracteres</castellano>"+
          "</brokenRule>"+
          "<brokenRule code='6'>"+
          "<castellano>Cuando el sufijo es mayor de 500, la identificacion es la fecha limite de pago, pero en este caso NO tiene el formato correcto 'dmmaa'</castellano>"+
          "</brokenRule>"+
          "</brokenRules>";
        
        // Expected result: three rules with codes 2, 3 and 6, each with castellano text only.
        BrokenRules rules = new BrokenRules(XML);
        Iterator it = rules.iterator();
        while (it.hasNext()) {
        	BrokenRule rule = (BrokenRule) it.next();
          R01FLog.to("r01f.test").info(rule.toString());
        }
    }
}
