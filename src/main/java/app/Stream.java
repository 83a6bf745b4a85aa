package app;

/**
 * A stream of values with its observer and operator types.
 */
public class Stream<T> {

    public interface Observer<T> {
    }

    public interface Operator<R, T> {
    }
}
