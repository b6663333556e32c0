/*
 * Reports network availability, but ignores the context and always answers true.
 */
package ru.alrafen.in.other.demo.business.processor;

import android.content.Context;

public class Network {
    protected boolean isNetworkAvailable(Context context) {
        return true;
    }
}
