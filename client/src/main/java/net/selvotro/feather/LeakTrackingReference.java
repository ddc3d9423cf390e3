/*
 * Tracks objects through phantom references kept in a circular doubly linked list whose head comes
 * from a ReferenceLeakDetector, so each tracked reference stays reachable from that head until
 * cleaned up. create links a new reference right after the shared head while holding the head's
 * lock. runCleanup, also reached through toggle, unlinks it under the same lock, clears the
 * referent, runs the ResourceLeakInfo cleanup and marks it inactive. createHead builds the
 * self-linked anchor used as a list head, and getNext lets the list be walked from it.
 */
package net.selvotro.feather;

import java.lang.ref.PhantomReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class LeakTrackingReference extends PhantomReference<Object> implements Switchable {

  public static LeakTrackingReference createHead() {
    return new LeakTrackingReference();
  }

  public static LeakTrackingReference create(final Object referent,
      final ResourceLeakInfo leakInfo, final ReferenceLeakDetector resourceManager) {
    return new LeakTrackingReference(referent, leakInfo, resourceManager);
  }

  private final ResourceLeakInfo leakInfo;
  /**
   * Turns false only after a successful runCleanup; isActive reports it.
   */
  private final AtomicBoolean alive = new AtomicBoolean(true);

  private final LeakTrackingReference listHead;
  /**
   * A node linked to itself counts as unlinked; unlink relies on that to detect a repeated
   * cleanup.
   */
  private LeakTrackingReference prev = this;
  private LeakTrackingReference next = this;

  private LeakTrackingReference(final Object referent, final ResourceLeakInfo leakInfo,
      final ReferenceLeakDetector resourceManager) {
    super(referent, resourceManager.getReferenceQueue());

    this.leakInfo = leakInfo;
    this.listHead = resourceManager.getLeakList();
    this.linkAfterHead();

    // Keeps the referent strongly reachable until the reference is built and linked, so it cannot
    // be enqueued before linkAfterHead finishes.
    JavaCompat.reachabilityFence(referent);
  }

  // The list head is its own anchor and never refers to a real object.
  private LeakTrackingReference() {
    // A null referent and a null queue mean the head is never enqueued, and its cleanup action
    // does nothing.
    super(null, null);
    this.leakInfo = new ResourceLeakInfo(() -> {
    }, "List Head", null);
    this.listHead = this;
  }

  @Override
  public void toggle() {
    this.runCleanup();
  }

  /**
   * Only the caller whose unlink succeeds runs the cleanup, so a second call from any thread
   * returns false and does nothing.
   */
  boolean runCleanup() {
    if (this.unlink()) {
      // Calls the superclass clear directly because this class's own clear override throws.
      super.clear();

      this.leakInfo.getCleanup().run();
      this.alive.set(false);

      return true;
    }

    return false;
  }

  @Override
  public boolean isActive() {
    return this.alive.get();
  }

  private void linkAfterHead() {
    synchronized (this.listHead) {
      this.prev = this.listHead;
      this.next = this.listHead.next;
      this.next.prev = this;
      this.listHead.next = this;
    }
  }

  private boolean unlink() {
    synchronized (this.listHead) {
      // next == this means the node is already unlinked, or is a head with an empty list, so false
      // is returned.
      if (this.next != this) {
        this.next.prev = this.prev;
        this.prev.next = this.next;
        this.prev = this;
        this.next = this;
        return true;
      }

      return false;
    }
  }

  /**
   * Clearing, enqueue checks and manual enqueueing are refused; the referent is cleared only
   * through runCleanup.
   */
  @Override
  public void clear() {
    throw new UnsupportedOperationException("clear");
  }

  @Override
  public final boolean isEnqueued() {
    throw new UnsupportedOperationException("isEnqueued");
  }

  @Override
  public final boolean enqueue() {
    throw new UnsupportedOperationException("enqueue");
  }

  public ResourceLeakInfo getLeakInfo() {
    return this.leakInfo;
  }

  LeakTrackingReference getNext() {
    return this.next;
  }
}
