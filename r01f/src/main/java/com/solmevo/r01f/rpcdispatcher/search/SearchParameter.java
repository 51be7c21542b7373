package com.solmevo.r01f.rpcdispatcher.search;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A named search condition made of an operator code and zero or more values. It builds text forms
 * of itself for logs and displays.
 */
public class SearchParameter {
	/**
	 * Operadores para las operaciones de busqueda
	 */
	public static final int OPERATOR_EQ 	= 0;
	public static final int OPERATOR_NEQ 	= 1;
	public static final int OPERATOR_GT 	= 2;
	public static final int OPERATOR_GTE	= 3;
	public static final int OPERATOR_LT 	= 4;
	public static final int OPERATOR_LTE	= 5;
	public static final int OPERATOR_LIKE 	= 6;
	public static final int OPERATOR_BETWEEN = 7;
	public static final int OPERATOR_ANY	= 8;
	public static final int OPERATOR_ALL	= 9;

	/**
	 * This array is indexed by the OPERATOR_* constants, so its order must match them; for
	 * example, OPERATOR_LIKE = 6 maps to "LIKE". The constructors store the operator without
	 * checking it, and every text form reads this array with it, so only 0..9 can be rendered.
	 */
	private static final String _operatorDefs[] = { "="
												  , "<>"
												  , ">"
												  , ">="
												  , "<"
												  , "<="
												  , "LIKE"
												  , "BETWEEN"
												  , "ANY"
												  , "ALL"
												  };

	private String _name;
	private String _description;
	private int _operator = SearchParameter.OPERATOR_EQ;
	private List _value;

	public SearchParameter() {
	}
	/**
	 * Constructor base
	 * @param newParameterName Nombre del parametro de la operacion de busqueda
	 * @param newParameterDescription Descripcion del parametro
	 */
	public SearchParameter(final String newParameterName,
						   final String newParameterDescription) {
		this();
		// The name is required: a null or empty name throws. A null description falls back to the
		// name.
		if (newParameterName == null || newParameterName.length() <= 0) {
			throw new IllegalArgumentException("Error en el constructor del objeto SearchParameter: Uno de los parametros de entrada no es valido");
		} else {
			_name = newParameterName;
			_description = newParameterDescription;
			if (_description == null) _description = newParameterName;
		}
	}
	/**
	 * Constructor base
	 * @param newParameterName Nombre del parametro de la operacion de busqueda
	 * @param newParameterDescription Descripcion del parametro
	 * @param newOperator Operador para la operacion de busqueda
	 */
	public SearchParameter(final String newParameterName,
						   final String newParameterDescription,
						   final int newOperator) {
		this(newParameterName,newParameterDescription);
		_operator = newOperator;
	}
	/**
	 * Constructor base
	 * @param newParameterName Nombre del parametro de la operacion de busqueda
	 * @param newParameterDescription Descripcion del parametro
	 * @param newOperator Operador para la operacion de busqueda
	 * @param newValue Valor del parametro
	 */
	public SearchParameter(final String newParameterName,
						   final String newParameterDescription,
						   final int newOperator,
						   final String newValue) {
		this(newParameterName,newParameterDescription,newOperator);
		// A null value leaves _value null, so the text forms show only the name and the operator.
		if (newValue == null) return;
		if (_value == null) _value = new ArrayList();
		_value.add(new SearchParameterValue(newValue));
	}
	/**
	 * Constructor base
	 * @param newParameterName Nombre del parametro de la operacion de busqueda
	 * @param newParameterDescription Descripcion del parametro
	 * @param newOperator Operador para la operacion de busqueda
	 * @param newValue Valor del parametro
	 * @param newValueDescription Descripcion del valor del parametro
	 */
	public SearchParameter(final String newParameterName,
						   final String newParameterDescription,
						   final int newOperator,
						   final String newValue,
						   final String newValueDescription) {
		this(newParameterName,newParameterDescription,newOperator);
		if (newValue == null) return;
		if (_value == null) _value = new ArrayList();
		_value.add(new SearchParameterValue(newValue,newValueDescription));
	}
	/**
	 * Constructor base
	 * @param newParameterName Nombre del parametro de la operacion de busqueda
	 * @param newParameterDescription Descripcion del parametro
	 * @param newOperator Operador para la operacion de busqueda
	 * @param newValues Valores del parametro
	 */
	public SearchParameter(final String newParameterName,
						   final String newParameterDescription,
						   final int newOperator,
						   final String[] newValues) {
		this(newParameterName,newParameterDescription,newOperator);
		// A null or empty array leaves _value null. Null elements inside the array are still
		// added.
		if (newValues != null && newValues.length != 0) {
			if (_value == null) _value = new ArrayList();
			for (int i=0; i < newValues.length; i++) {
				_value.add(new SearchParameterValue(newValues[i]));
			}
		}
	}
	/**
	 * Constructor base
	 * @param newParameterName Nombre del parametro de la operacion de busqueda
	 * @param newParameterDescription Descripcion del parametro
	 * @param newOperator Operador para la operacion de busqueda
	 * @param newValues Valores del parametro
	 * @param newValuesDescriptions Descripciones de los valores del parametros
	 */
	public SearchParameter(final String newParameterName,
						   final String newParameterDescription,
						   final int newOperator,
						   final String[] newValues,
						   final String[] newValuesDescriptions) {
		this(newParameterName,newParameterDescription,newOperator);
		if (newValues != null && newValues.length != 0) {
			// Values and descriptions are paired by index, so the lengths must match. The
			// descriptions are checked only when at least one value is given.
			if (newValuesDescriptions == null || newValues.length != newValuesDescriptions.length) {
				throw new IllegalArgumentException("Error al establecer el parametro de busqueda: Se intenta crear un parametro de busqueda multiple complejo (valor:descripcion) pero la lista de valoresv no tiene el mismo tama\u00f1o que la lista de descripciones del valor");
			} else {
				if (_value == null) _value = new ArrayList();
				for (int i=0; i < newValues.length; i++) {
					// The value becomes the inner object's code and the description becomes its
					// value. getValue therefore yields the code, and getDescription yields the
					// description.
					_value.add(new SearchParameterValue(newValues[i],newValuesDescriptions[i]));
				}
			}
		}
	}

	/**
	 * Renders the description, the operator and the quoted codes joined by commas. For example,
	 * description "Edad", OPERATOR_GT and values "18","21" give "Edad > '18','21'".
	 */
	public String getValue() {
		StringBuffer sb = new StringBuffer("");
		if (_description != null) sb.append(_description);
		sb.append(" " + _operatorDefs[_operator] + " ");
		if (_value != null) {
			SearchParameterValue currValue = null;
			for (Iterator it=_value.iterator(); it.hasNext();) {
				currValue = (SearchParameterValue) it.next();
				sb.append("'" + currValue.getValue() + "'");
				if (it.hasNext()) sb.append(",");
			}
		}
		return sb.toString();
	}
	public String getDescription() {
		return _composeDescription(false);
	}

	public String toString() {
		return _composeDescription(true);
	}
	/**
	 * Compone la descripcion del elemento
	 * @param showParamDescription si es true se monstrará la descripcion del parametro
	 * @return Descripcion del elemento
	 */
	private String _composeDescription(boolean showParamDescription) {
		StringBuffer sb = new StringBuffer("");
		if (_name != null) sb.append(_name);
		// With showParamDescription true, the result adds "[description]" and code:value pairs.
		// Otherwise it shows only the value descriptions. For example, name "edad", description
		// "Edad", value "18" with description "dieciocho" gives "edad [Edad] = 18:dieciocho" or
		// "edad = dieciocho".
		if (showParamDescription && _description != null) sb.append(" [" + _description + "]");
		sb.append(" " + _operatorDefs[_operator] + " ");
		if (_value != null) {
			SearchParameterValue currValue = null;
			for (Iterator it=_value.iterator(); it.hasNext();) {
				currValue = (SearchParameterValue) it.next();
				if (showParamDescription) {
					sb.append(currValue.toString());
				} else {
					sb.append(currValue.getDescription());
				}
				if (it.hasNext()) sb.append(",");
			}
		}
		return sb.toString();
	}

	// Clases "Inner"
	private class SearchParameterValue {
		private String _code;
		private String _value;

		public SearchParameterValue() {
		}
		public SearchParameterValue(final String newValue) {
			this();
			_value = newValue;
		}
		public SearchParameterValue(final String newCod,
									final String newValue) {
			this();
			_code = newCod;
			_value = newValue;
		}

		/**
		 * Prefers a non-empty code, then a non-empty value. Otherwise it returns null, which
		 * getValue of the outer class prints as 'null'.
		 */
		public String getValue() {
			if (_code != null) {
				if (_code.length() > 0) return _code;
			}
			if (_value != null) {
				if (_value.length() > 0) return _value;
			}
			return null;
		}
		public String getDescription() {
			// Prefers the value over the code. An empty string is returned as is here, unlike in
			// getValue, and "" is returned only when both are null.
			if (_value != null) return _value;
			if (_code != null) return _code;
			return "";
		}

		public String toString() {
			// A missing part prints as empty, so a value with code only shows as "18:".
			return (_code == null ? "" : _code) + ":" + (_value == null ? "" : _value);
		}
	}
}
