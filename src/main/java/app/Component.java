package app;

/**
 * Base class of the initializers.
 */
public class Component {
}
