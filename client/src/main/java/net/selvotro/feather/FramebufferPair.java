/*
 * Holds front and back color and depth texture handles, which swap exchanges as whole pairs.
 */
package net.selvotro.feather;

public class FramebufferPair {
    private TextureHandle colorFront;
    private TextureHandle depthFront;
    private TextureHandle colorBack;
    private TextureHandle depthBack;

    public FramebufferPair(TextureHandle cf, TextureHandle df, TextureHandle cb, TextureHandle db) {
        this.colorFront = cf;
        this.depthFront = df;
        this.colorBack = cb;
        this.depthBack = db;
    }

    public TextureHandle getColorFront() {
        return this.colorFront;
    }

    public TextureHandle getDepthFront() {
        return this.depthFront;
    }

    public TextureHandle getColorBack() {
        return this.colorBack;
    }

    public TextureHandle getDepthBack() {
        return this.depthBack;
    }

    /**
     * Color and depth move together, so each color handle stays with the depth handle it was built
     * with; two swaps restore the original assignment.
     */
    public void swap() {
        TextureHandle tc = this.colorFront;
        TextureHandle td = this.depthFront;
        this.colorFront = this.colorBack;
        this.depthFront = this.depthBack;
        this.colorBack = tc;
        this.depthBack = td;
    }
}
