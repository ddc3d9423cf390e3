/*
 * Links each tracked owner object to its cleanup as a PhantomReference that is also a node in a
 * circular doubly linked list rooted at the tracker's head sentinel. Staying in that list keeps
 * the node strongly reachable, which the GC needs in order to enqueue it once the owner becomes
 * phantom reachable. An explicit release() unlinks the node and runs its cleanup. An owner dropped
 * without release is enqueued on the tracker's queue, where drainQueue releases it and reports the
 * leak.
 */
package net.selvotro.feather;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhantomLeakNode extends PhantomReference<Object> implements LeakHandle {

    public static PhantomLeakNode newHead() {
        return new PhantomLeakNode();
    }

    public static PhantomLeakNode create(final Object owner, final ResourceLeakInfo info, final PhantomLeakTracker tracker) {
        return new PhantomLeakNode(owner, info, tracker);
    }

    private final ResourceLeakInfo info;
    private final AtomicBoolean active = new AtomicBoolean(true);

    /**
     * The tracker's sentinel. Every link and unlink synchronizes on it, so all nodes of one
     * tracker share a single lock.
     */
    private final PhantomLeakNode head;

    /**
     * A node whose links point to itself is out of the list. unlink() uses next == this as its
     * already-released test.
     */
    private PhantomLeakNode prev = this;
    private PhantomLeakNode next = this;

    private PhantomLeakNode(final Object owner, final ResourceLeakInfo info, final PhantomLeakTracker tracker) {
        super(owner, tracker.getRefQueue());
        this.info = info;
        this.head = tracker.getHead();
        this.link();
        // keeps the owner reachable until the node is linked into the list
        Reference.reachabilityFence(owner);
    }

    private PhantomLeakNode() {
        // The sentinel has no referent and no queue, so it is never enqueued; its self-links make
        // an empty ring.
        super(null, null);
        this.info = new ResourceLeakInfo(() -> {}, "List Head", null);
        this.head = this;
    }

    @Override
    public void release() {
        // Only the caller whose unlink succeeds goes on, so the cleanup runs at most once even
        // when release and drainQueue race. super.clear is called because clear() is overridden to
        // throw, and clearing the referent stops the GC from enqueuing this node later.
        if (this.unlink()) {
            super.clear();
            this.info.getCleanup().run();
            // isValid keeps reporting true until the cleanup has returned.
            this.active.set(false);
        }
    }

    @Override
    public boolean isValid() {
        return active.get();
    }

    private void link() {
        synchronized (this.head) {
            // Inserts right after the head. Example: with head<->A, linking B sets B.prev = head
            // and B.next = A, then A.prev = B and head.next = B.
            this.prev = this.head;
            this.next = this.head.next;
            this.next.prev = this;
            this.head.next = this;
        }
    }

    private boolean unlink() {
        synchronized (this.head) {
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

    @Override
    public void clear() {
        // Clearing or enqueuing from outside is rejected so that only release() can take the node
        // out of the list.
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

    public ResourceLeakInfo getInfo() {
        return info;
    }
}
