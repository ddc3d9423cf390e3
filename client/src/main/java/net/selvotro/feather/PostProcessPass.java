/*
 * A RenderPass2 typed on its nested PassConfig, which bundles a list of layout elements with a
 * fetch count, two texel scale factors and an advanced flag, all as public final fields read
 * directly by callers.
 */
package net.selvotro.feather;

import java.util.List;

public class PostProcessPass extends RenderPass2<PostProcessPass.PassConfig> {
    public PostProcessPass(
            LayoutManager layoutManager,
            PostProcessPasses postEffectUtil) {
    }

    public void close() {
    }

    @Override
    public void build(
            RenderGraphBuilder builder,
            PassConfig config
    ) {

    }

    /**
     * Final fields; the elements list is kept by reference, so later changes to it show through.
     */
    public static class PassConfig {
        public final List<AbstractLayoutElement> elements;
        public final int fetchCount;
        public final float texelScaleDown;
        public final float texelScaleUp;
        public final boolean advanced;

        /**
         * Stores every argument as given with no checks, so a null list, a zero fetchCount or a
         * negative scale is kept as is.
         */
        public PassConfig(List<AbstractLayoutElement> elements, int fetchCount, float texelScaleDown, float texelScaleUp, boolean advanced) {
            this.elements = elements;
            this.fetchCount = fetchCount;
            this.texelScaleDown = texelScaleDown;
            this.texelScaleUp = texelScaleUp;
            this.advanced = advanced;
        }
    }
}
