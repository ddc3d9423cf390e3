/*
 * Draws tooltip frames, items and text for the scene renderer, plus a legacy frame drawn straight
 * through vanilla graphics. Both frame methods grow the content box by 3 on each side, lay dark
 * border strips and a dark body, then draw a one-pixel fill outline whose top uses the first fill
 * colour, bottom the second, and sides a mix of both. drawItem and drawText each push the matrix
 * stack, translate and scale it, submit one command using a transform taken from it, and pop, so
 * the caller's matrix is unchanged afterwards.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.awt.Color;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

public class TooltipRenderUtil {

    private static final FeatherAssert logger = Assertions.forName("TooltipsRenderUtil");

    public static void drawTooltipFrame(
            ISceneCollector collector,
            ZLayerMatrixStack matrixStack,
            int x, int y,
            int width, int height
    ) {
        // Padding example: x = 10, width = 100 gives x1 = 7 and w = 106, i.e. 3 pixels on each
        // side.
        int x1 = x - 3;
        int y1 = y - 3;
        int w = width + 3 + 3;
        int h = height + 3 + 3;

        Transform transform = matrixStack.createTransform();

        // * Quick borders
        int BORDER_COLOR = 0xF0100010;
        // obtain() resets the shared builder, so each style starts from the defaults with only the
        // background replaced; build() makes a new BoxStyle, so the styles stay valid after later
        // obtain() calls.
        BoxStyle borderStyle = BoxStyle.BoxStyleBuilder.obtain().setBackground(new SolidColor(BORDER_COLOR)).build();
        // Arguments are x, y, z (0), width and height: a row above, a row below, the whole padded
        // area, a column to the left and a column to the right.
        collector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, x1, y1 - 1, 0, w, 1, borderStyle));
        collector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, x1, y1 + h, 0, w, 1, borderStyle));
        collector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, x1, y1, 0, w, h, borderStyle));
        collector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, x1 - 1, y1, 0, 1, h, borderStyle));
        collector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, x1 + w, y1, 0, 1, h, borderStyle));

        // * fill

        int FILL_COLOR = 0x505000FF;
        int FILL_COLOR_2 = 0x5028007F;

        BoxStyle fillTopStyle = BoxStyle.BoxStyleBuilder.obtain().setBackground(new SolidColor(FILL_COLOR)).build();

        BoxStyle fillBottomStyle = BoxStyle.BoxStyleBuilder.obtain().setBackground(new SolidColor(FILL_COLOR_2)).build();

        // The side brush is a CornerRadii2 built from two FILL_COLOR and two FILL_COLOR_2 values.
        BoxStyle fillSideStyle = BoxStyle.BoxStyleBuilder.obtain().setBackground(new CornerRadii2(FILL_COLOR, FILL_COLOR, FILL_COLOR_2, FILL_COLOR_2)).build();

        collector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, x1 + 1, y1, 0, w - 2, 1, fillTopStyle));
        // The two side strips use DEPTH_OPAQUE_BLEND, while the other submitted rectangles use
        // OPAQUE_BLEND.
        collector.submit(new BackgroundRenderCommand(RenderState.DEPTH_OPAQUE_BLEND, transform, x1, y1 + 1, 0, 1, h - 2, fillSideStyle));
        collector.submit(new BackgroundRenderCommand(RenderState.DEPTH_OPAQUE_BLEND, transform, x1 + w - 1, y1 + 1, 0, 1, h - 2, fillSideStyle));
        collector.submit(new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, x1 + 1, y1 + h - 1, 0, w - 2, 1, fillBottomStyle));
    }

    public static void drawTooltipFrameLegacy(ZLayerMatrixStack matrixStack,
                                              int x, int y,
                                              int width, int height) {
        int i = x - 3;
        int j = y - 3;
        int k = width + 3 + 3;
        int l = height + 3 + 3;

        final int borderColor = 0xF0100010;
        final int fillColor = 0x505000FF;
        final int fillColor2 = 0x5028007F;

        // The matrix stack must be a GraphicsMatrixStack, or this cast throws ClassCastException.
        final class_332 graphics = ((GraphicsMatrixStack) matrixStack).asVanilla();

        // quick borders
        graphics.method_25294(i, j - 1, i + k, j, borderColor);
        // method_25294 takes two corners, not position and size: j + l to j + l + 1 is the
        // one-pixel row below the padded area.
        graphics.method_25294(i, j + l, i + k, j + l + 1, borderColor);
        graphics.method_25294(i, j, i + k, j + l, borderColor);
        graphics.method_25294(i - 1, j, i, j + l, borderColor);
        graphics.method_25294(i + k, j, i + k + 1, j + l, borderColor);

        // fill
        graphics.method_25294(i + 1, j, i + k - 1, j + 1, fillColor);
        graphics.method_25294(i + 1, j + l - 1, i + k - 1, j + l, fillColor2);
        // Side strips go through method_25296 with both fill colours.
        graphics.method_25296(i, j + 1, i + 1, j + l - 1, fillColor, fillColor2);
        graphics.method_25296(i + k - 1, j + 1, i + k, j + l - 1, fillColor, fillColor2);
    }

    public static void drawItem(
            ISceneCollector collector,
            ZLayerMatrixStack matrixStack,
            ItemData item,
            double x, double y,
            float scale
    ) {
        // The push here and the pop at the end must stay paired so the caller's transform is
        // restored.
        matrixStack.pushMatrix();

        // The y offset of 4 is applied before scaling, so it is in unscaled units; the item is
        // then drawn at the transform's origin.
        matrixStack.translate((float) x, (float) (y - 4));
        matrixStack.scale(scale, scale);

        // item must really be a class_1799, or this cast throws ClassCastException.
        collector.submit(new ItemStackRenderData(
                ((class_1799) item),
                matrixStack.createTransform(), 0, 0, 0, true, false
        ));

        matrixStack.popMatrix();
    }

    public static void drawText(
            ISceneCollector collector,
            ZLayerMatrixStack matrixStack,
            String text,
            double x, double y,
            float scale,
            Color color
    ) {
        matrixStack.pushMatrix();

        matrixStack.translate((float) x, (float) y);
        matrixStack.scale(scale, scale);

        // Text is drawn with a shadow, using a solid brush from the colour's packed ARGB value
        // from getRGB.
        TextStyle2 textStyle = TextStyle2.Builder.obtain().shadow(true).textBrush(new SolidColor(color.getRGB())).build();
        collector.submit(new TextElement2(
                RenderStateKey.NORMAL, matrixStack.createTransform(), 0, 0, TextSequence.of(text), textStyle
        ));

        matrixStack.popMatrix();
    }

    /**
     * Callback that receives the text renderer, the tooltip components, their position, a
     * positioner and a class_2960 background.
     */
    public interface TooltipModifier {
        void processModifiedTooltip(
                class_327 textRenderer,
                List<class_5684> components,
                int x, int y,
                class_8000 positioner, class_2960 background
        );
    }

}
