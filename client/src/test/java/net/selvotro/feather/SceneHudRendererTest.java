package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import net.minecraft.class_332;

import org.joml.Matrix3x2f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The HUD renderer drawing one element: the element's move and scale stay its own, even when it
 * throws.
 */
@ExtendWith(HudRendererBinding.class)
class SceneHudRendererTest {

    /** The game's GUI context with the program's matrix stack, as GuiGraphicsMixin gives it one. */
    private static class Graphics extends class_332 implements FeatherStackProvider {
        private final GraphicsMatrixStack stack = new GraphicsMatrixStack(this) {};

        @Override
        public GraphicsMatrixStack feather$asFeatherStack() {
            return stack;
        }
    }

    /** An element at (10, 20), scale 2, whose drawing fails. */
    private static class FailingElement extends AbstractLayoutElement {
        private final AnchoredPosition config = new AnchoredPosition();

        FailingElement() {
            config.anchor = Anchor.TOP_LEFT;
            config.scale = 2.0;
        }

        @Override
        public AnchoredPosition getConfig() {
            return config;
        }

        @Override
        public double getX() {
            return 10.0;
        }

        @Override
        public double getY() {
            return 20.0;
        }

        @Override
        public void renderWidget(OverlayType layer, GuiContext context) {
            throw new IllegalStateException("element failed");
        }
    }

    @Test
    void anElementThatThrowsLeavesTheTransformAsItWas() {
        SceneHudRenderer renderer = new SceneHudRenderer(null, null, null, null, null, null, null, null, null,
                null, null, null);
        Graphics graphics = new Graphics();
        GuiContext context = new GuiContext(graphics, graphics.feather$asFeatherStack(), new ISceneCollector() {
            @Override
            public void submit(ISceneData data) {
            }

            @Override
            public void submitGeometry(IGeometryData data) {
            }
        });

        assertThrows(IllegalStateException.class,
                () -> renderer.renderElement(context, new FailingElement(), OverlayType.HUD_OVERLAY, 0));

        assertEquals(new Matrix3x2f(), new Matrix3x2f(graphics.method_51448()));
    }
}
