package app.wrappers;

import rx.Observable;
import rx.Subscription;

/**
 * Default helper implementation that passes objects as-is.
 * 默认助手实现，将对象按原样传递
 */
public abstract class PassThroughHelpers {
    /**
     * Passes the observer as-is.传递观察者
     */
    public <T> Observable.OnSubscribe<T> wrapObserver(Observable.OnSubscribe<T> observer) {
        // Subclasses override these hooks; each default returns its argument unchanged, so null
        // comes back as null and nothing is copied.
        return observer;
    }

    /**
     * Passes the operator as-is.
     */
    public <T, R> Observable.Operator<? extends R, ? super T> wrapOperator(Observable.Operator<? extends R, ? super T> operator) {
        return operator;
    }

    /**
     * Passes the Throwable as-is.传递异常
     */
    public <T> Throwable unwrapThrowable(Throwable throwable) {
        return throwable;
    }

    /**
     * Passes the {@link Subscription} as-is.
     */

    public <T> Subscription wrapSource(Subscription subscription) {
        return subscription;
    }

    /**
     *Passes the {@link Observable.OnSubscribe} as-is.传递观察者
     */
    public <T> Observable.OnSubscribe<T> selectSubscriber(Observable<? extends T> source, Observable.OnSubscribe<T> subscriber) {
        // The source stream is ignored here; only the subscriber is returned.
        return subscriber;
    }

}
