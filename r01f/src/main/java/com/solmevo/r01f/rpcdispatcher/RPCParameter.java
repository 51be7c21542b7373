/*
 * Holds one typed parameter of a remote call: a name, a type name, a numeric type code derived
 * from it, and a value converted from its string form. setDataType must run before setValue,
 * because setValue chooses its conversion by the current code; the three-argument constructor
 * keeps that order. The stored value is rendered as a JavaScript Parameter statement, an XML param
 * node or a readable string, with dates in XML written in RPCConstants.DATE_SERIALIZE_FORMAT.
 */
package com.solmevo.r01f.rpcdispatcher;

import com.solmevo.r01f.util.DateUtils;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xmlbuilder.XMLNode;

import java.util.Date;

public class RPCParameter {

	private String name = null;
	private String dataType = null;
	/**
	 * -1 means no recognised type; RPCFunction maps it to Object.class and setValue leaves the
	 * value unchanged for it.
	 */
	private int dataTypeCode = -1;
	private Object value = null;

	public RPCParameter() {
	}

	public RPCParameter(String newName, String newDataType) {
		name = newName;
		dataType = newDataType;
		// A null type is accepted here and leaves the code at -1, since setDataType calls equals
		// on its argument.
		if (newDataType != null) {
			setDataType(newDataType);
		}
		value = null;
	}

	public RPCParameter(String newName, String newDataType, String newValue)
			throws RPCException {
		name = newName;
		setDataType(newDataType);
		setValue(newValue);
	}

	public void setName(String newName) {
		name = newName;
	}

	public String getName() {
		return name == null ? "" : name;
	}

	public void setDataType(String newDataType) {
		dataType = newDataType;

		// Matching is case-sensitive: capitalised names select wrapper codes and lowercase ones
		// primitive codes ('Integer' is 4, 'int' is 5). An unmatched name is still stored in
		// dataType but leaves the previous code untouched.
		if (newDataType.equals("String")) {
			dataTypeCode = 3;
		} else if (newDataType.equals("Double")) {
			dataTypeCode = 8;
		} else if (newDataType.equals("double")) {
			dataTypeCode = 9;
		} else if (newDataType.equals("Integer")) {
			dataTypeCode = 4;
		} else if (newDataType.equals("int")) {
			dataTypeCode = 5;
		} else if (newDataType.equals("Float")) {
			dataTypeCode = 10;
		} else if (newDataType.equals("float")) {
			dataTypeCode = 11;
		} else if (newDataType.equals("Long")) {
			dataTypeCode = 6;
		} else if (newDataType.equals("long")) {
			dataTypeCode = 7;
		} else if (newDataType.equals("Boolean")) {
			dataTypeCode = 12;
		} else if (newDataType.equals("boolean")) {
			dataTypeCode = 13;
		} else if (newDataType.equals("Date")) {
			dataTypeCode = 14;
		} else if (newDataType.equals("XML")) {
			dataTypeCode = 15;
		}
	}

	public String getDataType() {
		return dataType == null ? "" : dataType;
	}

	public int getDataTypeCode() {
		return dataTypeCode;
	}

	public void setValue(String newValue) throws RPCException {
		try {
			// The literal text "null" means no value: String, XML and wrapper types store null,
			// primitive types store zero ('int' with "null" gives Integer 0), and Date stores the
			// current time.
			if (dataTypeCode == 3) {
				value = newValue.equals("null") ? null : (Object) newValue;
			} else if (dataTypeCode == 8) {
				value = newValue.equals("null") ? null : new Double(newValue);
			} else if (dataTypeCode == 9) {
				value = newValue.equals("null") ? new Double(0) : new Double(
						newValue);
			} else if (dataTypeCode == 4) {
				value = newValue.equals("null") ? null : new Integer(newValue);
			} else if (dataTypeCode == 5) {
				value = newValue.equals("null") ? new Integer(0) : new Integer(
						newValue);
			} else if (dataTypeCode == 10) {
				value = newValue.equals("null") ? null : new Float(newValue);
			} else if (dataTypeCode == 11) {
				value = newValue.equals("null") ? new Float(0) : new Float(
						newValue);
			} else if (dataTypeCode == 6) {
				value = newValue.equals("null") ? null : new Long(newValue);
			} else if (dataTypeCode == 7) {
				value = newValue.equals("null") ? new Long(0) : new Long(
						newValue);
			} else if ((dataTypeCode == 12)
					|| (dataTypeCode == 13)) {
				// Any text other than exactly "true", including "null" or "TRUE", yields false for
				// both Boolean and boolean.
				if (newValue.equals("true")) {
					value = new Boolean(true);
				} else {
					value = new Boolean(false);
				}
			} else if (dataTypeCode == 14) {
				value = newValue.equals("null") ? new java.util.Date()
						: DateUtils.getDateFromFormatedString(newValue,
								RPCConstants.DATE_SERIALIZE_FORMAT);
			} else if (dataTypeCode == 15) {
				value = newValue.equals("null") ? null : (Object) newValue;
			}		
		} catch (NumberFormatException nfEx) {
			throw new RPCException(
					new StringBuffer("La cadena suministrada como valor del parametro (").append(newValue)
							.append(") no puede convertirse al tipo de datos del parametro (")
							.append(dataType).append("): ")
							.append(nfEx.toString()).toString());
		}
	}

	public Object getValue() {
		return value;
	}

	public String getJavaScript() {
		StringBuffer sb = new StringBuffer();
		// The variable is 'p' plus the name via StringUtils.capitalizeFirstLetter, the same
		// variable RPCFunction.getJavaScript passes to addParam.
		sb.append("var p");
		sb.append(StringUtils.capitalizeFirstLetter(name));
		sb.append(" = new Parameter('");
		sb.append(escapeJS(name));
		sb.append("','");
		sb.append(escapeJS(dataType));
		sb.append("','");
		// A null value is written unquoted-null text inside the quotes, so the script gets the
		// string 'null', the marker setValue treats as no value.
		sb.append(value != null ? escapeJS(value.toString()) : "null"); // Hay que exprezar los valores primitivos
										// como objetos ( cuidado con la fecha
										// !!! )
		sb.append("');\r\n");

		return sb.toString();
	}

	private static String escapeJS(String s) {
		if (s == null) {
			return "null";
		}
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
					|| c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				String hex = Integer.toHexString(c);
				out.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					out.append('0');
				}
				out.append(hex);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Obtiene en formatro XMLNode del parámetro
	 */
	XMLNode getXMLNode() {
		XMLNode paramNode = new XMLNode("param"); 
		paramNode.addAttribute("name",name);
		paramNode.addAttribute("type",dataType);
		String paramValue = null;
		// Serialised in setValue's input forms: null as "null", dates in the shared serialize
		// format, XML as raw text so it stays markup, and every other value entity-encoded.
		if (value == null) {
			paramValue = "null";
		} else if (dataTypeCode == 14) {
			paramValue = DateUtils.getDateFormated((java.util.Date)value,RPCConstants.DATE_SERIALIZE_FORMAT);
		} else if (dataTypeCode == 15) {
			paramValue = value.toString();
		} else {
			paramValue = StringUtils.encodeXMLEntities(value.toString());
		}
		paramNode.setNodeValue(paramValue);
		return paramNode;
	}

	/**
	 * Obtiene el parametro en formato XML
	 */
	public String toXML() {
		return getXMLNode().toString();
	}

	public String toString() {
		String strOut = "";
		// Each present part gets a leading space, so type int, name a and value 5 give " int a=5";
		// a null value prints as null.
		if (dataType != null)
			strOut = new StringBuffer(strOut).append(" ").append(dataType).toString();
		if (name != null)
			strOut = new StringBuffer(strOut).append(" ").append(name).toString();
		strOut = new StringBuffer(strOut).append("=").append(value != null ? value: "null").toString();
		return strOut;
	}
}
