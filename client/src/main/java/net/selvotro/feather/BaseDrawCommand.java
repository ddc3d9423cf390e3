/*
 * Render item that hands its pipeline key and shader data to a MeshBuffer to draw. It reports zero
 * for both sort key and depth, so every instance has the same ordering values.
 */
package net.selvotro.feather;

public class BaseDrawCommand implements RenderItem {

    protected final RenderPipeline3 key;
    protected final ShaderProgramData store;
    protected final MeshBuffer submitter;

    public BaseDrawCommand(RenderPipeline3 key, ShaderProgramData store, MeshBuffer submitter) {
        this.key = key;
        this.store = store;
        this.submitter = submitter;
    }

    @Override
    public void render(PassContext context) {
        this.submitter.render(this.key, this.store);
    }

    @Override
    public long getSortKey() {
        return 0;
    }

    @Override
    public double getDepth() {
        return 0;
    }
}
