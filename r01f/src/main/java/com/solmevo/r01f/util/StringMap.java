/*
 * Implements a fixed-capacity Map from String keys to String values. It is backed by a
 * two-dimensional array in which each row holds a key at index 0 and its value at index 1. Rows
 * below _insertPosition are the live entries, and lookups scan them in order. put either
 * overwrites a matching row or appends at _insertPosition, and nothing can be removed. The key and
 * entry views are built on each call over the same array through StringMapIterator, so their
 * iterators see later puts. A map with no array, whether from the no-argument constructor, a null
 * array or clear, throws on every put.
 */
package com.solmevo.r01f.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"unchecked","rawtypes"})
public class StringMap
  implements Map, Serializable {
 private static final Logger log = LoggerFactory.getLogger(StringMap.class);
 private static final long serialVersionUID = -8678044381869943145L;
 // Backing rows of {key, value}; its length is the capacity, and rows at or beyond _insertPosition
 // hold no entry.
 String[][] _arrayInstance;
 // Count of live rows and also the index of the next free row; size() returns it.
 int _insertPosition = 0;
 public StringMap() {
  _insertPosition = 0;
 }
 // Allocates dimension empty rows, so the map starts empty with room for exactly dimension
 // distinct keys.
 public StringMap(final int dimension) {
  this();
  _arrayInstance = new String[dimension][2];
 }
 public StringMap(final String[][] otherArray) {
  this();
  if (otherArray != null) {
   for (int i = 0; i < otherArray.length; i++) {
    // Every row must be a pair; any other length is rejected before the array is adopted, and a
    // null row throws NullPointerException here.
    if (otherArray[i].length != 2)
     throw new IllegalArgumentException("Todos los elementos del StringMap han de tener un tamaño de 2 (codigo y valor): No se puede construir un StringMap a partir de un array bidimensional alguno de cuyos elementos tenga un tamaño distinto de 2");
   }
   // The given array itself becomes the backing store and all of its rows count as entries, so the
   // map starts full and put can only overwrite existing keys; a 5x2 array gives size 5 and
   // capacity 5.
   _arrayInstance = otherArray;
   _insertPosition = _arrayInstance.length;
  }
  else
   _arrayInstance = null;
 }
 public void clear() {
  // Dropping the array means that after clear the map is empty but has no capacity, so put throws
  // IllegalStateException.
  _insertPosition = 0;
  _arrayInstance = null;
 }
 public boolean containsKey(Object key) {
  if (_arrayInstance == null) return false;
  // Only live rows are scanned; equals is called on the stored key, so the argument may be null
  // but stored keys must not be.
  for (int i = 0; i < _insertPosition; i++) {
   if (_arrayInstance[i][0].equals(key))
    return true;
  }
  return false;
 }
 public boolean containsValue(Object value) {
  if (_arrayInstance == null) return false;
  for (int i = 0; i < _insertPosition; i++) {
   if (_arrayInstance[i][1].equals(value))
    return true;
  }
  return false;
 }
 public Collection values() {
  if (_arrayInstance == null) return new ArrayList<String>();
  // Returns a new list, unlike the key and entry views, so puts made later do not show in it.
  ArrayList<String> outValues = new ArrayList<String>(size());
  for (int i = 0; i < _insertPosition; i++) {
   outValues.add(_arrayInstance[i][1]);
  }
  return outValues;
 }
 public Set entrySet() {
  // The entry view holds no data of its own; size, membership and clear delegate to the map, and
  // iteration walks the backing array.
  Set entrySet = new AbstractSet() {
   public Iterator iterator() {
    return new StringMapIterator(ENTRIES);
   }
   public boolean contains(Object o) {
    if (!(o instanceof Map.Entry))
     return false;
    Map.Entry me = (Map.Entry)o;
    // An entry matches when its key is present and its value equals the stored value, with a null
    // value matching only a null lookup result.
    return StringMap.this.containsKey(me.getKey())
        && (me.getValue() == null ? StringMap.this.get(me.getKey()) == null : me.getValue().equals(StringMap.this.get(me.getKey())));
   }
   public boolean remove(Object o) {
    if (!(o instanceof Map.Entry))
     return false;
    Map.Entry me = (Map.Entry)o;
    // Delegates to StringMap.remove, which always throws UnsupportedOperationException, so removal
    // through this view throws too.
    return StringMap.this.remove(me.getKey()) != null;
   }
   public int size() {
    return StringMap.this.size();
   }
   public void clear() {
    StringMap.this.clear();
   }
  };
  return entrySet;
 }
 public Set keySet() {
  Set keySet = new AbstractSet() {
   public Iterator iterator() {
    return new StringMapIterator(KEYS);
   }
   public int size() {
    return StringMap.this.size();
   }
   public boolean contains(Object inKey) {
    return StringMap.this.containsKey(inKey);
   }
   public boolean remove(Object inKey) {
    return StringMap.this.remove(inKey) != null;
   }
   public void clear() {
    StringMap.this.clear();
   }
  };
  return keySet;
 }
 public Object get(Object key) {
  if (_arrayInstance == null) return null;
  for (int i = 0; i < _insertPosition; i++) {
   if (_arrayInstance[i][0].equals(key))
    return _arrayInstance[i][1];
  }
  return null;
 }
 public Object put(Object key, Object value) {
  if (_arrayInstance == null)
   throw new IllegalStateException("No se puede insertar un elemento en el mapa ya que este no ha sido inicializado!");
  // An existing key is overwritten in place and its previous value returned; only a new key
  // reaches the capacity check.
  for (int i = 0; i < _insertPosition; i++) {
   if (_arrayInstance[i][0].equals(key)) {
    Object oldValue = _arrayInstance[i][1];
    _arrayInstance[i][1] = (String)value;
    return oldValue;
   }
  }
  // At full capacity this throws instead of growing the array.
  if (_insertPosition == _arrayInstance.length)
   throw new IllegalStateException("No se puede insertar el elemento ya que se ha llenado el mapa a su maxima capacidad: " + _arrayInstance.length);
  _arrayInstance[_insertPosition][0] = (String)key;
  _arrayInstance[_insertPosition][1] = (String)value;
  _insertPosition++;
  // For a new key the inserted value itself is returned, not null.
  return value;
 }
 // Each entry goes through put, so a new key that does not fit stops the loop with an exception
 // after earlier entries are already stored; non-String keys or values make the casts in put throw
 // ClassCastException.
 public void putAll(Map m) {
  if (m == null) return;
  java.util.Map.Entry me = null;
  Iterator it = m.entrySet().iterator();
  while (it.hasNext()) {
   me = (Map.Entry)it.next();
   put(me.getKey(),me.getValue());
  }
 }
 public Object remove(Object key) {
  throw new UnsupportedOperationException("No se pueden eliminar elementos del mapa!!");
 }
 
 public int size() {
  return _insertPosition;
 }
 
 public boolean isEmpty() {
  // Also reports empty when there is no backing array at all.
  if (_arrayInstance == null || _insertPosition == 0)
   return true;
  return false;
 }
 
 // Cursor over the live rows of the enclosing map; _type chooses whether next yields keys, values
 // or Entry objects.
 public class StringMapIterator 
 implements Iterator {
  private int _lastPosition = -1;
  private int _type = ENTRIES;
  
  StringMapIterator(int type) {
   this._type = type;
   this._lastPosition = 0;
  }
  public boolean hasNext() {
   // Compared against the map's current _insertPosition on each call, so rows appended during
   // iteration are also visited.
   if (_lastPosition <= _insertPosition - 1) return true; 
   return false;
  }
  public Object next() {
   if (!hasNext())
    throw new NoSuchElementException();
   
   Object outNext = null;
   switch(this._type) {
    case KEYS:
     outNext = _arrayInstance[_lastPosition][0];
     break;
    case VALUES:
     outNext = _arrayInstance[_lastPosition][1];
     break;
    case ENTRIES:
     // Each call builds a new detached Entry, so setValue on it changes only that Entry and never
     // the backing array.
     outNext = new Entry(_arrayInstance[_lastPosition][0],_arrayInstance[_lastPosition][1]);
     break;
   }
   _lastPosition++;
   return outNext;
  }
  public void remove() {
   throw new UnsupportedOperationException("No se pueden eliminar elementos utilizando el iterador sobre arrays bidimensionales");
  }
 }
 // Key/value pair following the Map.Entry contract: equal when both key and value are equal, and
 // hash is keyHash XOR valueHash.
 static class Entry implements java.util.Map.Entry {
  private Object key;
  private Object value;
  Entry(String newKey, String newValue) {
   key = newKey;
   value = newValue;
  }
  public Object getKey() {
   return key;
  }
  public Object getValue() {
   return value;
  }
  public Object setValue(Object newValue) {
   Object oldValue = value;
   value = newValue;
   return oldValue;
  }
  public boolean equals(Object o) {
   if (!(o instanceof Map.Entry))
    return false;
   Map.Entry e = (Map.Entry) o;
   boolean keyEq = (key == null ? e.getKey() == null : key.equals(e.getKey()));
   boolean valEq = (value == null ? e.getValue() == null : value.equals(e.getValue()));
   if (keyEq && valEq) return true;
   return false;
  }
  public int hashCode() {
   int keyHash = (key == null ? 0 : key.hashCode());
   int valueHash = (value == null ? 0 : value.hashCode());
   return keyHash ^ valueHash;
  }
  public String toString() {
   return key + "=" + value;
  }
 }

 // Mode codes that StringMapIterator.next switches on.
 private static final int KEYS = 0;
 private static final int VALUES = 1;
 private static final int ENTRIES = 2;
 // Demo that wraps a 5-row array with keys 0 to 4 and values texto-0 to texto-4, logs each entry
 // as key::value, then logs the elapsed time in whole seconds and in milliseconds.
 public static void main(String[] args) {
  try {
   long t1 = System.currentTimeMillis();
   
   for (int i = 0; i < 1; i++ ) {
    int numElements = 5;
    String[][] theArray = new String[numElements][2];
    for (int j = 0; j < numElements; j++) {
     theArray[j] = new String[] {Integer.toString(j),"texto-" + Integer.toString(j)};
    }
    StringMap map = new StringMap(theArray);
    Iterator arrayIterator = map.entrySet().iterator();
    java.util.Map.Entry me = null;
    while (arrayIterator != null && arrayIterator.hasNext()) {
     me = (Map.Entry)arrayIterator.next();
     log.debug( me.getKey() + "::" + me.getValue() );
    }
   }
   
   long t2 = System.currentTimeMillis();
   log.debug("\r\n\r\nTime Elapsed: " + (((t2-t1)/1000)) + "sg - " + (t2-t1) + "msg");
   
  } catch (Exception ex) {
   ex.printStackTrace();
  }
 }
}
