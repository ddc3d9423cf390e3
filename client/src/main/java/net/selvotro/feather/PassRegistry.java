/*
 * Indexes a fixed list of passes by phase and by concrete class, and builds each pass's attachment
 * bindings once at construction. renderPasses() runs the passes of the context's phase in
 * ascending grouping-key order, handing each the bindings recorded for it. Construction throws if
 * two passes in a phase share a grouping key or if any pass declares an attachment that is not
 * EXTERNAL, so invalid setups fail before any frame is rendered.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class PassRegistry {


    PassIndex index;
    /**
     * Linked map, so iteration follows insertion, which is phase sort order and then grouping-key
     * order within a phase.
     */
    private final Map<PhaseRenderPass, List<AttachmentBinding>> attachments = new Object2ObjectLinkedOpenHashMap<>();

    public PassRegistry(List<PhaseRenderPass> passes) {
        this.index = new PassIndex(passes);
        this.indexPasses();
    }

    /**
     * Lookup is by exact runtime class, not subtype; it returns null when the phase has no passes
     * or none of that class.
     */
    public <T> T findPass(RenderPhase phase, Class<T> passClass) {
        return this.index.findPassOf(phase, passClass);
    }


    /**
     * Returns the live map, not a copy.
     */
    public Map<PhaseRenderPass, List<AttachmentBinding>> getAttachments() {
        return this.attachments;
    }

    void renderPasses(PassContext context) {
        List<PhaseRenderPass> passes = this.index.getPassesFor(context.getPhase());
        if (passes == null) {
            return;
        }

        for (PhaseRenderPass pass : passes) {
            // Each pass receives the binding list that registerAttachments built for it.
            pass.execute(context, this.attachments.get(pass));
        }
    }

    private void indexPasses() {

        // Walking phases in sorted order fixes the insertion order of the attachments map.
        for (RenderPhase phase : RenderPhase.getSortedPhases()) {
            var phasePasses = this.index.getPassesFor(phase);
            if (phasePasses == null) {
                continue;
            }

            for (PhaseRenderPass pass : phasePasses) {
                this.registerAttachments(pass);
            }
        }
    }

    private void registerAttachments(PhaseRenderPass pass) {
        List<AttachmentBinding> usedAttachments = new ArrayList<>();
        for (AttachmentSpec spec : pass.getAttachmentSet().attachments) {
            // One binding per declared spec, kept in declaration order.
            AttachmentBinding binding = new AttachmentBinding(spec.key);
            AttachmentKey key = spec.key;

            // Any non-EXTERNAL scope aborts registration and with it the whole registry
            // constructor.
            if (key.storage != AttachmentKey.CacheScope.EXTERNAL) {
                throw new IllegalStateException("Attachment key source must be EXTERNAL. Transient attachments are not supported yet.");
            }

            usedAttachments.add(binding);
        }

        this.attachments.put(pass, usedAttachments);
    }

    static class PassIndex {

        private final EnumMap<RenderPhase, Map<Class<?>, PhaseRenderPass>> passesByPhaseAndClass;
        private final EnumMap<RenderPhase, List<PhaseRenderPass>> passesByPhase;

        @SuppressWarnings({"unchecked"})
        protected PassIndex(List<PhaseRenderPass> passes) {
            this.passesByPhaseAndClass = new EnumMap<>(RenderPhase.class);
            this.passesByPhase = new EnumMap<>(RenderPhase.class);

            for (PhaseRenderPass pass : passes) {
                // A second pass of the same class in one phase replaces the first in the class
                // map, but both stay in the phase list.
                Map<Class<?>, PhaseRenderPass> map = this.passesByPhaseAndClass.computeIfAbsent(pass.getPhase(), (p) -> new Object2ObjectArrayMap<>());
                List<PhaseRenderPass> list =this.passesByPhase.computeIfAbsent(pass.getPhase(), (p) -> new ArrayList<>());
                map.put(pass.getClass(), pass);
                list.add(pass);
            }

            for (List<PhaseRenderPass> list : this.passesByPhase.values()) {
                // Execution order follows grouping keys, not the order of the input list.
                list.sort(Comparator.comparingLong(PhaseRenderPass::getGroupingKey));
            }

            // Grouping keys must be strictly increasing within each phase.
            for (var entry : this.passesByPhase.entrySet()) {
                List<PhaseRenderPass> passList = entry.getValue();

                long previousKey = Long.MIN_VALUE;
                PhaseRenderPass previousPass = null;
                for (PhaseRenderPass pass : passList) {
                    long currentKey = pass.getGroupingKey();
                    // Keys 10, 20, 20 fail on the third pass, naming both passes with key 20.
                    if (currentKey <= previousKey) {
                        throw new IllegalStateException(
                                "Phase " + entry.getKey() + " has two passes with " +
                                        "non-unique or out-of-order groupingKey: " +
                                        previousPass.getClass().getSimpleName() + "(" + previousKey + ")" +
                                        " and " +
                                        pass.getClass().getSimpleName() + "(" + currentKey + "). " +
                                        "Keys must be strictly increasing."
                        );
                    }
                    previousKey = currentKey;
                    previousPass = pass;
                }
            }
        }

        protected <T> T findPassOf(RenderPhase phase, Class<T> passClass) {
            Map<Class<?>, PhaseRenderPass> map = this.passesByPhaseAndClass.get(phase);
            if (map == null) {
                return null;
            }

            // The unchecked cast holds because every entry is stored under its own value's runtime
            // class.
            return (T) map.get(passClass);
        }

        protected List<PhaseRenderPass> getPassesFor(RenderPhase phase) {
            List<PhaseRenderPass> passes = this.passesByPhase.get(phase);
            if (passes == null) {
                return Collections.emptyList();
            }
            // Read-only view so callers cannot reorder the sorted list; a phase with no passes
            // yields an empty list.
            return Collections.unmodifiableList(passes);
        }

    }

}
