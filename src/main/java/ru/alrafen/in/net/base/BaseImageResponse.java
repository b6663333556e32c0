/*
 * Keeps the shop screens' image replies on the aggregator's base type, passing the filename to it
 * unchanged.
 */
package ru.alrafen.in.net.base;

/**
 * Image reply of the shop screens: the same file response as the aggregator's one.
 */
public abstract class BaseImageResponse extends ru.alrafen.starlinestore.net.base.BaseImageResponse {

    public BaseImageResponse(String filename) {
        super(filename);
    }
}
