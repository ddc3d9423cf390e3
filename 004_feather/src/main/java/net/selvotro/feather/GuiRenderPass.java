/*
 * Each render call adds one raster pass named after the current phase; in the three GUI phases
 * tested by isGuiStage it also creates a DEPTH32 texture as depth attachment, and it always sets
 * the collector as scene producer before the builder is closed.
 */
package net.selvotro.feather;

import net.minecraft.class_276;
import net.minecraft.class_310;

public class GuiRenderPass extends RenderPass<Void> {
    /**
     * One collector per pass object, reused across every phase it renders.
     */
    private final SceneCollectListener collector = new RenderableCollector();

    @Override
    public void render(RenderGraphView renderGraphView, Void state) {
        try (RasterRenderPassBuilder pass = renderGraphView.addPass("Gui Pass " + renderGraphView.getPhase())) {
            boolean isGui = isGuiStage(renderGraphView);

            class_276 mainRT = class_310.method_1551().method_1522();

            if (isGui) {
                // Sized from mainRT's field_1482 and field_1481 each time a GUI pass is built.
                RhiTextureView guiDepth = renderGraphView.createTexture("Gui Depth", RhiTextureDesc.texture2D(
                        mainRT.field_1482,
                        mainRT.field_1481,
                        InternalFormat.DEPTH32
                ).build());
                pass.setDepthAttachment(guiDepth, OptionalFloat.one());
            }

            pass.setSceneProducer(collector);
        }
    }

    private static boolean isGuiStage(RenderGraphView renderGraphView) {
        RenderPhase phase = renderGraphView.getPhase();
        return phase == RenderPhase.GUI_START
                || phase == RenderPhase.GUI_BEFORE_PRE_BLUR
                || phase == RenderPhase.GUI_BEFORE_POST_BLUR;
    }
}
