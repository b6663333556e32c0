/*
 * Caches bitmaps under string keys through the Cache base class, holding each value only by weak
 * reference so the garbage collector can reclaim it.
 */
package ru.alrafen.starlinestore.adapters;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

//Кэш картинок на слабых ссылках
public class ImageCache<K extends String, V extends Bitmap> extends Cache<K, V> {

     public ImageCache() {
         super();
     }

     @Override
     protected WeakReference<V> createReference(V object) {
         return new WeakReference<V>(object);
     }

 }
