package net.selvotro.feather;

import java.util.UUID;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Runs rendering done outside the render graph (e.g. GUI items) under a phase's matrices and
 * lights: beginPhase opens a custom phase on the executor, endPhase closes it.
 */
@Singleton
public class RenderPhaseTracker {

    private final RenderGraphExecutor executor;

    @Inject
    public RenderPhaseTracker(RenderGraphExecutor executor) {
        this.executor = executor;
    }

    public PhaseToken beginPhase(RenderPhase phase) {
        this.executor.beginCustomPhase(this.executor.getPassScheduler().getPhaseInfo(phase));
        return new PhaseToken(UUID.randomUUID(), phase);
    }

    public void endPhase(PhaseToken token) {
        this.executor.endCustomPhase();
    }
}
