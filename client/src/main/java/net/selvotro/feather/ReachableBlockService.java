/*
 * Injected singleton that reads and writes the pixel sets kept by CrosshairModule, choosing one of
 * two sets by the reachable flag. Reads run on the caller's thread, while writes are queued on
 * FlowDataTasks.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ReachableBlockService {

    public static final int DEFAULT_LIMIT = 15;

    private final ModuleRegistry2 modules;
    private final FlowDataTasks scheduler;

    @Inject
    ReachableBlockService(ModuleRegistry2 moduleHolder, FlowDataTasks tasks) {
        this.modules = moduleHolder;
        this.scheduler = tasks;
    }

    /**
     * Returns a read-only view, not a copy, so later writes to the module's set show through it.
     */
    public Set<Integer> getReachablePixels(boolean reachable) {
        CrosshairModule storage = this.getReachabilityStore();
        return Collections.unmodifiableSet(storage.selectCrosshairData(reachable).getPixels());
    }

    /**
     * The module is looked up inside the task when it runs, rather than at submit time.
     */
    public CompletableFuture<Void> markPixelsAsync(boolean reachable, Collection<Integer> pixels) {
        return scheduler.submit(() ->
                getReachabilityStore()
                        .selectCrosshairData(reachable)
                        .setPixels(pixels)
        );
    }

    private CrosshairModule getReachabilityStore() {
        return this.modules.getInstance(CrosshairModule.class);
    }
}
