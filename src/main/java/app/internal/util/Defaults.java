/*
 * Holds one shared constant object, created once when the class loads.
 */
package app.internal.util;

/**
 * Shared defaults, loaded before the initializers.
 */
public final class Defaults {

    public static final Object VALUE = new Object();
}
