/*
 * Keeps a hash map that also remembers the order in which keys were first added, and hands back
 * keys, values and entries in that order. The inherited table stores the mappings, and the
 * keysOrdered list holds each key once, in first-insertion order. Every add or remove here updates
 * both, so they stay in step. The key and entry views and the iterator walk the list by position
 * and fetch each value from the table. Replacing a value keeps the key's original place.
 */
package com.solmevo.r01f.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.BiFunction;

public class FifoMap
extends HashMap {
    private static final long serialVersionUID = -2597699745153725878L;


	//---------------
	// Attributes
	//---------------
    List keysOrdered;

    //---------------
	// Constants
	//---------------
    private final static int KEYS = 0, VALUES = 1, ENTRIES = 2;

    //---------------
	// Constructors
	//---------------
    public FifoMap() {
        keysOrdered = new ArrayList();

    }

    /**
     * Goes through put for each entry, so the order follows the given map's entrySet iteration
     * order.
     */
    public FifoMap(Map inMap) {
        keysOrdered = new ArrayList();
        putAll(inMap);
    }

    //---------------
	// Functions
	//---------------
    public Set keySet() {
        Set keySet = null;

        keySet = new AbstractSet() {
            public Iterator iterator() {
                return new FifoMapIterator(KEYS);
            }

            public int size() {
                return (FifoMap.this.size());
            }

            public boolean contains(Object inKey) {
                return (containsKey(inKey));
            }

            public boolean remove(Object inKey) {
                return (FifoMap.this.remove(inKey) != null);
            }

            public void clear() {
                FifoMap.this.clear();
            }
        };

        return (keySet);
    }

    public Set entrySet() {
        Set entrySet = null;

        entrySet = new AbstractSet() {

            public Iterator iterator() {
                return new FifoMapIterator(ENTRIES);
            }

            // A null from get can mean either a missing key or a key mapped to null, so
            // containsKey settles which one it is before the values are compared.
            public boolean contains(Object o) {
                if (!(o instanceof Map.Entry)) {
                    return (false);
                }

                Map.Entry me = (Map.Entry) o;
                Object value = FifoMap.this.get(me.getKey());
                if (value == null && !containsKey(me.getKey())) {
                    return (false);
                }
                return (value == null ? me.getValue() == null : value.equals(me.getValue()));
            }

            public boolean remove(Object o) {
                if (!(o instanceof Map.Entry)) {
                    return (false);
                }

                Map.Entry me = (Map.Entry) o;
                return (FifoMap.this.remove(me.getKey(), me.getValue()));
            }

            public int size() {
                return (FifoMap.this.size());
            }

            public void clear() {
                FifoMap.this.clear();
            }
        };

        return (entrySet);
    }

    /**
     * Copies the values into a new list by walking keysOrdered. For example, after put(b,1) and
     * then put(a,2), it gives [1,2]. Changing the returned list does not change the map.
     */
    public Collection values() {
        int size = size();
        ArrayList outValues = new ArrayList(size);
        Iterator it = keysOrdered.iterator();
        while (it.hasNext()) {
            outValues.add(get(it.next()));
        }
        return (outValues);
    }

    public Object put(Object newKey, Object newValue) {
        // This is a linear search of the list. A key found here only gets its value replaced, so
        // it keeps its first position. For example, put(a,1), put(b,2), put(a,3) leaves the order
        // as [a,b].
        int index = keysOrdered.indexOf(newKey);
        Object retObj = null;
        if (index >= 0) {
            retObj = get(newKey);
            super.put(newKey, newValue);
            return (retObj);
        }
        keysOrdered.add(newKey);
        super.put(newKey, newValue);

        return (null);
    }

    public void putAll(Map m) {
        Iterator it = m.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry me = (Map.Entry) it.next();
            put(me.getKey(), me.getValue());
        }
    }

    /**
     * Maps each key to null. A key that is already present loses its value but keeps its place.
     */
    public void putAllKeys(Set keys) {
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            Object key = it.next();
            put(key, null);
        }
    }

    public Object remove(Object inKey) {
        // The key is removed from both the table and the list at the index found, so the two stay
        // in step.
        int idx = keysOrdered.indexOf(inKey);
        if (idx >= 0) {
            Object retObj = get(inKey);
            super.remove(inKey);
            keysOrdered.remove(idx);
            return (retObj);
        }
        return (null);
    }

    public Object putIfAbsent(Object key, Object value) {
        // A key mapped to null counts as absent here, so its null is replaced and put returns that
        // null.
        Object current = get(key);
        if (current == null) {
            current = put(key, value);
        }
        return (current);
    }

    public boolean remove(Object key, Object value) {
        Object current = get(key);
        // get alone cannot tell a missing key from one mapped to null. containsKey rules out the
        // missing case before the values are compared.
        if (!containsKey(key) || !(current == null ? value == null : current.equals(value))) {
            return (false);
        }
        remove(key);
        return (true);
    }

    public Object compute(Object key, BiFunction remappingFunction) {
        Object oldValue = get(key);
        Object newValue = remappingFunction.apply(key, oldValue);
        if (newValue == null) {
            // A null result removes an existing mapping, even one already mapped to null. For an
            // absent key, nothing is stored.
            if (oldValue != null || containsKey(key)) {
                remove(key);
            }
            return (null);
        }
        put(key, newValue);
        return (newValue);
    }

    public Object merge(Object key, Object value, BiFunction remappingFunction) {
        Object oldValue = get(key);
        // The function runs only when there is a non-null old value. Otherwise the given value is
        // stored unchanged. For example, merge(k,5,sum) on an absent k stores 5.
        Object newValue = (oldValue == null) ? value : remappingFunction.apply(oldValue, value);
        if (newValue == null) {
            remove(key);
        } else {
            put(key, newValue);
        }
        return (newValue);
    }

    public void clear() {
        // Both stores are emptied so that the iterators never find a list key that the table no
        // longer holds.
        super.clear();
        keysOrdered.clear();
    }

    private class FifoMapIterator
    implements Iterator {
        private int type = 0;
        /**
         * Position is the list index that next() will read. lastReturned is -1 until next() runs,
         * and again after each remove(), so remove() cannot run twice for one element.
         */
        private int iteratorPosition = 0, iteratorLastReturned = -1;

        FifoMapIterator(int newType) {
            type = newType;
        }

        public boolean hasNext() {
            return (iteratorPosition <= (size() - 1)); // hay un elemento en la posición en curso
        }

        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException("FifoMapIterator:next(): No hay mas elementos");
            }

            Object retObj = null;
            Object key = keysOrdered.get(iteratorPosition);
            Object value = FifoMap.this.get(key);

            switch (type) {
            case KEYS:
                retObj = key;
                break;
            case VALUES:
                retObj = value;
                break;
            case ENTRIES:
                retObj = new FifoMap.Entry(key, value);
                break;
            }
            iteratorLastReturned = iteratorPosition++;

            return (retObj);
        }

        public void remove() {
            if (iteratorLastReturned == -1) {
                throw new IllegalStateException("FifoMap:Iterator:Remove(): No hay elementos para eliminar");
            }
            FifoMap.this.remove(keysOrdered.get(iteratorLastReturned));
            // Removing from the list shifts the later keys left, so the cursor steps back to fill
            // the gap. For example, with [a,b,c], next() returns a, then remove() sets the
            // position to 0, and the next call to next() returns b.
            iteratorPosition = iteratorLastReturned;
            iteratorLastReturned = -1;
        }
    }

    /**
     * Holds a copy of one key and value. setValue changes only this object, and the map keeps its
     * stored value.
     */
    static class Entry
    implements Map.Entry {
        private Object key, value;

        Entry(Object newKey, Object newValue) {
            key = newKey;
            value = newValue;
        }

        public Object getKey() {
            return (key);
        }

        public Object getValue() {
            return (value);
        }

        public Object setValue(Object newValue) {
            Object oldValue = value;
            value = newValue;
            return (oldValue);
        }

        public boolean equals(Object o) {
            if (!(o instanceof Map.Entry)) {
                return (false);
            }

            Map.Entry e = (Map.Entry) o;
            boolean keyEq = (key == null ? e.getKey() == null : key.equals(e.getKey()));
            boolean valEq = (value == null ? e.getValue() == null : value.equals(e.getValue()));
            return (keyEq && valEq);
        }

        public int hashCode() {
            int keyHash = (key == null ? 0 : key.hashCode());
            int valueHash = (value == null ? 0 : value.hashCode());
            // XORs the key and value hashes, with null counting as 0, in the usual Map.Entry way.
            // This keeps the result in step with equals.
            return (keyHash ^ valueHash);
        }

        public String toString() {
            return (key + "=" + value);
        }
    }
}
