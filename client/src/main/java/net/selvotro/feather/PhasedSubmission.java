package net.selvotro.feather;

/**
 * A batcher submission that names the render phase it is to be drawn in.
 */
public abstract class PhasedSubmission {
    private final RenderPhase phase;

    protected PhasedSubmission(RenderPhase phase) {
        this.phase = phase;
    }

    public RenderPhase getPhase() {
        return this.phase;
    }
}
