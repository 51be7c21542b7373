/*
 * Models a named remote call with an ordered set of parameters and renders it in several forms:
 * Class and Object arrays for invoking a Java method, JavaScript statements, an XML node and
 * readable signatures. Parameters live in one map keyed by name, created lazily by putParameter or
 * handed in by a constructor. Every renderer walks that map's values in its iteration order, so
 * positions in the type array, the value array and the emitted XML and script all agree. Type
 * mapping and value conversion come from RPCParameter, whose numeric data type codes drive the
 * branches here.
 */
package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.util.FifoMap;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xmlbuilder.XMLNode;

import java.util.Iterator;
import java.util.Map;

public class RPCFunction {
	
	private String name = null;
	/**
	 * Parameter name to RPCParameter; stays null until the first putParameter or a constructor
	 * supplies a map, and every reader checks for that null before touching it.
	 */
	private Map params = null;
	
	public RPCFunction() {
		
	}
	
	public RPCFunction(String newName) {
		name = newName;
	}
	
	/**
	 * The given map is kept by reference, so later changes through either reference are shared;
	 * its values must be RPCParameter instances because every reader casts them.
	 */
	public RPCFunction(String newName, Map newParams) {
		name = newName;
		params = newParams;
	}
	
	public RPCParameter putParameter(RPCParameter theParam) {
		if (params == null) {
			params = new FifoMap();
		}
		// Keyed by the parameter's own name, so adding a second parameter with the same name
		// replaces the first and returns the replaced one, or null if the name was new.
		return (RPCParameter) params.put(theParam.getName(), theParam);
	}
	
	public RPCParameter getParameter(String theParamName) {
		if (params == null) return null;
		return (RPCParameter) params.get(theParamName);
	}
	
	public Object getParameterValue(String theParamName) {
		if (params == null) return null;
		RPCParameter param = (RPCParameter) params.get(theParamName);
		if (param == null) return null;
		return param.getValue();		
	}
	
	public Map getParameters() {
		if (params == null) return null;
		return params;		
	}
	
	public void setName(String theName) {
		name = theName;
	}
	
	public String getName() {
		// An unset name reads as the empty string, never null.
		return name == null ? "" : name;
	}

	/**
	 * Obtiene un array con los tipos(java.lang.Class) de los parametros.
	 * Los codigos de tipo son los asignados en RPCParameter.setDataType
	 */
	public Class[] getParameterTypesArray() {
		if (params != null) {
			// Index i gets the Class for the i-th value in iteration order, the same order
			// getParameterValuesArray uses. Capitalised type codes map to wrapper classes and
			// lowercase ones to primitives (code 4 gives Integer.class, code 5 gives
			// Integer.TYPE), XML code 15 maps to String and the unrecognised code -1 maps to
			// Object. A code outside this chain leaves its slot null.
			Class[] arrParams = new Class[params.size()];
			RPCParameter currParam = null;
			Iterator it = params.values().iterator();
			int i = 0;
			while (it.hasNext()) {
				currParam = (RPCParameter) it.next();
				if ( currParam.getDataTypeCode() == 3 ) {
					arrParams[i] = String.class;	
				} else if ( currParam.getDataTypeCode() == 4 ) {
					arrParams[i] = Integer.class;	
				} else if ( currParam.getDataTypeCode() == 5 ) {
					arrParams[i] = Integer.TYPE;	
				} else if ( currParam.getDataTypeCode() == 8 ) {
					arrParams[i] = Double.class;	
				} else if ( currParam.getDataTypeCode() == 9 ) {
					arrParams[i] = Double.TYPE;	
				} else if ( currParam.getDataTypeCode() == 6 ) {
					arrParams[i] = Long.class;	
				} else if ( currParam.getDataTypeCode() == 7 ) {
					arrParams[i] = Long.TYPE;	
				} else if ( currParam.getDataTypeCode() == 10 ) {
					arrParams[i] = Float.class;	
				} else if ( currParam.getDataTypeCode() == 11 ) {
					arrParams[i] = Float.TYPE;	
				} else if ( currParam.getDataTypeCode() == 12 ) {
					arrParams[i] = Boolean.class;
				} else if ( currParam.getDataTypeCode() == 13 ) {
					arrParams[i] = Boolean.TYPE;
				} else if ( currParam.getDataTypeCode() == 14 ) {
					arrParams[i] = java.util.Date.class;
				} else if ( currParam.getDataTypeCode() == 15 ) {
					arrParams[i] = String.class;	
				} else if ( currParam.getDataTypeCode() == -1 ) {
					arrParams[i] = Object.class;	
				}
					
				i++;
			}
			return arrParams;
		}
		// Null, not an empty array, when no parameter map exists.
		return null;
	}

	/**
	 * Obtiene un array con los valores(java.lang.Object) de los parametros.
	 * Los valores recuperados son siempre objetos
	 */
	public Object[] getParameterValuesArray() {
		if (params != null) {
			// Values are returned as stored, so primitive-typed parameters come back boxed; an int
			// parameter holds an Integer.
			Object[] paramValuesArr = new Object[params.size()];
			RPCParameter currParam = null;
			Iterator it = params.values().iterator();
			int i = 0;
			while (it.hasNext()) {
				currParam = (RPCParameter) it.next();
				paramValuesArr[i] = currParam.getValue();					
				i++;
			}
			return paramValuesArr;
		}

		return null;
	}
	
	public String getJavaScript() {
		StringBuffer sb = new StringBuffer();
		// The script variable is 'f' followed by the name as returned by
		// StringUtils.capitalizeFirstLetter; each parameter's own statement is emitted first so
		// its variable exists before addParam refers to it.
		String funcVar = new StringBuffer("f").append(StringUtils.capitalizeFirstLetter(name)).toString();
		sb.append(new StringBuffer("var ").append(funcVar).append(" = new FunctionElement('").append(name).append("');\r\n").toString());
		if (params != null) {
			RPCParameter currParam = null;
			Iterator it = params.values().iterator();
			while (it.hasNext()) {
				currParam = (RPCParameter) it.next();
				sb.append(currParam.getJavaScript());
			}

			// One addParam call per key, building the variable name as RPCParameter.getJavaScript
			// does ('p' plus the capitalised name); the names line up when keys equal parameter
			// names, as putParameter ensures.
			String paramVar = null;
			String paramName = null;
			Iterator it1 = params.keySet().iterator();
			while (it1.hasNext()) {
				paramName = (String) it1.next();
				paramVar = new StringBuffer("p").append(StringUtils.capitalizeFirstLetter(paramName)).toString();
				sb.append(
						new StringBuffer(funcVar).append(".addParam(")
												 .append(paramVar).append(");\r\n;")
												 .toString());
			}			
		}

		return sb.toString();
	}
	
	/**
	 * Obtiene el nodo XMLNode de la función y todos su subnodos
	 */
	XMLNode getXMLNode() {
		// Produces a function element with a name attribute and one param subnode per parameter,
		// in map order.
		XMLNode functionNode = new XMLNode("function");
		functionNode.addAttribute("name", name);
		if (params != null) {
			RPCParameter currParam = null;
			Iterator it = params.values().iterator();
			while (it.hasNext()) {
				currParam = (RPCParameter) it.next();
				functionNode.addSubNode(currParam.getXMLNode());
			}			
		}
		
		return functionNode;
	}
	
	/**
	 * Obtiene la función y todos sus parámetros en XML
	 */
	public String toXML() {
		return getXMLNode().toString();
	}

	public String getSignature() {
		String strOut = "";
		// Traced: name sum with int a and XML b gives "sum( " then "int a", then ",String-XML b",
		// then " )", i.e. "sum( int a,String-XML b )". With no name the " )" is still appended.
		if (name != null) strOut = new StringBuffer(strOut).append(name).append("( ").toString() ;
		if (params != null) {
			RPCParameter currParam = null;
			int i = 0;
			Iterator it = params.values().iterator();
			while (it.hasNext()) {
				currParam = (RPCParameter) it.next();
				if (i++ != 0) strOut = new StringBuffer(strOut).append(",").toString();
				// XML parameters are labelled String-XML because setValue stores their value as
				// the raw string.
				if (currParam.getDataTypeCode() == 15) {
					strOut = new StringBuffer(strOut).append("String-XML ").append(currParam.getName()).toString();
				} else{
					strOut = new StringBuffer(strOut).append(currParam.getDataType()).append(" ").append(currParam.getName()).toString();
				}
			}
		}
		strOut = new StringBuffer(strOut).append(" )").toString();
		return strOut;
	}
	
	public String toString() {
		String strOut = "";
		// Uses each parameter's toString, which starts with a space, so sum with a=5 and b=3 gives
		// "sum(  int a=5, int b=3 )".
		if (name != null) strOut = new StringBuffer(strOut).append(name).append("( ").toString();
		if (params != null) {
			RPCParameter currParam = null;
			int i = 0;
			Iterator it = params.values().iterator();
			while (it.hasNext()) {
				currParam = (RPCParameter) it.next();
				if (i++ != 0) strOut = new StringBuffer(strOut).append(",").toString();
				strOut = new StringBuffer(strOut).append(currParam.toString()).toString();
			}
		}
		strOut = new StringBuffer(strOut).append(" )").toString();
		return strOut;
	}
}
