/*
 * Abstract RdgContextListener base that stores the RenderPhase passed to its constructor and
 * returns it unchanged.
 */
package net.selvotro.feather;

public abstract class RenderPhaseState implements RdgContextListener {

    private final RenderPhase renderPhase;

    public RenderPhaseState(RenderPhase renderPhase) {
        this.renderPhase = renderPhase;
    }

    public RenderPhase getRenderPhase() {
        return this.renderPhase;
    }
}
