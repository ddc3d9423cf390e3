/*
 * Holds one frame's color and depth target handles and creates a new GlobalUniformData as its
 * uniform scope, so no two contexts share a scope.
 */
package net.selvotro.feather;

public class FrameContext implements PassContext {

    private final GlobalUniformData scope;

    private final TextureHandle colorTarget;
    private final TextureHandle depthTarget;

    public FrameContext(TextureHandle colorTarget, TextureHandle depthTarget) {
        this.colorTarget = colorTarget;
        this.depthTarget = depthTarget;
        this.scope = new GlobalUniformData();
    }

    @Override
    public TextureHandle getColorTarget() {
        return this.colorTarget;
    }

    @Override
    public TextureHandle getDepthTarget() {
        return this.depthTarget;
    }

    @Override
    public UniformDataBuilder getScope() {
        return this.scope;
    }

}
