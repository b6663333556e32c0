package ru.alrafen.starlinestore.other;

/**
 * The same helpers as ru.alrafen.in.other.IntentUtils, under this package's name.
 */
public class IntentUtils extends ru.alrafen.in.other.IntentUtils {
}
