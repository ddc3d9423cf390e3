/*
 * Collects render passes per RenderPhase, each paired with its data and an integer priority. It
 * runs one phase at a time by sorting that phase's entries by ascending priority and letting each
 * pass build into a RenderGraphBuilder. When the VulkanModDetector check is true at class load,
 * entries come from a reusable pool that only clear rewinds; otherwise each enqueue allocates a
 * new entry. createSignature snapshots every enqueued pass, and matchesSignature tells whether the
 * current set is identical to such a snapshot. Callers enqueue, execute each phase, and call clear
 * before enqueuing the next set.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public class PhasedPipelineRunner implements RenderQueue2 {
    /**
     * Entries enqueued without a priority get this value; since execute sorts ascending, an entry
     * at 500 runs before default ones and one at 1500 runs after them.
     */
    private static final int DEFAULT_PRIORITY = 1000;

    /**
     * Evaluated once at class initialization, so it picks pooled or freshly allocated entries for
     * the whole run.
     */
    private static final boolean profilingEnabled = VulkanModDetector.isVulkanModLoaded();

    private final ArrayList<PipelineEntry> entryPool = new ArrayList<>();
    /**
     * Number of pooled entries handed out since the last clear; entries below this index are
     * currently enqueued.
     */
    private int poolIndex;

    private final PhasedList<PipelineEntry> phases = new PhasedList<>(RenderPhase.FRAME_START, RenderPhase.FRAME_END);

    @Override
    public <T> void enqueue(RenderPhase phase, RenderPass2<T> pipeline, T data) {
        enqueue(phase, pipeline, data, DEFAULT_PRIORITY);
    }

    @Override
    public <T> void enqueue(RenderPhase phase, RenderPass2<T> pipeline, T data, int priority) {
        PipelineEntry entry;
        if (profilingEnabled) {
            // Reuse pooled entries, growing the pool when it is exhausted
            if (poolIndex == entryPool.size()) {
                // The pool is exhausted, so one entry is added; the set call below then writes the
                // same values again.
                entryPool.add(new PipelineEntry(new PipelineData<>(pipeline, data), priority));
            }
            entry = entryPool.get(poolIndex++);
            ((PipelineData<T>) entry.invocation).set(pipeline, data);
            entry.priority = priority;
        } else {
            entry = new PipelineEntry(new PipelineData<>(pipeline, data), priority);
        }
        phases.add(phase, entry);
    }

    @Override
    public void enqueue(RenderPhase phase, RenderPass2<Void> pipeline) {
        enqueue(phase, pipeline, null);
    }

    @Override
    public void enqueue(RenderPhase phase, RenderPass2<Void> pipeline, int priority) {
        enqueue(phase, pipeline, null, priority);
    }

    @ProfileMethod
    public void execute(RenderGraphBuilder builder, RenderPhase phase) {
        var entries = phases.getList(phase);
        // Collections.sort is stable, so entries with equal priority run in the order they were
        // enqueued.
        Collections.sort(entries);
        for (int i = 0, size = entries.size(); i < size; i++) {
            runEntry(builder, entries.get(i).invocation);
        }
    }

    private static <T> void runEntry(RenderGraphBuilder builder, PipelineData<T> entry) {
        entry.pipeline.build(builder, entry.data);
    }

    @Nullable
    public PipelineSignature createSignature() {
        // countEntries also sorts every phase list, so entries are recorded in the order execute
        // would run them.
        int count = countEntries();
        PipelineSignature signature = new PipelineSignature(count);
        int index = 0;
        for (RenderPhase phase : phases.getPhases()) {
            var entries = phases.getList(phase);
            for (int i = 0, size = entries.size(); i < size; i++) {
                PipelineEntry entry = entries.get(i);
                Object key = keyOf(entry.invocation, phase);
                // If any pass supplies no key, the whole signature is abandoned and null is
                // returned.
                if (key == null) {
                    return null;
                }
                signature.phases[index] = phase;
                signature.pipelines[index] = entry.invocation.pipeline;
                signature.data[index] = entry.invocation.data;
                signature.priorities[index] = entry.priority;
                signature.keys[index] = key;
                index++;
            }
        }
        return signature;
    }

    public boolean matchesSignature(PipelineSignature signature) {
        // A differing total is rejected before any per-entry comparison, which also keeps index
        // within the signature arrays below.
        if (countEntries() != signature.keys.length) {
            return false;
        }
        int index = 0;
        for (RenderPhase phase : phases.getPhases()) {
            var entries = phases.getList(phase);
            for (int i = 0, size = entries.size(); i < size; i++) {
                PipelineEntry entry = entries.get(i);
                // Phase, pass and data are compared by reference, priority by value, and the
                // stored key through the pass's own matchesKey.
                if (signature.phases[index] != phase
                        || signature.pipelines[index] != entry.invocation.pipeline
                        || signature.data[index] != entry.invocation.data
                        || signature.priorities[index] != entry.priority
                        || !matchesKey(entry.invocation, phase, signature.keys[index])) {
                    return false;
                }
                index++;
            }
        }
        return true;
    }

    private int countEntries() {
        int count = 0;
        for (RenderPhase phase : phases.getPhases()) {
            var entries = phases.getList(phase);
            // Sorting here is a side effect that both createSignature and matchesSignature rely on
            // to walk entries in execution order.
            if (entries.size() > 1) {
                Collections.sort(entries);
            }
            count += entries.size();
        }
        return count;
    }

    @Nullable
    private static <T> Object keyOf(PipelineData<T> entry, RenderPhase phase) {
        return entry.pipeline.key(phase, entry.data);
    }

    private static <T> boolean matchesKey(PipelineData<T> entry, RenderPhase phase, Object key) {
        return entry.pipeline.matchesKey(phase, entry.data, key);
    }

    public static final class PipelineSignature {
        final RenderPhase[] phases;
        final Object[] pipelines;
        final Object[] data;
        final int[] priorities;
        final Object[] keys;

        PipelineSignature(int count) {
            phases = new RenderPhase[count];
            pipelines = new Object[count];
            data = new Object[count];
            priorities = new int[count];
            keys = new Object[count];
        }
    }

    public Set<RenderPhase> getPhases() {
        return phases.getPhases();
    }

    public void clear() {
        phases.clear();
        // Rewinds the pool so the next enqueues overwrite existing entries instead of allocating
        // new ones.
        poolIndex = 0;
    }

    static class PipelineEntry implements Comparable {
        final PipelineData<?> invocation;
        /**
         * Not final because pooled entries are rewritten on reuse.
         */
        int priority;

        public PipelineEntry(PipelineData<?> entry, int priority) {
            this.invocation = entry;
            this.priority = priority;
        }

        public int compareByPriority(@NotNull PipelineEntry o) {
            return Integer.compare(priority, o.priority);
        }

        @Override
        public int compareTo(@NotNull Object o) {
            return compareByPriority((PipelineEntry) o);
        }
    }
}
