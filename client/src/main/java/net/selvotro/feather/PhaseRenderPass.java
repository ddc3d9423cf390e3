package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A render pass of the phase render graph (RenderGraphExecutor, PassRegistry): collects RenderItems
 * for one phase, then draws them in sorted order between binding and unbinding its attachments.
 * The graph's passes stand under this name because RenderPass is the pass of the other render graph
 * (RenderGraphView).
 */
public abstract class PhaseRenderPass {

    private final String name = this.getClass().getSimpleName();
    protected final RenderPhase phase;
    private final AttachmentSet attachmentSet;
    private final Comparator<RenderItem> sortOrder;

    private final long groupingKey;

    private final List<RenderItem> submissions = new ArrayList<>();

    public PhaseRenderPass(
            RenderPhase phase,
            AttachmentSet attachmentSet,
            long groupingKey
    ) {
        this.phase = phase;
        this.attachmentSet = attachmentSet;
        this.groupingKey = groupingKey;
        // Items are ordered by sort key, then by depth ascending.
        this.sortOrder = Comparator.comparingLong((RenderItem s) -> s.getSortKey()).thenComparingDouble(RenderItem::getDepth);
    }

    public void submit(RenderItem item) {
        this.submissions.add(item);
    }

    public void execute(PassContext context, List<AttachmentBinding> bindings) {
        // With no bindings, submissions are kept and carried over to the next run.
        if (this.submissions.isEmpty() || bindings.isEmpty()) {
            return;
        }

        for (AttachmentBinding binding : bindings) {
            binding.resolve(context);
        }

        // List.sort is stable, so items with equal keys keep their submission order.
        this.submissions.sort(this.sortOrder);

        DebugMarkers.pushGroup("RenderPass: " + this.name + " (" + this.phase + ")");
        this.beforeSubmissions(context, bindings);

        // The flag is true only while items render. Unbinding and afterSubmissions see it as
        // false.
        RenderPassState.PassFlags.setFrameActive(true);

        for (RenderItem submission : this.submissions) {
            submission.render(context);
        }

        for (AttachmentBinding binding : bindings) {
            binding.release(context);
        }

        RenderPassState.PassFlags.setFrameActive(false);

        this.afterSubmissions(context, bindings);
        DebugMarkers.popGroup();

        // Cleared after each run, so every item is drawn once.
        this.submissions.clear();
    }

    protected abstract void beforeSubmissions(PassContext context, List<AttachmentBinding> attachments);

    protected abstract void afterSubmissions(PassContext context, List<AttachmentBinding> attachments);

    public RenderPhase getPhase() {
        return this.phase;
    }

    public long getGroupingKey() {
        return this.groupingKey;
    }

    public AttachmentSet getAttachmentSet() {
        return this.attachmentSet;
    }

}
