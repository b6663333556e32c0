/*
 * Cache variant whose entries are weak references, so cached bitmaps may be garbage collected.
 */
package ru.alrafen.in.adapters;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public class ImageCache<K extends String, V extends Bitmap> extends Cache<K, V> {
    @Override
    protected WeakReference<V> createReference(V value) {
        return new WeakReference<V>(value);
    }
}
