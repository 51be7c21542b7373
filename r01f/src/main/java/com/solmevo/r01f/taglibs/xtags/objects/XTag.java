/*
 * Builds a tree of XTag nodes that map source HTML controls, found by sourceTagID, to XML element
 * or attribute names, and turns that tree into JavaScript source. addChildXTag links each child to
 * its parent through parentXTag. getJavaScript runs three generators over the tree and joins their
 * output: get functions that build an XMLNode from the page, clear functions that empty the
 * controls, and validate functions that apply the "notNull" check. Each generator switches on the
 * sourceTagType of the direct children, recurses into types 10 and 11, and appends the nested
 * functions after the parent's own. getPath and toString walk the same links up and down for
 * diagnostics.
 */
package com.solmevo.r01f.taglibs.xtags.objects;

import com.solmevo.r01f.log.R01FLog;
import com.solmevo.r01f.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class XTag {
	
	/**
	 * Emitted as the XML node or attribute name, and used as the base of the generated names:
	 * "get", "clear", "validate" and "oXTag" are each joined to its capitalized form, and the raw
	 * value becomes a JavaScript variable, so it must be a valid identifier there.
	 */
	public String xmlTagName = null;
	/**
	 * Passed to the generated getElement, getElementTag and getElementList calls to locate the
	 * control. Under types 30 and 50 the children use the values "-key-", "-selectText-",
	 * "-elem-", "-value-" and "-text-" instead, to mark their role.
	 */
	public String sourceTagID = null;
	/**
	 * Picks the switch branch in each generator; the default 0 matches no case, so such a child
	 * produces no code.
	 */
	public int sourceTagType = 0;
	/**
	 * When true, the value is emitted as an XMLAttribute on the parent node instead of a child
	 * XMLNode, in the branches that read it.
	 */
	public boolean isAttribute = false;
	/**
	 * Used only when the child shares its parent's name under types 20 to 25, where the value is
	 * wrapped in a CDATA section.
	 */
	public boolean isCDATA = false;
	/**
	 * Semicolon-separated conditions; any non-null value makes a child of another type take part
	 * in validation.
	 */
	public String check = null;
		
	public XTag parentXTag = null;
	/**
	 * Stays null until the first child is added; holds XTag objects only.
	 */
	public List childXTags = null;  
	
	/**
	 * Placeholder name and ID for a node built without arguments.
	 */
	public XTag() {
		this("-sinNombre-","-sinNombre-");
	}
	
	public XTag(String newXMLTagName, String newSourceTagID) {
		xmlTagName = newXMLTagName;
		sourceTagID = newSourceTagID;
	}
	
	/**
	 * The source ID is taken from the XML name, so the control must carry that same ID.
	 */
	public XTag(String newXMLTagName, int newSourceTagType, String newCheck) {
		xmlTagName = newXMLTagName;
		sourceTagID = newXMLTagName;
		sourceTagType = newSourceTagType;
		check = newCheck;		
	}
	
	public XTag(String newXMLTagName, String newSourceTagID, int newSourceTagType, String newCheck) {
		this(newXMLTagName,newSourceTagID);
		sourceTagType = newSourceTagType;
		check = newCheck;
	}	
	
	/**
	 * isCDATA keeps its default false for attributes, whatever is passed.
	 */
	public XTag(String newXMLTagName, String newSourceTagID, 
				int newSourceTagType, String newCheck,
				boolean newIsAttribute, boolean newIsCDATA) {
		this(newXMLTagName,newSourceTagID,newSourceTagType,newCheck);
		isAttribute = newIsAttribute;
		if (!isAttribute) isCDATA = newIsCDATA;
	}
	
	/**
	 * Calls with a null name or ID return without adding anything.
	 */
	public void addChildXTag(String theXMLTagName, 
							 String theSourceTagId, int theSourceTagType, String theCheck,
							 boolean theIsAttribute, boolean theIsCDATA) {
		if (theXMLTagName == null || theSourceTagId == null) return;
		
		XTag childXTag = new XTag(theXMLTagName,theSourceTagId,theSourceTagType,theCheck,theIsAttribute,theIsCDATA);
		addChildXTag(childXTag);		
	}
	
	/**
	 * A null child or a child with no XML name is ignored. The parent link is set before the list
	 * checks, so a refused child still points to this node.
	 */
	public void addChildXTag(XTag childXTag) {
		if (childXTag == null || childXTag.xmlTagName == null) return;
		
		childXTag.parentXTag = this;
		
		// For a type-11 node the list holds at most one child: the first add creates the list and
		// appends directly, and any later add finds it non-empty and returns.
		if (childXTags == null) childXTags = new ArrayList();
		else if (sourceTagType == 11) {	// A los tipo list sólo se les puede incluir un hijo (de tipo xTag)
			if (!childXTags.isEmpty()) return;
			
			if (childXTag.sourceTagType != 10) return;
		}
		childXTags.add(childXTag);		
	}
	
	/**
	 * Each generator starts from this node and recurses on its own, so the result has the three
	 * groups in this order with a separator line before each.
	 */
	public String getJavaScript() {
		StringBuffer sb = new StringBuffer();		
		R01FLog.to("r01f.xTags").info("Generando JavaScript xTags de obtencion de XML a partir de HTML");
		sb.append("\r\n//__________________________________________________________\\\r\n");
		sb.append(_getXMLConversionJavaScript());
		R01FLog.to("r01f.xTags").info("Generando JavaScript xTags de limpiado de controles HTML");
		sb.append("//__________________________________________________________\\\r\n");
		sb.append(_getClearControlsJavaScript());
		R01FLog.to("r01f.xTags").info("Generando JavaScript xTags de validacion de formularios");
		sb.append("//__________________________________________________________\\\r\n");
		sb.append(_getFormValidationJavaScript());
		return sb.toString();
	}
	
	/**
	 * Emits function get<Name>(div<Name>), which wraps the div in an XTag and fills an XMLNode
	 * named after this node, one statement per child. Helper and nested functions go into
	 * otherFuncs and are appended after the main function, so a child's function always follows
	 * its parent's. For example, a child named nombre with source ID txtNombre and type 20 adds
	 * addNode( new XMLNode("nombre", <xTagVar>.getElement("txtNombre")) ).
	 */
	private String _getXMLConversionJavaScript() {
		StringBuffer func = new StringBuffer();
		StringBuffer otherFuncs = new StringBuffer();
		String xTagVar = "oXTag" + StringUtils.capitalizeFirstLetter(xmlTagName);
		String capName = StringUtils.capitalizeFirstLetter(xmlTagName);
		
		// With no name, the output is a script that raises an alert, not a function.
		if (xmlTagName == null) {
			return "\r\n<script language='JavaScript'>alert('Error al obtener el JS: hay algun error en los xtags. Revisa el codigo')</script>";
		}				
		
		// Funcion principal
		func.append("function get" + capName + "(div" + capName + ") {\r\n");
		func.append("	var " + xTagVar + " = new XTag(div" + capName + ");\r\n");
		func.append("	var " + xmlTagName + " = new XMLNode(\"" + xmlTagName + "\");\r\n\r\n");
		
		Iterator it = childXTags.iterator();
		while (it.hasNext()) {
			XTag currChildXTag = (XTag) it.next();
			R01FLog.to("r01f.xTags").info("	JavaScript para el miembro: " + currChildXTag.sourceTagID + ":" + currChildXTag.xmlTagName + ": " + currChildXTag.childXTags);
			String capMember = StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);
			switch (currChildXTag.sourceTagType) {
				// The child's generated function gets the element found under its source ID, and
				// its whole text, with its own nested functions, is added to otherFuncs.
				case 10:		// xTag anidado
					func.append("	" + xmlTagName + ".addNode( get" + capMember + "(" + xTagVar + ".getElement(\"" + currChildXTag.sourceTagID + "\")) );\r\n");
					otherFuncs.append(currChildXTag._getXMLConversionJavaScript());
					break;
				case 11:		// Lista
					// A list with no child produces no statement and no function.
					if (currChildXTag.childXTags != null) {	// Listas vacias - no hacer nada
						XTag listXTag = (XTag) currChildXTag.childXTags.get(0);  // Cuidado con esto: sólo puede haber un xTag asociado a la lista
						// getNodeListFromDivs receives the item divs found by the list ID and item
						// ID, the list node name, and the item function's name as a string.
						func.append("	" + xmlTagName + ".addNode( getNodeListFromDivs(" + xTagVar + ".getElementList(\"" + currChildXTag.sourceTagID + "\",\"" + listXTag.sourceTagID + "\")" + ",\"" + currChildXTag.xmlTagName + "\",\"get" + StringUtils.capitalizeFirstLetter(listXTag.xmlTagName) + "\") );\r\n");
						// Recursing on the list node itself emits get<ListName>, where its single
						// child is handled as a nested node when that child is type 10, which in
						// turn emits the item function.
						otherFuncs.append(currChildXTag._getXMLConversionJavaScript());
					}
					break;				
				case 20:
				case 21:
				case 22:
				case 23:
				case 25:
					if (currChildXTag.isAttribute) {
						func.append("	" + xmlTagName + ".addAttribute( new XMLAttribute(\"" + currChildXTag.xmlTagName + "\"," + xTagVar + ".getElement(\"" + currChildXTag.sourceTagID + "\")) );\r\n");
					} else {
						String elemValue = xTagVar + ".getElement(\"" + currChildXTag.sourceTagID + "\")";						
						// A child named like its parent, ignoring case, becomes the parent's text
						// instead of a new node, and only here does isCDATA wrap the value.
						if (currChildXTag.xmlTagName.equalsIgnoreCase(xmlTagName)) {
							// Si el xtag es TextNode de su padre, se asigna directamente (sin crear nodo) y si es CDATA,
							//  se incluye el CDATA.
							if (currChildXTag.isCDATA) elemValue = "\"<![CDATA[\" + " + elemValue + " + \"]]>\"" ;
							func.append("	" + xmlTagName + ".nodeText = " + elemValue + ";\r\n");
						} else {
							func.append("	" + xmlTagName + ".addNode( new XMLNode(\"" + currChildXTag.xmlTagName + "\"," + elemValue + ") );\r\n");
						}
					}
					break;
				case 24:
					// The source ID is used directly as a script variable whose getHTML() result
					// is always wrapped in CDATA; isAttribute is not read here.
					func.append("	" + xmlTagName + ".addNode( new XMLNode(\"" + currChildXTag.xmlTagName + "\",\"<![CDATA[\" + " + currChildXTag.sourceTagID + ".getHTML() + \"]]>\") );\r\n");	// Cuidado con esto: no puede ser atributo
					break;
				case 30:		// Campos select
					XTag keyXTag = null;
					XTag selectTextXTag = null;
					
					if (currChildXTag.isAttribute) {
						String arrayVar = "o" + StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName); 
						// The parent's name rebuilds the same variable as xTagVar, since
						// addChildXTag sets parentXTag to this node.
						func.append("	var " + arrayVar + " = oXTag" + StringUtils.capitalizeFirstLetter(currChildXTag.parentXTag.xmlTagName) + ".getElement(\"" + currChildXTag.sourceTagID + "\");\r\n");
						func.append("	if (" + arrayVar + " != null) {\r\n");
						// The control value is read as an array whose "codigo" entry becomes the
						// attribute value.
						func.append("		var value = " + arrayVar + "[\"codigo\"];\r\n");
						func.append("		" + xmlTagName + ".addAttribute( new XMLAttribute(\"" + (currChildXTag.xmlTagName == null ? "cod" : currChildXTag.xmlTagName) + "\",value) );\r\n");
						func.append("	}\r\n");
					} else {
						// Role children are found by source ID, ignoring case; a later match
						// replaces an earlier one, and a missing child list simply leaves both
						// null.
						Iterator it2 = (currChildXTag.childXTags == null) ? new ArrayList().iterator() : currChildXTag.childXTags.iterator();
						while (it2.hasNext()) {
							XTag currVirtualXTag = (XTag) it2.next();
							if (currVirtualXTag.sourceTagID == null) continue;
							if (currVirtualXTag.sourceTagID.equalsIgnoreCase("-key-")) keyXTag = currVirtualXTag;
							if (currVirtualXTag.sourceTagID.equalsIgnoreCase("-selectText-")) selectTextXTag = currVirtualXTag;
						}
						// Without a text role, get<Name>Combo puts only the "codigo" entry into
						// the node text.
						if (selectTextXTag == null) {
							func.append("	" + xmlTagName + ".addNode( get" + StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName) + "Combo(" + xTagVar + ") );\r\n");
							String arrayVar = "o" + StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);
							String codVar = currChildXTag.xmlTagName + "Cod";
							String valueVar = currChildXTag.xmlTagName + "Value";
							otherFuncs.append("function get" + StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName) + "Combo(oXTag) {\r\n");
							otherFuncs.append("	var " + arrayVar + " = oXTag.getElement(\"" + currChildXTag.sourceTagID + "\");\r\n");
							otherFuncs.append("	if (" + arrayVar + " != null) {\r\n");
							otherFuncs.append("		var value = " + arrayVar + "[\"codigo\"];\r\n");
							otherFuncs.append("		var " + currChildXTag.xmlTagName + " = new XMLNode(\"" + currChildXTag.xmlTagName + "\");\r\n");
							otherFuncs.append("		" + currChildXTag.xmlTagName + ".nodeText = value;\r\n");
							otherFuncs.append("	}\r\n");
							otherFuncs.append("	return " + currChildXTag.xmlTagName + ";\r\n");
							otherFuncs.append("}\r\n");
						} else {							
							// With a text role, the combo function reads both "codigo" and
							// "descripcion"; the key role decides whether the code becomes an
							// attribute, a child node or, with no key, the node text.
							func.append("	" + xmlTagName + ".addNode( get" + StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName) + "Combo(" + xTagVar + ") );\r\n");
							String arrayVar = "o" + StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);
							String codVar = currChildXTag.xmlTagName + "Cod";
							String valueVar = currChildXTag.xmlTagName + "Value";
							otherFuncs.append("function get" + StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName) + "Combo(oXTag) {\r\n");
							otherFuncs.append("	var " + arrayVar + " = oXTag.getElement(\"" + currChildXTag.sourceTagID + "\");\r\n");
							otherFuncs.append("	if (" + arrayVar + " != null) {\r\n");
							otherFuncs.append("		var " + codVar + " = " + arrayVar + "[\"codigo\"];\r\n");
							otherFuncs.append("		var " + valueVar + " = " + arrayVar + "[\"descripcion\"];\r\n");
							otherFuncs.append("		var " + currChildXTag.xmlTagName + " = new XMLNode(\"" + currChildXTag.xmlTagName + "\");\r\n");
							if (keyXTag != null) {
								if (keyXTag.isAttribute) {
									otherFuncs.append("		" + currChildXTag.xmlTagName + ".addAttribute( new XMLAttribute(\"" + keyXTag.xmlTagName + "\"," + codVar + ") );\r\n");
								} else {
									otherFuncs.append("		" + currChildXTag.xmlTagName + ".addNode( new XMLNode(\"" + keyXTag.xmlTagName + "\"," + codVar + ") );\r\n");
								}
							} else {
								otherFuncs.append("		" + currChildXTag.xmlTagName + ".nodeText = " + codVar + ";\r\n");
							}
							if (selectTextXTag != null) {
								if (selectTextXTag.isAttribute) {
									otherFuncs.append("		" + currChildXTag.xmlTagName + ".addAttribute( new XMLAttribute(\"" + selectTextXTag.xmlTagName + "\"," + valueVar + ") );\r\n");
								} else {						
									// The description becomes node text only when a key exists and
									// the text role has the same name as the combo node; for
									// example a combo provincia with key attribute cod and text
									// role provincia yields provincia with cod set and the
									// description as its text.
									if ((keyXTag == null) || (!selectTextXTag.xmlTagName.equalsIgnoreCase(selectTextXTag.parentXTag.xmlTagName))) {
										otherFuncs.append("		" + currChildXTag.xmlTagName + ".addNode( new XMLNode(\"" + selectTextXTag.xmlTagName + "\"," + valueVar + ") );\r\n");
									} else {
										otherFuncs.append("		" + currChildXTag.xmlTagName + ".nodeText = " + valueVar + ";\r\n");
									}
								}
							}
							otherFuncs.append("	}\r\n");
							otherFuncs.append("	return " + currChildXTag.xmlTagName + ";\r\n");
							otherFuncs.append("}\r\n");
						}
					}					
					break;
				// Role children "-elem-", "-value-" and "-text-" set the item node name and where
				// the checkbox value and the paired text go.
				case 50:		// Lista de checks
					func.append("	" + xmlTagName + ".addNode( get" + StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName) + "CheckList(" + xTagVar + ") );\r\n");
					XTag elem = null;
					XTag valueElem = null;
					XTag textElem = null;
					Iterator it3 = currChildXTag.childXTags.iterator();
					while (it3.hasNext()) {
						XTag currXMLElem = (XTag) it3.next();
						if (currXMLElem.sourceTagID == null) continue;
						if (currXMLElem.sourceTagID.equalsIgnoreCase("-elem-")) elem = currXMLElem;
						if (currXMLElem.sourceTagID.equalsIgnoreCase("-value-")) valueElem = currXMLElem;
						if (currXMLElem.sourceTagID.equalsIgnoreCase("-text-")) textElem = currXMLElem;
					}					
					otherFuncs.append("function get" + StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName) + "CheckList(oXTag) {\r\n");
					otherFuncs.append("	var elements = new XMLNode(\"" + currChildXTag.xmlTagName + "\");\r\n");
					otherFuncs.append("	var oChecks = oXTag.getElementTag(\"" + currChildXTag.sourceTagID + "/element\");\r\n");
					otherFuncs.append("	var oTexts = oXTag.getElementTag(\"" + currChildXTag.sourceTagID + "/elementTXT\");\r\n");
					// A single control is returned without a length, so it and its text are
					// wrapped in one-element arrays so that the same loop serves one or many.
					otherFuncs.append("	if (oChecks != null && !oChecks.length) {\r\n");
					otherFuncs.append("		oChecks = new Array(oChecks);\r\n");
					otherFuncs.append("		oTexts = new Array(oTexts);\r\n");
					otherFuncs.append("	}\r\n");
					otherFuncs.append("	if (oChecks != null && oChecks.length) {\r\n");
					otherFuncs.append("		var currCheckXML;\r\n");
					otherFuncs.append("		for (var i=0; i<oChecks.length; i++) {\r\n");
					otherFuncs.append("			if (oChecks[i].checked) {\r\n");
					otherFuncs.append("				currCheckXML = new XMLNode(\"" + elem.xmlTagName + "\");\r\n");
					if (valueElem.isAttribute) {
						otherFuncs.append("				currCheckXML.addAttribute( new XMLAttribute(\"" + valueElem.xmlTagName + "\",oChecks[i].value) );\r\n");
					} else {
						otherFuncs.append("				currCheckXML.addNode( new XMLNode(\"" + valueElem.xmlTagName + "\",oChecks[i].value) );\r\n");
					}
					// The text at the same index is added only when not empty, so checkboxes and
					// text controls must appear in matching order.
					otherFuncs.append("				if (oTexts[i].value != \"\")\r\n");
					if (textElem.isAttribute) {
						otherFuncs.append("					currCheckXML.addAttribute( new XMLAttribute(\"" + textElem.xmlTagName + "\",oTexts[i].value) );\r\n");
					} else {
						// A text role named like the item node becomes its text instead of a child
						// node.
						if (textElem.xmlTagName.equalsIgnoreCase(elem.xmlTagName)) {
							otherFuncs.append("					currCheckXML.nodeText = oTexts[i].value;\r\n");
						} else {
							otherFuncs.append("					currCheckXML.addNode( new XMLNode(\"" + textElem.xmlTagName + "\",oTexts[i].value) );\r\n");
						}
					}
					otherFuncs.append("				elements.addNode( currCheckXML )\r\n");
					otherFuncs.append("			}\r\n");
					otherFuncs.append("		}\r\n");
					otherFuncs.append("	}\r\n");
					otherFuncs.append("	return elements;\r\n");					
					otherFuncs.append("}\r\n");
					break;
				default:
					break;
			}			
		}
		func.append("	return " + xmlTagName + ";\r\n");
		func.append("}\r\n");
		func.append("\r\n");
		
		// Helper and nested functions follow the main function so that they are all in one script
		// block.
		func.append(otherFuncs.toString());
		
		R01FLog.to("r01f.xTags").info(func.toString());
				
		return func.toString();
	}
	
	/**
	 * Emits function clear<Name>(div<Name>), which resets each child's control and recurses into
	 * nested and list children like the conversion generator.
	 */
	private String _getClearControlsJavaScript() {
		StringBuffer func = new StringBuffer();
		StringBuffer otherFuncs = new StringBuffer();
		String xTagVar = "oXTag" + StringUtils.capitalizeFirstLetter(xmlTagName);
		String capName = StringUtils.capitalizeFirstLetter(xmlTagName);

		if (xmlTagName == null) {
			return "\r\n<script language='JavaScript'>alert('Error al obtener el JS: hay algun error en los xtags. Revisa el codigo')</script>";
		}				
		
		// Función principal
		func.append("function clear" + capName + "(div" + capName + ") {\r\n");
		func.append("	var " + xTagVar + " = new XTag(div" + capName + ");\r\n");
		
		Iterator it = childXTags.iterator();
		while (it.hasNext()) {
			XTag currChildXTag = (XTag) it.next();
			String capElem = StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);
			switch (currChildXTag.sourceTagType) {
				case 10:
					// The nested clear function receives the control from getElementTag, not its
					// value from getElement.
					func.append("	clear" + capElem + "( " + xTagVar + ".getElementTag(\"" + currChildXTag.sourceTagID + "\") );\r\n");
					otherFuncs.append(currChildXTag._getClearControlsJavaScript());
					break;
				case 11:
					if (currChildXTag.childXTags != null) {
						// The list's single child is the item template; its clear function is
						// called once per item div found.
						XTag listXTag = (XTag) currChildXTag.childXTags.get(0);  // Puede dar un error en caso de que la lista no tenga hijos
						String divListName = "div" + capElem + "List";
						String itName = "it" + capElem;
						String childCapName = StringUtils.capitalizeFirstLetter(listXTag.xmlTagName);
						func.append("	" + divListName + " = " + xTagVar + ".getElementList(\"" + currChildXTag.sourceTagID + "\",\"" + listXTag.sourceTagID + "\");\r\n");
						func.append("	for(var " + itName + "=0; " + itName + " < " + divListName + ".length; " + itName + "++) \r\n");
						func.append("		clear" + childCapName + "(" + divListName + "[" + itName + "]);\r\n");					
						
						// Unlike the conversion generator, the recursion goes straight to the item
						// node, so only clear<Item> is emitted for a list.
						otherFuncs.append(listXTag._getClearControlsJavaScript());
					}
					break;
				case 20:
				case 21:
				case 23:
				case 25:
					// Type 22 has no branch here, so such controls get no clearing code.
					func.append("	" + xTagVar + ".getElementTag(\"" + currChildXTag.sourceTagID + "\").value = '';\r\n");
					break;
				case 24:
					func.append("	" + currChildXTag.sourceTagID + ".setHTML('');\r\n");
					break;
				case 30:
					// Slashes in the source ID become underscores to give a script name; for
					// example datos/provincia gives datos_provinciaOptions.
					String optionsVar = currChildXTag.sourceTagID.replace('/','_') + "Options";
					// selectedIndex -1 leaves nothing selected, and the loop also clears each
					// option for multi-select lists.
					func.append("	" + xTagVar + ".getElementTag(\"" + currChildXTag.sourceTagID + "\").selectedIndex = -1;\r\n");
					func.append("	var " + optionsVar + " = " + xTagVar + ".getElementTag(\"" + currChildXTag.sourceTagID + "\").options;\r\n");
					func.append("	if(" + optionsVar + " != null) { \r\n");
					func.append("		for(var opt=0; opt < " + optionsVar + ".length; opt++) { \r\n");
					func.append("			" + optionsVar + "[opt].selected = false;\r\n");
					func.append("		}\r\n");
					func.append("	}\r\n");
					break;
				case 50:
					func.append("	var oChecks = " + xTagVar + ".getElementTag(\"" + currChildXTag.sourceTagID + "/element\");\r\n");
					func.append("	if (oChecks != null && !oChecks.length) oChecks = new Array(oChecks);\r\n");
					func.append("	if (oChecks != null && oChecks.length) {\r\n");
					func.append("		for (var i=0; i<oChecks.length; i++) oChecks[i].checked = false;\r\n");
					func.append("	}\r\n");
					break;
				default:
					break;
			}			
		}
		func.append("}\r\n");
		func.append("\r\n");
		
		func.append(otherFuncs.toString());
		
		R01FLog.to("r01f.xTags").info(func.toString());

		return func.toString();
	}
	
	/**
	 * Emits function validate<Name>(div<Name>), which returns valid. Only nested nodes, lists and
	 * children with a check are visited; the rest are skipped.
	 */
	private String _getFormValidationJavaScript() {
		StringBuffer func = new StringBuffer();
		StringBuffer otherFuncs = new StringBuffer();
		String xTagVar = "oXTag" + StringUtils.capitalizeFirstLetter(xmlTagName);
		String capName = StringUtils.capitalizeFirstLetter(xmlTagName);

		if (xmlTagName == null) {
			return "\r\n<script language='JavaScript'>alert('Error al obtener el JS: hay algun error en los xtags. Revisa el codigo')</script>";
		}				
		
		// Función principal
		func.append("function validate" + capName + "(div" + capName + ") {\r\n");
		func.append("	var valid = true;\r\n");
		func.append("	var " + xTagVar + " = new XTag(div" + capName + ");\r\n");		
		func.append("	var oCtrl = null;\r\n");
		func.append("	var oCtrlValue = null;\r\n");
		
		Iterator it = childXTags.iterator();
		while (it.hasNext()) {
			XTag currChildXTag = (XTag) it.next();
			if (!(currChildXTag.sourceTagType == 10 || 
				currChildXTag.sourceTagType == 11 || 
				currChildXTag.check != null)) continue;
			
			String capElem = StringUtils.capitalizeFirstLetter(currChildXTag.xmlTagName);
			if (currChildXTag.sourceTagType == 10) {
				// The single & runs every nested validation even after one fails; with booleans
				// true & false gives 0, which the caller then treats as false.
				func.append("	valid = valid & validate" + capElem + "( " + xTagVar + ".getElementTag(\"" + currChildXTag.sourceTagID + "\") );\r\n");
				otherFuncs.append(currChildXTag._getFormValidationJavaScript());
			} else if (currChildXTag.sourceTagType == 11) {
				if (currChildXTag.childXTags != null) {
					XTag listXTag = (XTag) currChildXTag.childXTags.get(0);  // Puede dar un error en caso de que la lista no tenga hijos
					String divListName = "div" + capElem + "List";
					String itName = "it" + capElem;
					String childCapName = StringUtils.capitalizeFirstLetter(listXTag.xmlTagName);
					// Each item div of the list is validated with the item's function, and all
					// results are combined into valid.
					func.append("	" + divListName + " = " + xTagVar + ".getElementList(\"" + currChildXTag.sourceTagID + "\",\"" + listXTag.sourceTagID + "\");\r\n");
					func.append("	for(var " + itName + "=0; " + itName + " < " + divListName + ".length; " + itName + "++) \r\n");
					func.append("		valid = valid & validate" + childCapName + "(" + divListName + "[" + itName + "]);\r\n");					
					
					otherFuncs.append(listXTag._getFormValidationJavaScript());
				}
			} else {			
				// Se coge el check (puede haber varios)
				if (currChildXTag.check != null) {
					// The check string is split on semicolons, so "notNull;x" gives the two
					// conditions notNull and x; only notNull, ignoring case, emits code.
					StringTokenizer st = new StringTokenizer(currChildXTag.check,";");
					String[] conditions = new String[st.countTokens()];
					int i=0;
					while (st.hasMoreTokens()) {
						conditions[i++] = st.nextToken();
					}
					// oCtrl and oCtrlValue are declared once at the top and reused for each
					// checked child.
					func.append("	oCtrl = " + xTagVar + ".getElementTag(\"" + currChildXTag.sourceTagID + "\");\r\n");
					func.append("	oCtrlValue = " + xTagVar + ".getElement(\"" + currChildXTag.sourceTagID + "\");\r\n");
					// Cada uno de las condiciones
					for (i=0; i<conditions.length; i++) {
						if (conditions[i].equalsIgnoreCase("notNull")) {
							// The emitted test treats an empty string, or an array with an empty
							// "codigo", as missing; it focuses the control and returns at once, so
							// the later checks in that function do not run.
							func.append("	if ((oCtrlValue.constructor == String && oCtrlValue == '') || (oCtrlValue.constructor == Array && oCtrlValue[\"codigo\"] == '')) {valid = false; oCtrl.focus(); return valid;}\r\n");
						}
					}
					switch (currChildXTag.sourceTagType) {
						default:
							break;
					}
				}
			}
		}
		func.append("	return valid;\r\n");
		func.append("}\r\n");
		func.append("\r\n");
		
		func.append(otherFuncs.toString());
		
		R01FLog.to("r01f.xTags").info(func.toString());

		return func.toString();
	}
	
	/**
	 * Joins the source IDs from the root down with dots; for example under form and datos, a node
	 * nombre gives form.datos.nombre.
	 */
	public String getPath() {
		StringBuffer sb = new StringBuffer();
		sb.append(sourceTagID);
		XTag crawler = this.parentXTag;
		if (crawler != null) {
			while(crawler != null) {				
				sb.insert(0,(crawler.sourceTagID + "."));
				crawler = crawler.parentXTag;
			}
		}
		return sb.toString();
	}
	
	@Override
	public String toString() {
		// Dumps this node and all descendants, one block per node.
		return _printDebugInfo(this,0);
	}

	/**
	 * A null node prints as an empty string; each level adds one tab of indentation, shared by all
	 * children of the same parent.
	 */
	private static String _printDebugInfo(XTag xTag, int identation) {
		if (xTag == null) return "";
		StringBuffer sb = new StringBuffer("");		
		String strIdent = "";
		for (int i=0; i<identation; i++) strIdent += "\t"; 
		sb.append(strIdent + "XMLTagName = " + xTag.xmlTagName + "\r\n");
		sb.append(strIdent + "SourceTagID = " + xTag.sourceTagID + "\r\n");
		sb.append(strIdent + "SourceTagType = " + xTag.sourceTagType + "\r\n");
		sb.append(strIdent + "Check = " + xTag.check + "\r\n");
		sb.append(strIdent + "isAttribute = " + xTag.isAttribute + "\r\n");
		sb.append(strIdent + "isCDATA = " + xTag.isCDATA + "\r\n");
		sb.append(strIdent + "________________________________________\r\n");
		if (xTag.childXTags != null) {
			identation++;
			Iterator it = xTag.childXTags.iterator();
			while (it.hasNext()) {
				sb.append(_printDebugInfo((XTag) it.next(),identation));
			}			
		}			
		return sb.toString();
	}
}
