/*
 * Guards a resource-cleanup task with a one-shot flag. toggle runs the cleanup, while finalizing
 * an instance that was never toggled instead hands its leak info to the LeakReporter.
 */
package net.selvotro.feather;

import java.util.concurrent.atomic.AtomicBoolean;

public class ResourceCleaner implements Switchable {

    private final ResourceLeakInfo resourceLeakInfo;
    private final LeakReporter resourceManager;
    private final AtomicBoolean active = new AtomicBoolean(true);

    ResourceCleaner(
            final ResourceLeakInfo resourceLeakInfo,
            final LeakReporter resourceManager
    ) {
        this.resourceLeakInfo = resourceLeakInfo;
        this.resourceManager = resourceManager;
    }

    @Override
    protected void finalize() {
        // compareAndSet lets only the first of toggle and finalize act, so cleanup and leak
        // reporting never both happen.
        if (this.active.compareAndSet(true, false)) {
            this.resourceManager.enqueue(this.resourceLeakInfo);
        }
    }

    @Override
    public void toggle() {
        if (this.active.compareAndSet(true, false)) {
            this.resourceLeakInfo.getCleanup().run();
        }
    }

    @Override
    public boolean isActive() {
        return this.active.get();
    }
}
