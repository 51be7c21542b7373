package com.solmevo.r01f.xml.marshalling;

import java.io.Serializable;

/**
 * <p>
 * Mapeo de un miembro de una clase (elemento <code>member</code> del fichero de mapeo)
 * </p>
 * dataType: 1 String, 2 Integer, 3 int, 4 Long, 5 long, 6 Double, 7 double, 8 Float, 9 float, 10 Boolean,
 * 11 boolean, 12 java.util.Date, 13 java.sql.Date, 14 clase mapeada, 15 objeto que se asigna tal cual.<br>
 * collection: -1 ninguna, 0 array, 1 Hashtable, 2 HashMap, 3 XMLMap, 4 StateMap, 5 HashMap, 6 Vector,
 * 7 ArrayList, 8 ArrayList, 9 LinkedHashMap.<br>
 * relation (con el objeto que lo contiene): -1 ninguna, 0 composicion, 1 agregacion.
 */
public class MemberMap
	implements Serializable {

	private static final long serialVersionUID = 2947176003518720933L;

	///////////////////////////////////////////////////////////////////////////////////////////
	//	ATTRIBUTES
	///////////////////////////////////////////////////////////////////////////////////////////
	public String name;
	public int dataType;
	/** Texto del tipo en el mapeo: "String", "date (dd/MM/yyyy)", o el nombre de la clase (de los elementos si es una coleccion) */
	public String dataTypeName;
	public int collection = -1;
	public String collectionName;
	public boolean isOID;
	public boolean isTransient;
	public int relation = -1;
	/** Mapeo de la clase del miembro (o de sus elementos) si es una clase mapeada */
	public ClassMap classMap;
	/** Mapeo de la clase que declara el miembro */
	public ClassMap declaringClassMap;

/////////////////////////////////////////////////////////////////////////////////////////
//	CONSTRUCTOR
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor vacío
	 */
	public MemberMap() {
	}
	/**
	 * Constructor a partir del nombre, tipo y si es oid
	 */
	public MemberMap(final String newName,final int newDataType,final boolean newIsOID) {
		this();
		this.name = newName;
		this.dataType = newDataType;
		this.isOID = newIsOID;
	}
/////////////////////////////////////////////////////////////////////////////////////////
//	BUSINESS METHODS
/////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * @return si los valores se recogen en una lista: array, Vector o ArrayList
	 */
	public boolean isList() {
		return this.collection == 0 || this.collection == 6 || this.collection == 7 || this.collection == 8;
	}
	/**
	 * @return si los valores se recogen en un mapa
	 */
	public boolean isMap() {
		return this.collection == 1 || this.collection == 2 || this.collection == 3 || this.collection == 4
			|| this.collection == 5 || this.collection == 9;
	}
}
