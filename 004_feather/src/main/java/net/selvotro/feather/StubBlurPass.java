/*
 * Blur pass whose constructor, close and render all do nothing. It takes the same constructor
 * arguments as BlurPass, and render ignores its settings.
 */
package net.selvotro.feather;

import java.util.List;

/**
 * Blur pass that does nothing.
 */
public class StubBlurPass extends RenderPass<StubBlurPass.StubSettings> {

    public StubBlurPass(LayoutManager shaderManager, PostProcessManager renderer) {
    }

    public void close() {
    }

    @Override
    public void render(RenderGraphView view, StubSettings data) {
    }

    /**
     * Immutable settings that hold a list of HUD elements where BlurPass's settings hold a target
     * texture.
     */
    public static class StubSettings {
        public final List<HudElement> elements;
        public final int radius;
        public final float texelScaleX;
        public final float texelScaleY;
        public final boolean advanced;

        public StubSettings(List<HudElement> elements, int radius, float texelScaleX, float texelScaleY, boolean advanced) {
            this.elements = elements;
            this.radius = radius;
            this.texelScaleX = texelScaleX;
            this.texelScaleY = texelScaleY;
            this.advanced = advanced;
        }
    }
}
