// Stand-in for the game's render class com.mojang.blaze3d.pipeline.RenderPipeline: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;

public class RenderPipeline {
    private final Object location;
    private final BlendFunction blendFunction;
    private final DepthTestFunction depthTestFunction;
    private final boolean writeDepth;
    private final boolean writeColor;
    private final boolean writeAlpha;

    RenderPipeline(Object location, BlendFunction blendFunction, DepthTestFunction depthTestFunction,
                   boolean writeDepth, boolean writeColor, boolean writeAlpha) {
        this.location = location;
        this.blendFunction = blendFunction;
        this.depthTestFunction = depthTestFunction;
        this.writeDepth = writeDepth;
        this.writeColor = writeColor;
        this.writeAlpha = writeAlpha;
    }

    public static RenderPipeline.Builder builder(Object a0) { return new Builder(); }
    public Object getBlendFunction() { return blendFunction; }
    public Object getLocation() { return location; }
    public int getSortKey() { return 0; }
    public Object isWriteAlpha() { return writeAlpha; }
    public Object isWriteColor() { return writeColor; }
    public boolean isWriteDepth() { return writeDepth; }
    public DepthTestFunction getDepthTestFunction() { return depthTestFunction; }
    public static class Builder {
        private Object location;
        private BlendFunction blendFunction;
        private DepthTestFunction depthTestFunction = DepthTestFunction.LEQUAL_DEPTH_TEST;
        private boolean writeDepth = true;
        private boolean writeColor = true;
        private boolean writeAlpha = true;

        public Builder withLocation(String location) { this.location = location; return this; }
        public Builder withoutBlend() { this.blendFunction = null; return this; }
        public Builder withBlend(BlendFunction blendFunction) { this.blendFunction = blendFunction; return this; }
        public Builder withDepthTestFunction(DepthTestFunction function) { this.depthTestFunction = function; return this; }
        public Builder withDepthWrite(boolean writeDepth) { this.writeDepth = writeDepth; return this; }
        public Builder withColorWrite(boolean writeColor, boolean writeAlpha) { this.writeColor = writeColor; this.writeAlpha = writeAlpha; return this; }
        public RenderPipeline build() {
            return new RenderPipeline(location, blendFunction, depthTestFunction, writeDepth, writeColor, writeAlpha);
        }
    }
    public static class RenderPipelineBuilder {
    }
}
