/*
 * Holds one value in an RxJava Subject and exposes its changes as an Observable that filters out
 * consecutive duplicates. set runs the optional coercer first, then drops any value equal to the
 * current one. The public constructors back the store with a BehaviorSubject, while of and create
 * back it with a SingleThreadSubject. get reads the current value from whichever of the two is in
 * use.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.DisposableContainer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ObservedValue<T> implements ValueObservable<T> {

  private final Subject<T> subject;
  private final Observable<T> observable;
  @Nullable
  private final Function<T, T> coercer;

  public ObservedValue(@NotNull T initialValue) {
    this(initialValue, null);
  }

  public ObservedValue(@NotNull T initialValue, @Nullable Function<T, T> coerce) {
    this(BehaviorSubject.createDefault(initialValue), coerce);
  }

  private ObservedValue(Subject<T> subject, @Nullable Function<T, T> coerce) {
    this.subject = subject;
    // Built once here, so every subscriber shares the same distinct view.
    this.observable = subject.distinctUntilChanged();
    this.coercer = coerce;
  }

  /**
   * An {@link ObservedValue} backed by a {@link SingleThreadSubject}. Use
   * {@link #ObservedValue(Object)} instead for one backed by a {@link BehaviorSubject}.
   */
  public static <T> ObservedValue<T> of(@NotNull T initialValue) {
    return create(initialValue, null);
  }

  /** @see #of(Object) */
  public static <T> ObservedValue<T> create(@NotNull T initialValue, @Nullable Function<T, T> coerce) {
    return new ObservedValue<>(SingleThreadSubject.of(initialValue), coerce);
  }

  /**
   * A fresh store pre-seeded with another observable's current value and mirroring its updates on
   * the main thread; the subscription is added to {@code disposables}.
   */
  public static <T> ObservedValue<T> mirror(ValueObservable<T> source, DisposableContainer disposables) {
    final ObservedValue<T> copy = ObservedValue.of(source.get());
    // Updates are applied on the main thread through copy.set, so the copy also runs its equality
    // check.
    disposables.add(source.observeValue()
      .observeOn(WishMod.getScheduler().mainThread())
      .subscribe(copy::set));
    return copy;
  }

  public T get() {
    // Only BehaviorSubject and SingleThreadSubject reach the private constructor, so the cast
    // below covers the remaining case.
    if (subject instanceof SingleThreadSubject<T> singleThreadSubject) {
      return singleThreadSubject.getValue();
    }

    return ((BehaviorSubject<T>) subject).getValue();
  }

  /**
   * RxJava's Function.apply declares Throwable, and SneakyThrows rethrows it without declaring it.
   */
  @lombok.SneakyThrows
  public void set(T value) {
    final T newValue = coercer != null ? coercer.apply(value) : value;
    // The value is compared after coercion, so a coercer that maps input back to the current value
    // causes no emission.
    if(Objects.equals(get(), newValue)){
      return;
    }
    subject.onNext(newValue);
  }

  public Observable<T> observeValue() {
    return observable;
  }

  /**
   * Calling onNext on this subject directly skips both the coercer and the equality check in set.
   */
  public Subject<T> getSubject() {
    return subject;
  }

 }
