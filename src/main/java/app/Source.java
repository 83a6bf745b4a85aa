package app;

/**
 * A source of values, passed through unchanged by PassThroughHelpers.
 */
public interface Source {
}
