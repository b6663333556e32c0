/*
 * Wraps each value in the reference the subclass's createReference gives and unwraps it again on
 * get; a second put for a key replaces the earlier reference.
 */
package ru.alrafen.in.adapters;

import java.lang.ref.Reference;
import java.util.HashMap;

/**
 * Keeps values through references a subclass chooses; a value the collector has taken reads as
 * null.
 */
public abstract class Cache<K, V> {

    private final HashMap<K, Reference<V>> map = new HashMap<K, Reference<V>>();

    public V get(K key) {
        Reference<V> reference = map.get(key);
        // A key that was never put and a value the collector has already taken both give null, so
        // the caller cannot tell the two apart.
        return reference == null ? null : reference.get();
    }

    public void put(K key, V value) {
        map.put(key, createReference(value));
    }

    protected abstract Reference<V> createReference(V value);
}
