// Stand-in for the game's render class com.mojang.blaze3d.pipeline.RenderPipeline: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.pipeline;

public class RenderPipeline {
    public static RenderPipeline.Builder builder(Object a0) { return null; }
    public Object getBlendFunction() { return null; }
    public Object getLocation() { return null; }
    public int getSortKey() { return 0; }
    public Object isWriteAlpha() { return null; }
    public Object isWriteColor() { return null; }
    public boolean isWriteDepth() { return false; }
    public static class Builder {
    }
    public static class RenderPipelineBuilder {
    }
}
