package ru.alrafen.in.net.base;

import com.lid.android.commons.net.json.JsonReader;

/**
 * JSON reader of the shop screens: the responses are parsed as JsonReader does.
 */
public class BaseJSONReader<T> extends JsonReader<T> {
}
