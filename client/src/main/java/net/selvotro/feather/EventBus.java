package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Posts objects under a class key to the observers of that class. An object posted before anyone
 * observes its class is not kept.
 */
public class EventBus {
    private final Map<Class<?>, Subject<Object>> subjects = new ConcurrentHashMap<>();

    private Subject<Object> subject(Class<?> clazz) {
        return subjects.computeIfAbsent(clazz, k -> PublishSubject.create().toSerialized());
    }

    public <T> Observable<T> observe(Class<T> clazz) {
        return subject(clazz).cast(clazz);
    }

    public <T> void post(Class<? super T> clazz, T value) {
        final Subject<Object> subject = subjects.get(clazz);

        if (subject != null) {
            subject.onNext(value);
        }
    }
}
