package com.solmevo.r01f.jvt;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.util.CollectionConverterException;
import com.solmevo.r01f.util.CollectionUtils;
import com.solmevo.r01f.util.DateUtils;
import com.solmevo.r01f.util.StringUtils;
import com.solmevo.r01f.xml.marshalling.ClassMap;
import com.solmevo.r01f.xml.marshalling.MemberMap;
import com.solmevo.r01f.xml.marshalling.XOMap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Date;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compara arboles de objetos JVT
 */
public class JVTComparator {
	//------------------------------------------------------------------------------------------
	//	TIPOS DE OPERACIONES
	//------------------------------------------------------------------------------------------
	public class PlanTableOperation {
		public static final int PARENT_OBJECT = 0;
		public static final int CHILD_OBJECT = 1;
		
		public static final int OPERATION_UPDATE_STATE = 0;
		public static final int OPERATION_INSERT_NEW = 1;
		public static final int OPERATION_DELETE = 2;
		public static final int OPERATION_LINK_AGGREGATION = 3;
		public static final int OPERATION_UNLINK_AGGREGATION = 4;
		public static final int OPERATION_ADD_COMPOSITION = 5;
		public static final int OPERATION_DELETE_COMPOSITION = 6;
		
		/**
		 * This is an index into OPERATION_DESCS and must be one of the OPERATION_ codes from 0 to
		 * 6. args holds {obj} for INSERT_NEW and DELETE, and {parent, child} for the link, unlink,
		 * composition and UPDATE_STATE operations. The parent is null for the root's UPDATE_STATE.
		 */
		public int operation;
		public Object[] args;
		
		public PlanTableOperation() {
			// nothing
		}
		public PlanTableOperation(final int op,Object[] theArgs) {
			operation = op;
			args = theArgs;
		}
		/**
		 * Retorna el objeto toString
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			// The description array is indexed by the operation code, so the order of
			// OPERATION_DESCS must match the constants. A code outside 0 to 6 throws.
			sb.append(StringUtils.lPadWithChar(OPERATION_DESCS[operation] + ">>",' ',20));
			if (args != null)
				for (int i=0; i<args.length; i++) {
					sb.append("[");
					sb.append((args[i] != null ? args[i].getClass().getName() : "null"));
					sb.append("]");
				}
			return sb.toString();
		}
	}
	//------------------------------------------------------------------------------------------
	//	ATTRIBUTES
	//------------------------------------------------------------------------------------------
	private static final Logger log = LoggerFactory.getLogger(JVTComparator.class);
	/**
	 * Set by doComparision. getObjectOid depends on it, so a comparison must run first.
	 */
	private XOMap _map = null;
	private LinkedList<PlanTableOperation> _theList = null;
	/**
	 * This is a cursor into _theList. It points at the next element nextOperation will return.
	 */
	private int _theListIndex = 0;
	//------------------------------------------------------------------------------------------
	//	CONSTRUCTOR
	//------------------------------------------------------------------------------------------
	/**
	 * Constructor del objeto u operador jvt
	 */
	public JVTComparator() {
		// nothing
	}
	/**
	 * Compara los objetos S1 y S2 y laboriosamente (¡?) devuelve un array de operaciones a realizar para hacer
	 * que el objeto S1 sea igual al objeto S2....
	 * @param map el mapeo completo de la aplicacion
	 * @param objS1 un objeto vacío
	 * @param objS2 y el objeto con los datos
	 * @throws JVTComparatorException si se produce algun error
	 */
	public JVTComparator(final XOMap map,final Object objS1,final Object objS2) throws JVTComparatorException {
		// The comparison runs at construction, so the plan can be read right away.
		this();
		this.doComparision(map,objS1,objS2);
	}
	/**
	 * Compone un texto con las operaciones que se deben llevar a cabo para el caso en cuestion.
	 */
	public String composeDebugInfo() {
		StringBuffer sb = new StringBuffer("");
		PlanTableOperation op = null;
		try {
			// This walks the shared cursor from its current position to the end. Afterwards
			// nextOperation returns null, and operations already consumed are not listed.
			op = this.nextOperation();
			while (op != null) {
				sb.append(op.toString());
				if (op.args != null) {
					// Only 1- or 2-argument operations get their OIDs printed.
					if (op.args.length == 1)
						sb.append(" OIDs = " + (op.args[0] != null ? this.getObjectOid(op.args[0]) : "{obj null}"));
					else if (op.args.length == 2)
						sb.append(" OIDs = " + (op.args[0] != null ? this.getObjectOid(op.args[0]) : "{obj null}") + "," + (op.args[1] != null ? this.getObjectOid(op.args[1]) : "{obj null}"));
				}
				sb.append("\r\n");
				op = this.nextOperation();
			}
		} catch (JVTComparatorException jvtEx) {
			// On failure, the text gathered so far plus the error message is returned. The cursor
			// stays just past the operation that failed.
			jvtEx.printStackTrace(System.out);
			sb.append(jvtEx.getMessage());
		}
		return sb.toString();
	}
	/**
	 * Compone un texto con las operaciones que se deben llevar a cabo para el caso en cuestion.
	 * @param planList lista de operaciones
	 */
	public static String composeDebugInfo(final List<PlanTableOperation> planList) {
		// A null plan gives "No ops", and an empty plan gives only the header line.
		if (planList == null) return "No ops";
		StringBuffer sb = new StringBuffer("Operations:\r\n");
		for (PlanTableOperation po : planList) {
			sb.append("\t");
			sb.append(po.toString());
			sb.append("\r\n");
		}
		return sb.toString();
	}
	/**
	 * Resetea el operador
	 */
	public void reset() {
		// This discards the plan as well as rewinding, so nextOperation returns null until
		// doComparision runs again.
		_theList = null;
		_theListIndex = 0;
	}
	/**
	 * Hace la comparacion...
	 * @param map el mapeo completo de la aplicacion
	 * @param objS1 un objeto vacío
	 * @param objS2 y el objeto con los datos
	 * @throws JVTComparatorException si se produce algun error
	 */
	public void doComparision(final XOMap map, final Object objS1,final Object objS2) throws JVTComparatorException {
		_map = map;
		if (_map == null)
			throw new JVTComparatorException("Error al iniciar la comparacion: El mapa de definicion de clases es nulo!!!");
		// At least one side must exist. A null S1 means insert, and a null S2 means delete.
		if (objS1 == null && objS2 == null)
			throw new JVTComparatorException("Los objetos a comparar no pueden ambos ser nulos");
			
		//	Iniciar
		log.debug("Iniciando la comparacion...");
		_theListIndex = 0;
		// S2 null means the root is deleted: only a DELETE is planned and its members are not
		// examined. S1 null means the root is new: its members are compared against nulls and the
		// INSERT_NEW is put first, so the parent exists before any child operation runs.
		if (objS2 == null) {
			//	El objeto S2 es null -> crear una lista y añadir el objeto a borrar
			//	OJO!!!! No procesamos el estado porque sera cual sea ya desaparecera...
			_theList = new LinkedList<PlanTableOperation>();
			_theList.add(new PlanTableOperation(PlanTableOperation.OPERATION_DELETE,new Object[]{objS1}));				
		} else {
			//	comparar las referencias a otros objetos
			//	>> se supone que el estado de los miembros simples no tiene sentido
			//	ya que en origen son siempre colecciones...
			_theList = this._processObjMembers(objS1,objS2);
			//	analizar el estado...
			if (objS1 != null && objS2 != null) {
				Class objClassDef = objS1.getClass();
				ClassMap classMap = _map.getClassFromClassName(ReflectionUtils.getClassNameFromCompleteClassName(objClassDef.getName()));
				MemberMap difMember = _areInSameState(objS1,objS2,classMap);
				if (difMember != null) {
					//	Agregando operacion de actualizacion de estado (sin objeto padre)
					log.debug("\t\t\t ooooooo actualizando el estado del objeto padre (difieren en el miembro " + difMember.name + ")");
					// The root's state update goes at the head of the plan. Its parent slot is
					// null because the root has no parent.
					_theList.addFirst(new PlanTableOperation(PlanTableOperation.OPERATION_UPDATE_STATE,new Object[]{null,objS2}));
				}
			} else if (objS1 == null) {
				//	en origen no existe el objeto -> crear una lista y añadir el objeto a insertar
				//	OJO!!!! No procesamos el estado porque sera cual sea ya desaparecera...
				//	NOTA: El objeto insert es el PRIMERO en la lista
				_theList.addFirst(new PlanTableOperation(PlanTableOperation.OPERATION_INSERT_NEW,new Object[]{objS2}));				
			}
		}
	}
	/**
	 * Devuelve la siguiente operacion
	 */
	public PlanTableOperation nextOperation() {
		if (_theList == null || _theListIndex < 0 || _theListIndex >= _theList.size()) return null;
		// The cursor moves forward after reading. For a 3-operation plan, two calls return
		// operations 0 and 1 and leave the cursor at 2.
		return _theList.get(_theListIndex++);
	}
	/**
	 * Devuelve la anterior operacion
	 */
	public PlanTableOperation prevOperation() {
		if (_theList == null || _theListIndex <= 0 || _theListIndex > _theList.size()) return null;
		// The cursor moves back before reading, so this returns the operation that nextOperation
		// just returned. Continuing the example above, it returns operation 1 and leaves the
		// cursor at 1.
		return _theList.get(--_theListIndex);
	}
	/**
	 * Devuelve el iterator de las operaciones
	 */
	public Iterator<PlanTableOperation> getPlanTableIterator() {
		// Returns null until a comparison has been run.
		if (_theList != null)
			return _theList.iterator();
		else
			return null;
	}
	/**
	 * Devuelve la lista de operaciones
	 */
	public List<PlanTableOperation> getPlanTable() {
		// Returns the list itself, which is the same one nextOperation walks.
		return _theList;
	}
	/**
	 * Laboriosa funcion para obtener el valor del campo OID de un objeto obtenido por reflection...
	 * @param obj el objeto
	 * @return el valor oid
	 * @throws JVTComparatorException si se produce algun error
	 */
	public Object getObjectOid(final Object obj) throws JVTComparatorException {
		// The OID is read from the field directly, not through accessors.
		if (obj == null) throw new JVTComparatorException("No se puede obtener el valor del miembro oid de un objeto null");
		String className = ReflectionUtils.getClassNameFromCompleteClassName(obj.getClass().getName());
		ClassMap objClassMap = _map.getClassFromClassName(className);
		if (objClassMap == null)
			throw new JVTComparatorException("No se ha definido la clase " + obj.getClass().getName() + " en el documento de mapeo. Revisalo!");
		MemberMap oidMember = objClassMap.getOIDMember();
		// With no OID member in the mapping, this logs a warning and returns null instead of
		// failing.
		if (oidMember == null) {
			log.warn("No se ha definido ningun miembro OID para la clase " + obj.getClass().getName() + " en el documento de mapeo. Revisalo!");
			return null;
		}
		try {
			return ReflectionUtils.getMemberValue(obj,oidMember.name,false);
		} catch (ReflectionException refEx) {
			throw new JVTComparatorException("Error al acceder al miembro " + oidMember.name + " de la clase " + obj.getClass().getName() + " para obtener su valor.",refEx);
		}
	}
	//------------------------------------------------------------------------------------------
	//	PRIVATE METHODS
	//------------------------------------------------------------------------------------------
	/**
	 * Procesa cada uno de los miembros de un objeto, recoge las operaciones a realizar en base a los cambios y devuelve una lista 
	 * @param objS1 un objeto vacío
	 * @param objS2 y el objeto con los datos
	 * @throws JVTComparatorException si se produce algun error 
	 */
	private LinkedList<PlanTableOperation> _processObjMembers(final Object objS1,final Object objS2) throws JVTComparatorException {
		if (objS1 == null && objS2 == null) return null;
		//	obtener el classmap de los objetos
		Class objClassDef = (objS1 != null ? objS1.getClass() : objS2.getClass());
		ClassMap classMap;
		classMap = _map.getClassFromClassName(ReflectionUtils.getClassNameFromCompleteClassName(objClassDef.getName()));
		//	obtener los miembros de la clase
		Field[] declaredFields = objClassDef.getDeclaredFields();

		//	recorrer los miembros de la clase y comparar cada uno
		Field currField = null;
		MemberMap currFieldMap = null;
		Object currFieldValue = null;
		Class currFieldValueClassDef = null;
		try {
			log.debug("Procesando los miembros del objeto: " + classMap.name);
			//	este sera el plan de las operaciones a llevar a cabo...
			LinkedList<PlanTableOperation> outPlan  = new LinkedList<PlanTableOperation>();
			StringBuffer traza = new StringBuffer(126);
			for(int f=0,fieldsLength=declaredFields.length; f<fieldsLength; f++) {
				currField = declaredFields[f];
				currFieldMap = classMap.getMember(currField.getName());
				traza.append("\tmiembro '");traza.append(currField);traza.append("': ");
				//	Excluir variables final static y transient
				if ((((Modifier.FINAL & currField.getModifiers()) != 0) && ((Modifier.STATIC & currField.getModifiers()) != 0)) ||
					((Modifier.TRANSIENT & currField.getModifiers()) != 0)) {
					traza.append("[static final] > NO se compara!");log.debug(traza.toString());
					continue;
				}
				if (currFieldMap == null)
					throw new JVTComparatorException("El miembro " + currField.getName() + " NO se ha definido en la clase " + objClassDef.getName() + ". Revisa el documento de mapeo");
				//	Excluir variables static 
				if(((Modifier.STATIC & currField.getModifiers()) != 0) || ((Modifier.TRANSIENT & currField.getModifiers()) != 0) || currFieldMap.isTransient) {
					traza.append("[est\u00e1tico/transient] > NO se compara!");log.debug(traza.toString());
					continue;
				}	
				//	obtener el valor del miembro
				currFieldValueClassDef = currField.getType();
				//	excluir miembros primitivos
				if (ReflectionUtils.isFinalInmutable(currFieldValueClassDef)) {
					traza.append("[tipo primitivo o inmutable] > NO hacer nada");log.debug(traza.toString());
					continue;
				}
				//	Obtener los dos valores del campo
				Object jvtS1 = (objS1 != null ? ReflectionUtils.getMemberValue(objS1,currFieldMap.name,false) : null);
				Object jvtS2 = (objS2 != null ? ReflectionUtils.getMemberValue(objS2,currFieldMap.name,false) : null);
				//	Array?
				boolean isArray = ReflectionUtils.isArray(currFieldValueClassDef);
				boolean isMap = ReflectionUtils.isMap(currFieldValueClassDef);
				boolean isList = ReflectionUtils.isList(currFieldValueClassDef);
				if (isArray || isMap || isList) {
					traza.append("[tipo complejo: ]");traza.append((isArray ? "Array" : ""));traza.append((isMap ? "Map" : ""));traza.append((isList ? "List" : ""));log.debug(traza.toString());
					// objS2 is passed as the parent, and _processSet calls getClass() on it, so
					// objS2 must be non-null here. Both shown callers only reach
					// _processObjMembers with a non-null objS2.
					LinkedList tempPlan =_processSet(objS2,currField,jvtS1,jvtS2);
					if (tempPlan != null) outPlan.addAll(tempPlan);
				} else {
					traza.append("[tipo complejo: ]");traza.append(currFieldValueClassDef.getName());log.debug(traza.toString());
					LinkedList tempPlan = _processObject(objS2,currField,jvtS1,jvtS2);
					if (tempPlan != null) outPlan.addAll(tempPlan);
				}
			}
			return outPlan;
		} catch (ReflectionException refEx) {
			refEx.printStackTrace(System.out);
			throw new JVTComparatorException("Error al obtener el valor del miembro " + currField.getName() + " de la clase " + objClassDef.getName(),refEx);
		}
	}
	/**
	 * Procesa un SET de claves
	 * @param parentObj el objeto padre
	 * @param parentField el campo del objeto padre que contiene el mapa o coleccion a procesar
	 * @param objsInS1 el objeto del conjunto S1
	 * @param objsInS2 el objeto del conjunto S2
	 * @return la lista de operaciones a llevar a cabo
	 * @throws JVTComparatorException si se produce algun error
	 */
	private LinkedList<PlanTableOperation> _processSet(final Object parentObj,final Field parentField,
													   final Object objsInS1,final Object objsInS2) throws JVTComparatorException {
		//	obtener la informacion del objeto padre
		Class parentObjClassDef = parentObj.getClass();
		ClassMap parentObjClassMap = _map.getClassFromClassName(ReflectionUtils.getClassNameFromCompleteClassName(parentObjClassDef.getName()));
		if (parentObjClassMap == null)
			throw new JVTComparatorException("La clase " + parentObjClassDef.getName() + " NO esta en el documento de mapeo. Revisalo!");
		//	obtener la informacion del miembro que aloja a los objetos a procesar
		MemberMap parentMember = parentObjClassMap.members.get(parentField.getName());
		if (parentMember == null)
			throw new JVTComparatorException("En la definici\u00f3n de la clase " + parentObjClassDef.getName() + " NO se encuentra un miembro " + parentField.getName() + ". Revisalo!");
		//	verificar el tipo de datos
		if (parentMember.dataTypeName == null)
			throw new JVTComparatorException("No se ha definido el tipo de datos contenido en la coleccion " + parentField.getName() + " del objeto " + parentObjClassDef.getName() + ". Revisa el documento de mapeo");
		//	obtener informacion sobre el tipo de datos contenidos dentro del objeto
		ClassMap childObjClassMap = _map.getClassFromClassName(parentMember.dataTypeName);
		String oidMemberName = (childObjClassMap.getOIDMember() != null ? childObjClassMap.getOIDMember().name : null);
		boolean useAccessors = childObjClassMap.useAccessors;
		Map objsMapInS1 = null,objsMapInS2 = null;
		try {
			// The collection code chooses the conversion: 0 is an array, 8 is a List and 5 is a
			// Map. Arrays and lists are re-keyed by the child's OID member, so elements are
			// matched by OID and not by position. Any other code leaves both maps null.
			if (parentMember.collection == 0) {
				//	Si la informacion esta alojada en array, pasarla a un mapa...
				log.debug("\t\tarray de objetos... convertir a un mapa");
				objsMapInS1 = CollectionUtils.convertArrayIntoMap(objsInS1,oidMemberName,useAccessors);
				objsMapInS2 = CollectionUtils.convertArrayIntoMap(objsInS2,oidMemberName,useAccessors);
			} else if (parentMember.collection == 8) {
				//	Si la informacion esta alojada en una lista, pasarla a un mapa...
				log.debug("\t\tlista de objetos... convertir a un mapa");
				objsMapInS1 = CollectionUtils.convertListIntoMap((List)objsInS1,oidMemberName,useAccessors);
				objsMapInS2 = CollectionUtils.convertListIntoMap((List)objsInS2,oidMemberName,useAccessors);
			} else  if (parentMember.collection == 5) {
				log.debug("\t\tmapa de objetos...");
				objsMapInS1 = (Map)objsInS1;
				objsMapInS2 = (Map)objsInS2;
			}
		} catch (CollectionConverterException ccEx) {
			throw new JVTComparatorException("Error al pasar la coleccion a mapa: " + ccEx.getMessage(),ccEx);
		}
		LinkedList<PlanTableOperation> outPlan = new LinkedList<PlanTableOperation>();
		//	- SUBCONJUNTO 1: OBJETOS AGREGADOS
		//	- SUBCONJUNTO 2: OBJETOS ELIMINADOS (respecto a S2)
		//	- SUBCONJUNTO 3: OBJETOS INALTERADOS EN AMBOS CONJUNTOS
		log.debug("\t\tobtener los cambios en el mapa: objetos a\u00f1adidos, eliminados y existentes");
		// The result holds the keys only in S2 at index 0, those only in S1 at index 1, and those
		// in both at index 2. _processSubSet looks each key up in both maps, and _processObject
		// picks insert, delete or update from which side is null.
		Collection[] changes = CollectionUtils.obtainChangesInMap(true,objsMapInS1,objsMapInS2);
		if (changes != null) {
			//	procesar los objetos nuevos:...
			//	- se supone que deberan ser insertados
			//	- sus relaciones con otros objetos se procesan mediante una llamada recursiva
			log.debug("\t\t\tprocesando objetos nuevos........" + (changes[0] == null ? 0 : changes[0].size()));
			// The plan for one collection always lists additions first, then removals, then
			// objects present in both.
			LinkedList<PlanTableOperation> insertOps = _processSubSet(parentObj,parentField,changes[0],objsMapInS1,objsMapInS2);
			if (insertOps != null) outPlan.addAll(insertOps);
			//	procesar los objetos eliminados: se supone que no tienen ninguna relacion con otros de campos...
			//	>>> OJO!!!! Aqui lo que nos interesa es enlazar (unlink) el objeto HIJO con el PADRE...
			//	NO SE LLAMA RECURSIVAMENTE... LOS OBJETOS HIJOS YA SERAN PROCESADOS MAS ADELANTE... NO AQUI
			log.debug("\t\t\tprocesando objetos borrados......" + (changes[1] == null ? 0 : changes[1].size()));
			LinkedList<PlanTableOperation> deleteOps = _processSubSet(parentObj,parentField,changes[1],objsMapInS1,objsMapInS2);
			if (deleteOps != null) outPlan.addAll(deleteOps);
			//	procesar los objetos existentes en ambos conjuntos.
			//	se supone que han sido actualizados... en cualquier otro caso, no superan el test de actualizacion y por tanto no seran actualizados
			log.debug("\t\t\tprocesando objetos existentes...." + (changes[2] == null ? 0 : changes[2].size()));
			LinkedList<PlanTableOperation> updateOps = _processSubSet(parentObj,parentField,changes[2],objsMapInS1,objsMapInS2);
			if (updateOps != null) outPlan.addAll(updateOps);
		}
		return (outPlan);
	}	
	/**
	 * Procesa un subconjunto de un SET de claves
	 * @param parentObj el objeto padre
	 * @param parentField el campo del objeto padre que contiene el mapa o coleccion a procesar
	 * @param keys las claves de los objetos contenidos en parentField
	 * @param objsMapInS1 los objetos contenidos en parentField custodiados por un mapa
	 * @param objsMapInS2 los objetos contenidos en parentField custodiados por un mapa
	 * @return la lista de operaciones a llevar a cabo
	 * @throws JVTComparatorException si se produce algun error
	 */
	private LinkedList<PlanTableOperation> _processSubSet(final Object parentObj,final Field parentField,final Collection keys,
														  final Map objsMapInS1,final Map objsMapInS2) throws JVTComparatorException {
		// Returns null for no keys, and callers check for that.
		if (keys == null || keys.size() == 0) return null;
		LinkedList<PlanTableOperation> outPlan = new LinkedList<PlanTableOperation>();
		Object key = null;
		Object objInS1 = null;
		Object objInS2 = null;
		LinkedList<PlanTableOperation> currObjOperations = null;
		for (Iterator it=keys.iterator(); it.hasNext();) {
			key = it.next();
			if (objsMapInS1 != null) objInS1 = objsMapInS1.get(key);
			if (objsMapInS2 != null) objInS2 = objsMapInS2.get(key);
			//	procesar el objeto
			currObjOperations = _processObject(parentObj,parentField,objInS1,objInS2);
			if (currObjOperations != null) outPlan.addAll(currObjOperations);
		}
		return outPlan;
	}
	/**
	 * Procesa un objeto cualquiera
	 * @param parentObj el objeto padre
	 * @param parentField el campo del objeto padre que contiene el mapa o coleccion a procesar
	 * @param objS1 el objeto en el conjunto S1
	 * @param objS2 el objeto en el conjunto S2
	 * @return la lista de operaciones a llevar a cabo
	 * @throws JVTComparatorException si se produce algun error
	 */
	private LinkedList<PlanTableOperation> _processObject(final Object parentObj,final Field parentField,
														  final Object objS1,final Object objS2) throws JVTComparatorException {
		if (objS1 == null && objS2 == null) return null;
		if (objS1 != null && objS2 != null && !(objS1.getClass().equals(objS2.getClass()))) 
			throw new JVTComparatorException("Los objetos a comparar no son de la misma clase!!!: " + objS1.getClass().getName() + "-" + objS2.getClass().getName());
		//	obtener la informacion del objeto y la clase de los objetos
		Class objClassDef = (objS1 != null ? objS1.getClass() : objS2.getClass());
		ClassMap classMap = _map.getClassFromClassName(ReflectionUtils.getClassNameFromCompleteClassName(objClassDef.getName()));
		if (classMap == null)
			throw new JVTComparatorException("La clase " + objClassDef.getName() + " NO esta en el documento de mapeo. Revisalo!");
		// The relation stays -1 when there is no parent, so the root object never gets link,
		// unlink or composition operations, only a state check and recursion.
		int relationWithParent = - 1;
		//	iniciar el plan de operaciones
		LinkedList<PlanTableOperation> outPlan = new LinkedList<PlanTableOperation>();
		StringBuffer traza = new StringBuffer();
		//	- procesar si el objeto esta relacionado con otros objetos dentro de un campo
		if (parentObj != null) {
			//	obtener la informacion del objeto padre
			Class parentObjClassDef = parentObj.getClass();
			ClassMap parentObjClassMap = _map.getClassFromClassName(ReflectionUtils.getClassNameFromCompleteClassName(parentObjClassDef.getName()));
			if (parentObjClassMap == null)
				throw new JVTComparatorException("La clase " + parentObjClassDef.getName() + " NO esta en el documento de mapeo. Revisalo!");
			//	obtener la informacion del miembro que aloja a los objetos a procesar
			MemberMap parentMember = parentObjClassMap.members.get(parentField.getName());
			if (parentMember == null)
				throw new JVTComparatorException("En la definici\u00f3n de la clase " + parentObjClassDef.getName() + " NO se encuentra un miembro " + parentField.getName() + ". Revisalo!");
			relationWithParent = parentMember.relation;
			//	- comprobar si un objeto nuevo o borrado ha cambiado en sus claves... en este caso procesarlo como si no fuera nuevo o borrado
			//	me explico:: un objeto ha sido agregado y su OIDS son: 1) uno existente en BBDD, y 2) otro nuevo
			//	el objeto no es realmente nuevo, sino que ha mutado el OIDS
			if (objS1 != null && objS2 != null) {
				String oidMemberName = (classMap.getOIDMember() != null ? classMap.getOIDMember().name : null);
				String oidAccessorMethod = classMap.getOidAccessorMethodName();
				boolean useAccesorsLocal = classMap.useAccessors;
				// With neither an OID member nor an OID accessor, there is no way to detect a key
				// change. In that case only state and members are processed.
				if (oidMemberName == null && oidAccessorMethod == null) {
					//	NO se define un miembro OID... pasar...
					traza = new StringBuffer("\t\t\t          >> No se define un miembro OID... pasar...");
				} else {
					traza.append("\t\t\tObjeto modificado >> Ver si ha cambiado el oid '");traza.append(oidMemberName);traza.append("->>>");
					Object oidS1 = null,oidS2 = null;
					try {
						if (oidMemberName != null) {
							oidS1 = ReflectionUtils.getMemberValue(objS1,oidMemberName,useAccesorsLocal);
							oidS2 = ReflectionUtils.getMemberValue(objS2,oidMemberName,useAccesorsLocal);
						} else if (oidAccessorMethod != null) {
							// When there is no OID member name, the OID comes from the accessor
							// method, which is called with no arguments.
							oidS1 = ReflectionUtils.invokeMethod(objS1,oidAccessorMethod,null,null);
							oidS2 = ReflectionUtils.invokeMethod(objS2,oidAccessorMethod,null,null);
						}
					} catch (ReflectionException refEx) {
						throw new JVTComparatorException("Error al obtener el oid del objeto dependiente " + objClassDef.getName() + ": " + refEx.getMessage(),refEx);
					} catch (Throwable th) {
						th.printStackTrace(System.out);
						throw new JVTComparatorException("Error al obtener el oid del objeto dependiente " + objClassDef.getName() + ": " + th.getMessage());						
					}
					// A null oidS1 always counts as a changed key, even when oidS2 is also null.
					// Only an equal, non-null OID on both sides means the key is unchanged.
					if (oidS1 != null && oidS1.equals(oidS2)) {
						//	se supone que no han cambiado las claves de los objetos...
						traza.append("S1=");traza.append(oidS1);traza.append(" - S2=");traza.append(oidS2);
						traza.append(" >>> el oid NO ha cambiado... NO hay que cambiar relaciones");
						log.debug(traza.toString());
					} else {
						traza.append("S1=");traza.append(oidS1);traza.append(" - S2=");traza.append(oidS2);
						traza.append(" >>> el oid ha cambiado... la operacion depende del tipo de relacion");
						// When the key changes, each relation type adds a pair: the old object is
						// removed first, then the new one is added. Relation -1 gives DELETE then
						// INSERT_NEW, 1 gives UNLINK then LINK, and 0 gives DELETE_COMPOSITION
						// then ADD_COMPOSITION. Any other relation value adds nothing.
						if (relationWithParent == -1) {
							//	NO se define ningun tipo de relacion: el objeto hijo debe borrarse e insertarse el nuevo
							traza.append("\t\t\t\tNo se define relacion padre-hijo: Borrar el objeto antiguo e insertar el nuevo");
							//	borrar
							outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_DELETE,new Object[]{objS1}));
							//	insertar
							outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_INSERT_NEW,new Object[]{objS2}));
						} else if (relationWithParent == 1) {
							//	AGREGACION: se hace unlink del objeto hijo antiguo y se linka con el nuevo
							traza.append("\t\t\t\trelacion AGGREGATION: Unlink del objeto antiguo y Link del objeto nuevo");
							//	unlink del objeto antiguo
							outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_UNLINK_AGGREGATION,new Object[]{parentObj,objS1}));
							//	crear la relacion con el nuevo objeto: linkAggregation con el nuevo objeto
							outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_LINK_AGGREGATION,new Object[]{parentObj,objS2}));
						} else if (relationWithParent == 0) {
							traza.append("\t\t\t\trelacion COMPOSITION: Borrar el objeto antiguo e insertar el nuevo");
							//	borrar en cascada el objeto antiguo
							outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_DELETE_COMPOSITION,new Object[]{parentObj,objS1}));
							//	agregar en cascada el objeto nuevo
							outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_ADD_COMPOSITION,new Object[]{parentObj,objS2}));
						}
					}
				}
			} else if (objS1 == null && objS2 != null) {
				//	objeto agregado
				traza = new StringBuffer("\t\t\tObjeto NUEVO >>");
				//	depende del tipo de relacion del miembro que alberga el objeto con el objeto padre...
				if (relationWithParent == -1) {
					//	NO se define ningun tipo de relacion: el objeto hijo debe insertarse
					traza.append("No se define relacion padre-hijo: Insertar el nuevo");
					//	insertar
					outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_INSERT_NEW,new Object[]{objS2}));
				} else if (relationWithParent == 1) {
					//	AGREGACION: se hace LINK de objeto hijo con el objeto padre
					traza.append("relacion AGGREGATION: Link del objeto nuevo");
					//	link
					outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_LINK_AGGREGATION,new Object[]{parentObj,objS2}));
				} else if (relationWithParent == 0) {
					traza.append("relacion COMPOSITION: Insertar el nuevo objeto");
					//	insertar el nuevo objeto
					outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_ADD_COMPOSITION,new Object[]{parentObj,objS2}));					
				}
			} else if (objS1 != null && objS2 == null) {
				//	objeto eliminado
				traza = new StringBuffer("\t\t\tObjeto BORRADO >>");
				//	depende del tipo de relacion del miembro que alberga el objeto con el objeto padre...
				if (relationWithParent == -1) {
					//	NO se define ningun tipo de relacion: el objeto hijo debe borrarse
					traza.append("No se define relacion padre-hijo: Borrar el objeto");
					//	borrar
					outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_DELETE,new Object[]{objS1}));
				} else if (relationWithParent == 1) {
					//	AGREGACION: se hace unlink entre el objeto hijo y el objeto padre
					traza.append("relacion AGGREGATION: UnLink del objeto");
					//	unlink
					outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_UNLINK_AGGREGATION,new Object[]{parentObj,objS1}));
				} else if (relationWithParent == 0) {
					traza.append("relacion COMPOSITION: Borrar el objeto");
					//	en cascada: borrar el objeto
					outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_DELETE_COMPOSITION,new Object[]{parentObj,objS1}));
				}
			}
		}
		log.debug(traza.toString());
		//	- procesar si el objeto ha cambiado su estado
		if (objS1 != null && objS2 != null) {
			// State is only compared when the object exists on both sides.
			MemberMap difMember = _areInSameState(objS1,objS2,classMap);
			if (difMember != null) {
				if (outPlan != null) {
					// Only the last operation already in this object's plan is checked. If that
					// operation removes objS1 (delete, delete-composition or unlink), no state
					// update is queued for an object that is going away.
					if (!outPlan.isEmpty()) {
						//	verificar si el objeto ya ha sido borrado!!!: en caso positivo no actualizarlo...
						PlanTableOperation lastOp = outPlan.getLast();
						if (lastOp.operation != PlanTableOperation.OPERATION_DELETE &&
							lastOp.operation != PlanTableOperation.OPERATION_DELETE_COMPOSITION &&
							lastOp.operation != PlanTableOperation.OPERATION_UNLINK_AGGREGATION) {
							//	Agregando operacion de actualizacion de estado
							log.debug("\t\t\t ooooooo actualizando el estado (difieren en el miembro " + difMember.name + ")");
							// The update carries the new S2 object together with its parent.
							outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_UPDATE_STATE,new Object[]{parentObj,objS2}));
						} else {
							log.debug("\t\t\t ...NO se actualiza ya que la ultima operaci\u00f3n lanza un borrado");
						}
					} else {
						//	Agregando operacion de actualizacion de estado
						log.debug("\t\t\t ooooooo actualizando el estado (difieren en el miembro " + difMember.name + ")");
						outPlan.addLast(new PlanTableOperation(PlanTableOperation.OPERATION_UPDATE_STATE,new Object[]{parentObj,objS2}));
					}
				} else {
					log.debug("\t\t\t ooooooo Ajjjjjjj!");
				}
			} else {
				log.debug("\t\t\t ooooooo NO ha cambiado el estado del objeto, NO se actualiza!!");
			}
		}
		
		//	- procesar los miembros del objeto
		//	NOTA!!!!!!: Si la RelacionPadreHijo = AGREGATION, NO HAY MAS OPERACIONES!!! 
		if (relationWithParent != 1 && objS2 != null) {
			// Recursion into members is skipped for aggregation (relation 1), so an aggregated
			// child only gets a link or unlink and its own collections are never walked. It is
			// also skipped when objS2 is null, so a deleted child's members are not visited. No
			// visited set is kept, so the graph reached through non-aggregation members must not
			// loop back on itself or the recursion never ends.
			log.debug("\t\t\t ...procesando recursivamente el objeto " + objS2.getClass().getName());
			LinkedList<PlanTableOperation> otherPlan = this._processObjMembers(objS1,objS2);
			if (otherPlan != null) outPlan.addAll(otherPlan);
		}
		return outPlan;
	}

	/**
	 * Devuelve si los objetos son iguales y caso de ser distintos, el miembro que los hace distintos....
	 * >> los objetos deben estar definidos en la matrix...
	 * @param objS1 el objeto primero
	 * @param objS2 el objeto segundo
	 * @throws JVTComparatorException si se produce algun error
	 */
	private MemberMap _areInSameState(final Object objS1,final Object objS2,final ClassMap classMap) throws JVTComparatorException {
		if (objS1 == null || objS2 == null) 
			throw new JVTComparatorException("AAAAAAAAAAAAAAAAAAAAAAAAAA!!!!");
		if (classMap == null || classMap.members == null) 
			throw new JVTComparatorException("NO se puede comparar el estado de dos objetos si no se pasa el classMap!!");
		
		Object currMemberObjS1Value = null,currMemberObjS2Value = null;
		for (MemberMap currMember : classMap.members.values()) {
			// Collection members are excluded, and so are transient members and data types 14 and
			// 15. Only simple state decides whether an UPDATE_STATE is emitted. Child objects are
			// compared through _processObjMembers instead.
			if (currMember.collection != -1 ||
				currMember.dataType == 15 ||
				currMember.dataType == 14 ||
				currMember.isTransient == true) continue; // teniendo en cuenta los bucles, es mejor NO actualizar colecciones!!!
			boolean areEqual = true;
			try {
				// Values are read through accessors here (true), while getObjectOid reads the
				// field directly (false).
				currMemberObjS1Value = ReflectionUtils.getMemberValue(objS1,currMember.name,true);	// usar accessor
				currMemberObjS2Value = ReflectionUtils.getMemberValue(objS2,currMember.name,true); // usar accessor
				areEqual = _areObjectsEqual(currMemberObjS1Value,currMemberObjS2Value);
			} catch (ReflectionException refEx) {
				throw new JVTComparatorException("Error al comparar el estado de dos objetos (equals): NO se puede acceder al miembro " + currMember.name + ": " + refEx.getMessage(),refEx);
			}
			
			if (!areEqual) {
				log.debug("\t\t\t\t ...los objetos NO estan en el mismo estado, difieren en el miembro: " + currMember.name + " --> '" + currMemberObjS1Value + "':'" + currMemberObjS2Value + "'");
				log.debug("...los valores de " + classMap.name + "." + currMember.name + " difieren --> '" + currMemberObjS1Value + "':'" + currMemberObjS2Value + "'");
				// Comparison stops at the first differing member, in the iteration order of
				// classMap.members. A null return means every compared member is equal.
				return currMember;
			}
		}
		return null;
	}
	/**
	 * Compara dos campos de un objeto
	 * @param obj1 el valor primero
	 * @param obj2 el valor segundo
	 */
	private boolean _areObjectsEqual(final Object obj1,final Object obj2) {
		if (obj1 == null && obj2 == null) {
			return true;
		} else if (obj1 instanceof Date) {
			// Dates are compared after formatting to whole seconds. For example, 10:00:00.100 and
			// 10:00:00.900 count as equal. obj2 is cast to the same type as obj1, which relies on
			// both values coming from the same member.
			String date1 =  DateUtils.getDateFormated((Date)obj1,"dd/MM/yyyy HH:mm:ss");
			String date2 =  DateUtils.getDateFormated((Date)obj2,"dd/MM/yyyy HH:mm:ss");
			EqualsBuilder eqBuilder = new EqualsBuilder();
			eqBuilder.append(date1,date2);
			return eqBuilder.isEquals();
		} else if (obj1 instanceof java.util.Date) {
			String date1 =  DateUtils.getDateFormated((java.util.Date)obj1,"dd/MM/yyyy HH:mm:ss");
			String date2 =  DateUtils.getDateFormated((java.util.Date)obj2,"dd/MM/yyyy HH:mm:ss");
			EqualsBuilder eqBuilder = new EqualsBuilder();
			eqBuilder.append(date1,date2);
			return eqBuilder.isEquals();
		} else if (obj1 instanceof String && ((String)obj1).length() == 0 && obj2 == null) {
			// Si el primer objeto es un STRING vacio y el segundo es null, consideramos que son iguales
			String str1 = (String)obj1;
			// An empty string and null are treated as equal in either order. Two empty strings
			// reach the final branch and are also equal.
			String str2 = "";
			EqualsBuilder eqBuilder = new EqualsBuilder();
			eqBuilder.append(str1,str2);
			return eqBuilder.isEquals();
		} else if (obj2 instanceof String && ((String)obj2).length() == 0 && obj1 == null) {
			// Si el segundo objeto es un STRING vacio y el primero es null, consideramos que son iguales
			String str1 = "";
			String str2 = (String)obj2;
			EqualsBuilder eqBuilder = new EqualsBuilder();
			eqBuilder.append(str1,str2);
			return eqBuilder.isEquals();
		} else {
			EqualsBuilder eqBuilder = new EqualsBuilder();
			eqBuilder.append(obj1,obj2);
			return eqBuilder.isEquals();
		}
	}
	//------------------------------------------------------------------------------------------
	//	CONSTANT
	//------------------------------------------------------------------------------------------
	public static final String[] OPERATION_DESCS = new String[] {
		"update",
		"insertNew",
		"delete",
		"linkAggregation",
        "unlinkAggregation",
        "addComposition",
        "deleteComposition"
	};
}
