/*
 * Keeps keys and values in two parallel lists, so the entry at index i is keyList[i] with
 * valueList[i] and insertion order is kept. Every lookup is a linear equals search through
 * keyList. All public methods synchronize on the instance, which keeps the two lists the same
 * length. The sorting constructor fills the map in sorted order through put.
 */
package pers.tany.yukinoaapi.realizationpart.container;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * 有序映射，保证索引功能，使用列表储存Map对象
 */
@SuppressWarnings({"unused"})
public class OrderlyMap<K, V> {

    // Must stay the same length as valueList and hold no duplicate keys; put and remove keep this
    // by always changing both lists at the same index.
    private final ArrayList<K> keyList = new ArrayList<>();
    private final ArrayList<V> valueList = new ArrayList<>();

    public OrderlyMap() {
    }

    // Copies the other map's element references in its current order; keys and values themselves
    // are not cloned.
    public OrderlyMap(OrderlyMap<K, V> orderlyMap) {
        keyList.addAll(orderlyMap.keySet());
        valueList.addAll(orderlyMap.values());
    }

    /**
     * 将映射按值（Integer或Double）排序后创建一个有序映射
     */
    public OrderlyMap(Map<K, V> map, boolean positiveOrder, Class<?> valueClass) {

        // Only Integer.class and Double.class are handled, and any other class leaves the map
        // empty. Values must really be of that class and non-null, or the cast or compareTo fails
        // during sorting.
        if (valueClass.equals(Integer.class)) {
            HashMap<K, Integer> hashMap = new HashMap<>((Map<K, Integer>) map);
            List<Map.Entry<K, Integer>> entries = new ArrayList<>(hashMap.entrySet());
            entries.sort(new Comparator<Map.Entry<K, Integer>>() {
                @Override
                public synchronized int compare(Map.Entry<K, Integer> small, Map.Entry<K, Integer> big) {
                    // With positiveOrder true the order is ascending, so {a=3, b=1} becomes b, a;
                    // with false it becomes a, b. The sort is stable, so equal values keep the
                    // HashMap's iteration order.
                    return positiveOrder ? small.getValue().compareTo(big.getValue()) : big.getValue().compareTo(small.getValue());
                }
            });
            for (Map.Entry<K, Integer> entry : entries) {
                // The source came from a Map, so keys are distinct, and each put here appends.
                this.put(entry.getKey(), (V) entry.getValue());
            }
        } else if (valueClass.equals(Double.class)) {
            HashMap<K, Double> hashMap = new HashMap<>((Map<K, Double>) map);
            List<Map.Entry<K, Double>> entries = new ArrayList<>(hashMap.entrySet());
            entries.sort(new Comparator<Map.Entry<K, Double>>() {
                @Override
                public synchronized int compare(Map.Entry<K, Double> small, Map.Entry<K, Double> big) {
                    return positiveOrder ? small.getValue().compareTo(big.getValue()) : big.getValue().compareTo(small.getValue());
                }
            });
            for (Map.Entry<K, Double> entry : entries) {
                this.put(entry.getKey(), (V) entry.getValue());
            }
        }
    }

    // An existing key keeps its position and only its value changes; a new key goes to the end.
    // For example, putting a, b, then a again gives order a, b with a's second value.
    public synchronized OrderlyMap<K, V> put(K key, V value) {
        int index = keyList.indexOf(key);
        if (index != -1) {
            this.valueList.set(index, value);
        } else {
            this.keyList.add(key);
            this.valueList.add(value);
        }
        return this;
    }

    // Removing at an index shifts every later entry down by one, so indices read earlier no longer
    // point at the same entries.
    public synchronized boolean remove(K key) {
        int index = keyList.indexOf(key);
        if (index != -1) {
            this.keyList.remove(index);
            this.valueList.remove(index);
            return true;
        }
        return false;
    }

    // Reads by position, not by key, and throws IndexOutOfBoundsException outside 0 to size()-1.
    public synchronized V get(int index) {
        return valueList.get(index);
    }

    public synchronized K getKey(int index) {
        return keyList.get(index);
    }


    // A null return can mean the key is missing or that it is stored with a null value; use
    // containsKey to tell these apart.
    @Nullable
    public synchronized V getValue(K key) {
        int index = keyList.indexOf(key);
        if (index == -1) {
            return null;
        }
        return valueList.get(index);
    }

    public synchronized V getOrDefault(K key, V defaultValue) {
        int index = keyList.indexOf(key);
        if (index == -1) {
            return defaultValue;
        }
        return valueList.get(index);
    }

    // Returns the backing list itself, not a copy, so adding to or removing from it without
    // changing values() breaks the index pairing.
    public synchronized ArrayList<K> keySet() {
        return keyList;
    }

    public synchronized ArrayList<V> values() {
        return valueList;
    }

    public synchronized int size() {
        return keyList.size();
    }

    public synchronized boolean containsKey(K key) {
        return keyList.contains(key);
    }

    public synchronized boolean containsValue(V value) {
        return valueList.contains(value);
    }

    public synchronized OrderlyMap<K, V> clear() {
        this.keyList.clear();
        this.valueList.clear();
        return this;
    }

    // The clone has its own lists but shares the key and value objects with this map.
    @Override
    public synchronized OrderlyMap<K, V> clone() {
        return new OrderlyMap<>(this);
    }
}
