/*
 * Holds leak records until open drains them. enqueue adds records under the queue's own lock, and
 * open, under the same lock, polls each record, runs its cleanup, then reports it to the default
 * leak reporter, stopping once the queue is empty. wrapResource gives each record a
 * ResourceCleaner tied to this factory.
 */
package net.selvotro.feather;

import java.util.ArrayDeque;
import java.util.Queue;

public class LeakReporter extends AbstractGpuResourceFactory {

    private final Queue<ResourceLeakInfo> pending = new ArrayDeque<>();

    @Override
    public Switchable wrapResource(ResourceLeakInfo leakInfo) {
        return new ResourceCleaner(leakInfo, this);
    }

    @Override
    public void open() {
        synchronized (pending) {
            while(true) {
                ResourceLeakInfo leak = pending.poll();
                if (leak == null) {
                    return;
                }

                leak.getCleanup().run();
                ResourceLeakReporter.defaultReporter.reportLeak(leak);
            }
        }
    }

    @Override
    public void close() {

    }

    void enqueue(ResourceLeakInfo info) {
        synchronized (pending) {
            pending.add(info);
        }
    }

}
