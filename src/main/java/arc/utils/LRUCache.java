/*
 * Implements Map by forwarding each call to an LruMap built with this cache and a capacity; key
 * and entry sets are handed out as fresh copies, keys in sorted order.
 */
package arc.utils;

import archive.LruMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class LRUCache implements Map {
    static {
        new HashMap();
    }

    private LruMap leastRecentlyUsedMap;

    public LRUCache(int capacity) {
        // The LruMap is given this cache itself along with the capacity, and every Map method
        // below goes through this one field.
        leastRecentlyUsedMap = new LruMap(this, capacity);
    }

    /**
     * Has no effect.
     */
    public static void copyArgs(LRUCache dest, Object tag, Object src) {
    }

    /**
     * Told of each entry the map evicts; the cache keeps no eviction listeners, so nothing follows.
     */
    public static void onEvict(LRUCache cache, Object key, Object value) {
    }

    public final String toString() {
        return leastRecentlyUsedMap.toString();
    }

    public final void clear() {
        leastRecentlyUsedMap.clear();
    }

    public final boolean containsKey(Object key) {
        return leastRecentlyUsedMap.containsKey(key);
    }

    public final boolean containsValue(Object value) {
        return leastRecentlyUsedMap.containsValue(value);
    }

    public final Set entrySet() {
        // Copying into a HashSet means that removing from the returned set, or changing it
        // otherwise, leaves the cache untouched.
        return new HashSet(leastRecentlyUsedMap.entrySet());
    }

    public final Object get(Object key) {
        return leastRecentlyUsedMap.get(key);
    }

    public final boolean isEmpty() {
        return leastRecentlyUsedMap.isEmpty();
    }

    public final Set keySet() {
        // The TreeSet copy sorts keys by natural order, so keys that are not mutually Comparable
        // make this throw ClassCastException.
        return new TreeSet(leastRecentlyUsedMap.keySet());
    }

    public final Object put(Object key, Object value) {
        return leastRecentlyUsedMap.put(key, value);
    }

    public final void putAll(Map t) {
        leastRecentlyUsedMap.putAll(t);
    }

    public final Object remove(Object key) {
        return leastRecentlyUsedMap.remove(key);
    }

    public final int size() {
        return leastRecentlyUsedMap.size();
    }

    public final Collection values() {
        // Unlike entrySet and keySet, this returns the LruMap's own collection without copying it
        // here.
        return leastRecentlyUsedMap.values();
    }
}
