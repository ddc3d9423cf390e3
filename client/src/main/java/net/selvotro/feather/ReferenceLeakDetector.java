/*
 * Tracks resources through LeakTrackingReference objects tied to this factory's queue.
 * wrapResource pairs a fresh handle with a reference. open drains the queue without blocking and
 * reports each reference whose cleanup returns true. close toggles every reference in the list.
 */
package net.selvotro.feather;

import java.lang.ref.ReferenceQueue;

public class ReferenceLeakDetector extends AbstractGpuResourceFactory {
    private final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<Object>();
    private final LeakTrackingReference leakList = LeakTrackingReference.createHead();

    @Override
    public Switchable wrapResource(ResourceLeakInfo leakInfo) {
        Object handle = new Object();
        LeakTrackingReference phantomRef = LeakTrackingReference.create(handle, leakInfo, this);
        return new TrackedHandle(handle, phantomRef);
    }

    @Override
    public void open() {
        while (true) {
            // poll does not block; the loop ends once the queue is empty.
            LeakTrackingReference ref = (LeakTrackingReference) this.referenceQueue.poll();
            if (ref == null) {
                break;
            }
            if (ref.runCleanup()) {
                ResourceLeakInfo leakInfo = ref.getLeakInfo();
                this.reporter.reportLeak(leakInfo);
            }
        }
    }

    @Override
    public void close() {
        LeakTrackingReference head = this.leakList;
        synchronized (head) {
            // Re-reads the head's next link instead of advancing from ref, so it relies on toggle
            // unlinking ref, and it stops when the head links back to itself.
            for (LeakTrackingReference ref = this.leakList.getNext(); ref != this.leakList; ref = this.leakList.getNext()) {
                ref.toggle();
            }
        }
    }

    public ReferenceQueue<Object> getReferenceQueue() {
        return this.referenceQueue;
    }

    public LeakTrackingReference getLeakList() {
        return this.leakList;
    }

}
