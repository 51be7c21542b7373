/*
 * Static helpers for XML unmarshalling that create target objects, arrays, lists and maps, and
 * fill members on them by reflection through ReflectionUtils. The factory methods turn a numeric
 * collection code into a class name and instantiate it with the given size. The array, list and
 * map helpers read the container already held by the target's member, so the caller must assign
 * that container before adding elements to it. setMemberValue converts text into the member's
 * numeric dataType and assigns it, always passing the declaring class map's useAccessors flag so
 * that every read and write goes the same way.
 */
package com.solmevo.r01f.xml.marshalling;

import com.solmevo.r01f.reflection.ReflectionException;
import com.solmevo.r01f.reflection.ReflectionUtils;
import com.solmevo.r01f.util.DateUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Package-private with only static methods, so it is reachable just from the marshalling package
 * and is never instantiated for its state.
 */
class MappingReflectionUtils {

/////////////////////////////////////////////////////////////////////////////////////////
//  Metodos
/////////////////////////////////////////////////////////////////////////////////////////     
	 static Object getObjectInstance(final ClassMap newObjClassMap)
	 throws ReflectionException	{
	     // The fully qualified class name is built by joining the class map's package and simple
	     // name with a dot; for example, package "a.b" and name "C" give "a.b.C".
	     return ReflectionUtils.getObjectInstance(newObjClassMap.packageName + "." + newObjClassMap.name);
	 }
	 static Object getArrayInstance(final Class arrayObjClassDef, final int arrayLength)
	 throws ReflectionException	{
	     // A negative arrayLength makes Array.newInstance throw NegativeArraySizeException, which
	     // is unchecked and is not wrapped in ReflectionException.
	     return Array.newInstance(arrayObjClassDef, arrayLength);
	 }
	 /**
	  * Accepts only collection codes 6, 7 and 8: codes 7 and 8 both give an ArrayList, code 6
	  * gives a Vector, and any other code throws ReflectionException before anything is created.
	  */
	 static List getListInstance(final int collectionType, final int listLength)
	 throws ReflectionException {
	     List result;
	     String collectionObjName = null ; 
	     switch (collectionType)	{
	         case 7:
	            collectionObjName = "java.util.ArrayList";    //Senalo el tipo de colección ArrayList
	            break;
	         case 8:
	             collectionObjName = "java.util.ArrayList";    //Senalo el tipo de colección ArrayList
	             break;
	         case 6:
	         	collectionObjName = "java.util.Vector";    //Senalo el tipo de colección Vector
	         break;

	         default:
	         	throw new ReflectionException("Error: El tipo de lista NO está definido"); 
	     }
	     // The list is created through its constructor that takes one int, so listLength becomes
	     // the initial capacity and not the size; the returned list is always empty.
	     result = (List) ReflectionUtils.getObjectInstance(collectionObjName,
	                                                       new Class[] { int.class },
	                                                       new Object[] { new Integer(listLength) },
	                                                       true);
	     return result;
	 }
	 /**
	  * Map codes: 1 gives Hashtable, 2 and 5 both give HashMap, 3 gives XMLMap, 4 gives StateMap
	  * and 9 gives LinkedHashMap; any other code throws ReflectionException.
	  */
	 static Map getMapInstance(final int collectionType, final int mapLength)
	 throws ReflectionException	{
	     Map   result;
	     String collectionObjName = null;
	     switch (collectionType)	{
	         case 1:
	         	collectionObjName = "java.util.Hashtable";
	             break;
	         case 2:
	         	collectionObjName = "java.util.HashMap";
	             break;
	         case 5:
	         	collectionObjName = "java.util.HashMap";
	             break;
	         case 3:
	         	collectionObjName = "com.solmevo.r01f.util.XMLMap";
	             break;
	         case 4:
	         	collectionObjName = "com.solmevo.r01f.util.StateMap";
	             break;
             case 9:
            	collectionObjName = "java.util.LinkedHashMap";
            	 break;

	         default: throw new ReflectionException("Error: El tipo de mapa NO está definido"); 
	     }
	     // The lookup asks for a constructor with a single int parameter, so every class named in
	     // the switch must offer one; mapLength sets the initial capacity, and the new map is
	     // empty.
	     result = (Map) ReflectionUtils.getObjectInstance(collectionObjName,
	                                                      new Class[] { int.class },
	                                                      new Object[] { new Integer(mapLength) },
	                                                      true);
	     return result;
	 }

	 /**
	  * Writes into an array that already exists on the target rather than creating one, so the
	  * array must have been allocated, for example with getArrayInstance, and assigned to the
	  * member first.
	  */
	 static void setValueIntoArray(final Object targetObj,
	 		                       final MemberMap member,                                      
	                               final Object value,                                      
	                               final int index)
	 throws ReflectionException	{
	     Object array;
	     if (targetObj == null)	{
	     	throw new ReflectionException("El objeto que contiene la lista es nulo!!!");
	     }
	     
	     // Obtengo el array para añadir el objeto a mi array
	     if (member == null) {
	      throw new ReflectionException("No se ha pasado el miembro tipo list: Null");
	     }
	     
		
		 // member.declaringClassMap is dereferenced here, so a member with no declaring class map
		 // fails with a NullPointerException rather than a ReflectionException.
		 array = ReflectionUtils.getMemberValue(targetObj,
                                                 member.name,
                                                 member.declaringClassMap.useAccessors);
		
		
	     // Array.set unboxes the value for primitive arrays; an index outside 0 to length-1 throws
	     // ArrayIndexOutOfBoundsException, and a value of the wrong type throws
	     // IllegalArgumentException.
	     if (array == null) {
	      throw new ReflectionException("El array es nulo!!");
	     }
	
	     // --- Establece el valor
	     Array.set(array, index, value);

	 }
	 /**
	  * Appends to the list the target already holds and returns List.add's result; the list is
	  * never created here, so it must be assigned beforehand.
	  */
	 static boolean addValueToList(final Object targetObj,
	                               final MemberMap member,                                      
	                               final Object value)
	 throws ReflectionException	{
	     List  lista;
	     if (targetObj == null)	{
	     	throw new ReflectionException("El objeto que contiene la lista es nulo!!!");
	     }
	     if (member == null) {
	      throw new ReflectionException("No se ha pasado el miembro tipo list: Null");
	     }
	     lista = (List) ReflectionUtils.getMemberValue(targetObj,
                                                       member.name,
                                                       member.declaringClassMap.useAccessors);

	     if (lista == null) {
	      throw new ReflectionException("La lista es nula!!");
	     }
	     // Duplicates are appended again, because an ArrayList or Vector from getListInstance
	     // accepts repeated values.
	     return lista.add(value);
	 }
	 /**
	  * Puts into the map the target already holds and returns the value the key had before, or
	  * null if the key was new.
	  */
	 static Object putValueIntoMap(final Object targetObj,
	                               final MemberMap member,                                      
	                               final Object key,
	                               final Object value)
	 throws ReflectionException	{
	     Map   mapa;
	     if (targetObj == null)	{
	     	throw new ReflectionException("El objeto que contiene el mapa es nulo!!!");
	     }
	     // Obtengo el mapa para añadir el objeto
	     if (member == null) {
	      throw new ReflectionException("No se ha pasado el miembro tipo mapa: Null");
	     }
	     mapa = (Map) ReflectionUtils.getMemberValue(targetObj,
                                                     member.name,
                                                     member.declaringClassMap.useAccessors);

	     if (mapa == null) {
	      throw new ReflectionException("El mapa es nulo!!");
	     }

	     return mapa.put(key, value);
	 }

	 static void setMemberValue(final Object targetObj,
	                            final MemberMap member,
	                            final Object value)
	 throws ReflectionException {
		 //-----------------------------------------------------------
	     // 1.- Si el miembro es una referencia o el valor extraído es de tipo ArrayList,
	     //     en vez de construir el tipo nativo se asigna el objeto directamente.
	     //-----------------------------------------------------------
	     if (member.dataType == 14 || member.dataType == 15 || value instanceof ArrayList)	{
	         // For codes 14 and 15, or for any ArrayList value, the object is assigned as it is,
	         // with its runtime class as the parameter type, so the value must be non-null here.
	         ReflectionUtils.setMemberValue(targetObj,
	                                        member.name,
	                                        value.getClass(),
	                                        value,
	                                        member.declaringClassMap.useAccessors);
	     }
		 //-----------------------------------------------------------
	     // 2.- Parsear el valor de string  al tipo de dato correspondiente nativo
	     //-----------------------------------------------------------
	 	 else if (value instanceof String)	{
			// Only text values are converted. Codes come in pairs: the even code of each pair
			// gives the wrapper class and the odd code gives the primitive type, for integer
			// (2/3), long (4/5), double (6/7), float (8/9) and boolean (10/11). A code outside the
			// listed ones leaves the member unchanged and raises no error.
			String valueStr = (String) value;
			// Crea los parametros para invocar al metodo set
		     Class memberClass = null;
	
		     if (member.dataType == 1 || member.dataType == 16)	{
		         // string
		         ReflectionUtils.setMemberValue(targetObj,
		                                        member.name,
		                                        String.class,
		                                        valueStr,
		                                        member.declaringClassMap.useAccessors);
		     }
		     else if (member.dataType == 2 || member.dataType == 3)	{
		         // integer
		         memberClass = member.dataType == 2 ? Integer.class : int.class;
		         // new Integer parses strictly, so text such as "12a" or " 12" with a space throws
		         // NumberFormatException instead of a ReflectionException.
		         ReflectionUtils.setMemberValue(targetObj,
		                                        member.name,
		                                        memberClass,
		                                        new Integer(valueStr),
		                                        member.declaringClassMap.useAccessors);
		     }
		     else if (member.dataType == 4 || member.dataType == 5)	{
		         // long
		         memberClass = member.dataType == 4 ? Long.class : long.class;
		         // The same strict parsing applies: "5" becomes 5L, but "5.0" throws
		         // NumberFormatException.
		         ReflectionUtils.setMemberValue(targetObj,
		                                        member.name,
		                                        memberClass, 
		                                        new Long(valueStr),
		                                        member.declaringClassMap.useAccessors);
		     }
		     else if (member.dataType == 6 || member.dataType == 7)	{
		         //  double
		         memberClass = member.dataType == 6 ? Double.class : double.class;
		         // Double parsing accepts forms such as "1e3", which gives 1000.0.
		         ReflectionUtils.setMemberValue(targetObj,
		                                        member.name,
		                                        memberClass,
		                                        new Double(valueStr),
		                                        member.declaringClassMap.useAccessors);
		     }
		     else if (member.dataType == 8 || member.dataType == 9)	{
		         //  float
		         memberClass = member.dataType == 8 ? Float.class : float.class;
		         ReflectionUtils.setMemberValue(targetObj,
		                                        member.name,
		                                        memberClass,
		                                        new Float(valueStr),
		                                        member.declaringClassMap.useAccessors);
		     }
		     else if (member.dataType == 10 || member.dataType == 11)	{
		         // boolean
		         memberClass = member.dataType == 10 ? Boolean.class : boolean.class;
		         // "1" and "0" are mapped to "true" and "false" because new Boolean(String) is
		         // true only for "true" in any case; any other text, such as "yes", ends up false.
		         if (valueStr.equalsIgnoreCase("1") || valueStr.equalsIgnoreCase("true"))   
		         	valueStr = "true";
		         else
		         if (valueStr.equalsIgnoreCase("0") || valueStr.equalsIgnoreCase("false"))	
		         	valueStr = "false";
		         ReflectionUtils.setMemberValue(targetObj,
		                                        member.name,
		                                        memberClass,
		                                        new Boolean(valueStr),
		                                        member.declaringClassMap.useAccessors);
		     }
		     else if (member.dataType == 12)	{
		         // Date
		         // Se supone que puede tener un formato "non-standard" como por ej. dd/MM/yyyy/HH:mm
		         //                                                                  012345678901234567
		         // Que llega como cadena porque la introspección no reconoce el tipo de dato date. p.e:
		         // <member name="endDate" dataType="date (dd/MM/yyyy/HH:mm)" />
		         int openIndex = member.dataTypeName.indexOf("(");
		         // The date format is read from between the parentheses of dataTypeName. For "date
		         // (dd/MM/yyyy/HH:mm)", openIndex is 5 and closeIndex is 22, which gives
		         // "dd/MM/yyyy/HH:mm".
		         int closeIndex = member.dataTypeName.indexOf(")");
		         String format = "dd/MM/yyyy";
		         // With no parentheses both indexes are -1, and with empty "()" closeIndex equals
		         // openIndex + 1, so in both cases the default "dd/MM/yyyy" is kept.
		         if (closeIndex > openIndex + 1)	{
		             format = member.dataTypeName.substring(openIndex + 1, closeIndex);
		         }
		         // Transformación de texto a fecha
		         Date date = DateUtils.getDateFromFormatedString(valueStr, format, false);
		         // Establece el valor del miembro
		         ReflectionUtils.setMemberValue(targetObj,
		                                        member.name,
		                                        Date.class,
		                                        date,
		                                        member.declaringClassMap.useAccessors);
		     }
		     else if (member.dataType == 13)	{
		         // java.sql.Date
		         // Se supone que puede tener un formato "non-standard" como por ej. dd/MM/yyyy/HH:mm
		         //                                                                  012345678901234567
		         // Que llega como cadena porque la introspección no reconoce el tipo de dato date. p.e:
		         // <member name="endDate" dataType="date (dd/MM/yyyy/HH:mm)" />
		         int openIndex = member.dataTypeName.trim().indexOf("(");
		         // Both indexes and the substring use the same trimmed text, so they stay
		         // consistent with each other whatever leading spaces dataTypeName has.
		         int closeIndex = member.dataTypeName.trim().indexOf(")");
		         String format = "dd/MM/yyyy";
		         if (closeIndex > openIndex + 1)	{
		             format = member.dataTypeName.trim().substring(openIndex + 1, closeIndex);
		         }
		         // Transformación de texto a fecha
		         Date date = DateUtils.getDateFromFormatedString(valueStr, format, false);
		         // Establece el valor del miembro
		         ReflectionUtils.setMemberValue(targetObj,
		                                        member.name,
		                                        java.sql.Date.class,
		                                        new java.sql.Date(date.getTime()),
		                                        member.declaringClassMap.useAccessors);
		     }
	 	}	else	{
	      // Reached by any value that is neither text nor an ArrayList when the code is not 14 or
	      // 15; a null value fails earlier, on getClass() while building this message.
	      throw new ReflectionException("Tipo de dato desconocido: " + member.dataType + ":" + member.dataTypeName +">>>" + value.getClass().getName());
	 	}
	
	 }
}
