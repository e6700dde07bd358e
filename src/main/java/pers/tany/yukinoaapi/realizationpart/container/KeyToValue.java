/*
 * Holds one mutable key and value pair. Every accessor and mutator is synchronized on the
 * instance, so each call sees a consistent pair. The mutators return this for chaining.
 */
package pers.tany.yukinoaapi.realizationpart.container;

/**
 * 键映射值
 */
@SuppressWarnings({"unused"})
public class KeyToValue<K, V> {

    // Both may be null; the OrDeafult getters treat null as absent.
    private K key;
    private V value;

    public KeyToValue(K key, V value) {
        this.key = key;
        this.value = value;
    }

    // Copies the two references through two separate synchronized calls on the source, so a
    // concurrent change to the source between them can mix an old key with a new value.
    public KeyToValue(KeyToValue<K, V> keyToValue) {
        this.put(keyToValue.getKey(), keyToValue.getValue());
    }

    // Sets both fields under one lock, so no reader sees a new key with an old value.
    public synchronized KeyToValue<K, V> put(K key, V value) {
        this.key = key;
        this.value = value;
        return this;
    }

    public synchronized KeyToValue<K, V> putKey(K key) {
        this.key = key;
        return this;
    }

    public synchronized KeyToValue<K, V> putValue(V value) {
        this.value = value;
        return this;
    }

    public synchronized K getKey() {
        return this.key;
    }

    // Returns the argument only when the stored key is null, so a key set to a non-null value is
    // never replaced by the default.
    public synchronized K getKeyOrDeafult(K defaultKey) {
        return key == null ? defaultKey : key;
    }

    public synchronized V getValue() {
        return this.value;
    }

    public synchronized V getValueOrDeafult(V defaultValue) {
        return value == null ? defaultValue : value;
    }

    @Override
    public synchronized KeyToValue<K, V> clone() {
        return new KeyToValue<>(this);
    }
}
