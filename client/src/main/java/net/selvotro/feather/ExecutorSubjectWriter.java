package net.selvotro.feather;

import io.reactivex.rxjava3.subjects.Subject;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/**
 * Emits collection changes on one thread: a change made on that thread is emitted at once, a
 * change made on any other thread is handed to the executor.
 */
public class ExecutorSubjectWriter extends SubjectPublisher {
  private final Executor executor;
  private final BooleanSupplier onThread;

  public ExecutorSubjectWriter(Executor executor, BooleanSupplier onThread) {
    this.executor = executor;
    this.onThread = onThread;
  }

  private void run(Runnable emit) {
    if (this.onThread.getAsBoolean()) {
      emit.run();
    } else {
      this.executor.execute(emit);
    }
  }

  @Override
  public <E> void publishAdded(Subject<CollectionChange<E>> subject, E element, int size) {
    this.run(() -> super.publishAdded(subject, element, size));
  }

  @Override
  public <E> void publishRemoved(Subject<CollectionChange<E>> subject, E element, int index) {
    this.run(() -> super.publishRemoved(subject, element, index));
  }

  @Override
  public <E> void publishCleared(Subject<CollectionChange<E>> subject, Iterable<E> elements) {
    this.run(() -> super.publishCleared(subject, elements));
  }
}
