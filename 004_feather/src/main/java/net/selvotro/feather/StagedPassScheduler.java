/*
 * Collects scheduled passes per render phase and runs one phase on demand. Every schedule overload
 * ends in the four-argument form, which wraps pass and data in a PassCall with a priority.
 * Overloads without a priority use 1000, and Void passes get null data. runStage sorts the phase's
 * list by ascending priority and renders each call in turn.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

@FeatureFlag
public class StagedPassScheduler implements PassScheduler {

    private static final int DEFAULT_PRIORITY = 1000;

    private final PhasedList<ScheduledPass> queue = new PhasedList<>(RenderPhase.FRAME_START, RenderPhase.FRAME_END);

    @Override
    public <T> void schedule(RenderPhase stage, RenderPass<T> pass, T data) {
        schedule(stage, pass, data, DEFAULT_PRIORITY);
    }

    @Override
    public <T> void schedule(RenderPhase stage, RenderPass<T> pass, T data, int priority) {
        queue.add(stage, new ScheduledPass(new PassCall<>(pass, data), priority));
    }

    @Override
    public void schedule(RenderPhase stage, RenderPass<Void> pass) {
        schedule(stage, pass, null);
    }

    @Override
    public void schedule(RenderPhase stage, RenderPass<Void> pass, int priority) {
        schedule(stage, pass, null, priority);
    }

    @MethodMarker
    public void runStage(RenderGraphView context, RenderPhase stage) {
        List<StagedPassScheduler.ScheduledPass> stagePasses = queue.getList(stage);
        Collections.sort(stagePasses);
        // The raw cast is needed because a wildcard PassCall cannot accept its own data back; pass
        // and data were paired under one T when queued.
        stagePasses.stream().map(sp -> sp.call).forEach(pc -> ((RenderPass) pc.pass).render(context, pc.data));
    }

    public Set<RenderPhase> getStages() {
        return queue.getPhases();
    }

    public void clear() {
        queue.clear();
    }

    static class ScheduledPass implements Comparable<ScheduledPass> {
        final PassCall<?> call;
        private final int priority;

        public ScheduledPass(PassCall<?> call, int priority) {
            this.call = call;
            this.priority = priority;
        }

        @Override
        public int compareTo(@NotNull StagedPassScheduler.ScheduledPass o) {
            // Ascending order, so -500 runs before 1000. Collections.sort is stable, so equal
            // priorities keep the order they were added in.
            return Integer.compare(this.priority, o.priority);
        }
    }

}
