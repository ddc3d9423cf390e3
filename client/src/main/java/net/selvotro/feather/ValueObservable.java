/*
 * Pairs reading the current value with an Observable stream of values.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

public interface ValueObservable<T> {
   T get();

   Observable<T> observeValue();
}
