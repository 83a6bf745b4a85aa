package app.wrappers;

import app.Source;
import app.Stream;

/**
 * Default helper implementation that passes objects as-is.
 * 默认助手实现，将对象按原样传递
 */
public abstract class PassThroughHelpers {
    /**
     * Passes the observer as-is.传递观察者
     */
    public <T> Stream.Observer<T> wrapObserver(Stream.Observer<T> observer) {
        // Subclasses override these hooks; each default returns its argument unchanged, so null
        // comes back as null and nothing is copied.
        return observer;
    }

    /**
     * Passes the operator as-is.
     */
    public <T, R> Stream.Operator<? extends R, ? super T> wrapOperator(Stream.Operator<? extends R, ? super T> observer) {
        return observer;
    }

    /**
     * Passes the Throwable as-is.传递异常
     */
    public <T> Throwable unwrapThrowable(Throwable throwable) {
        return throwable;
    }

    /**
     * Passes the {@link Source} as-is.
     */

    public <T> Source wrapSource(Source source) {
        return source;
    }

    /**
     *Passes the {@link Stream.Observer} as-is.传递观察者
     */
    public <T> Stream.Observer<T> selectSubscriber(Stream<? extends T> source, Stream.Observer<T> subscriber) {
        // The source stream is ignored here; only the subscriber is returned.
        return subscriber;
    }

}
