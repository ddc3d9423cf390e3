/*
 * Draws tooltip frames and single item or text elements. drawFrame submits the frame as geometry
 * to a deferred SceneSink, while renderTooltipBackground paints the same shapes at once through
 * the GUI graphics object from ErrorGuard. Both use the same coordinates and colors, so a change
 * to one should be repeated in the other. drawItem and drawText each bracket their element with
 * begin and end on the shared GuiMatrixStack, so the translation and scale apply only to that
 * element.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

public class TooltipRenderUtil {

    /**
     * Used only to log a missing graphics object.
     */
    private static final NamedPreconditions LOGGER = Assertions.assertThat("TooltipsRenderUtil");

    public static void drawFrame(SceneSink sink, GuiMatrixStack matrices, int x, int y, int width, int height) {
        // The frame extends 3 pixels beyond the content on each side, e.g. x 10 and width 100 give
        // adjustedX 7 and adjustedWidth 106.
        int adjustedX = x - 3;
        int adjustedY = y - 3;
        int adjustedWidth = width + 3 + 3;
        int adjustedHeight = height + 3 + 3;

        MatrixHolder matrixHolder = new MatrixHolder(matrices);

        DrawStyle shadowFill = DrawStyle.DrawStyleBuilder.createDefault()
                .setFill(new ColorModulator(0xF0100010))
                .build();

        // The first five fills draw a 1-pixel strip above, one below, the body, then 1-pixel
        // strips left and right. The strips run only along the body's edges, so the four outer
        // corner pixels stay uncovered.
        sink.submitGeometry(new StyledElement(RenderLayer.FILL,
                matrixHolder,
                adjustedX,
                adjustedY - 1,
                0,
                adjustedWidth,
                1,
                shadowFill
        ));

        sink.submitGeometry(new StyledElement(RenderLayer.FILL,
                matrixHolder,
                adjustedX,
                adjustedY + adjustedHeight,
                0,
                adjustedWidth,
                1,
                shadowFill
        ));

        sink.submitGeometry(new StyledElement(RenderLayer.FILL,
                matrixHolder,
                adjustedX,
                adjustedY,
                0,
                adjustedWidth,
                adjustedHeight,
                shadowFill
        ));

        sink.submitGeometry(new StyledElement(RenderLayer.FILL,
                matrixHolder,
                adjustedX - 1,
                adjustedY,
                0,
                1,
                adjustedHeight,
                shadowFill
        ));

        sink.submitGeometry(new StyledElement(RenderLayer.FILL,
                matrixHolder,
                adjustedX + adjustedWidth,
                adjustedY,
                0,
                1,
                adjustedHeight,
                shadowFill
        ));

        // border1 fills the top inner line and border2 the bottom one; the side columns use a
        // vertical gradient built from both.
        int border1 = 0x505000FF;
        int border2 = 0x5028007F;

        DrawStyle border1Fill = DrawStyle.DrawStyleBuilder.createDefault()
                .setFill(new ColorModulator(border1))
                .build();

        DrawStyle border2Fill = DrawStyle.DrawStyleBuilder.createDefault()
                .setFill(new ColorModulator(border2))
                .build();

        DrawStyle gradientFill = DrawStyle.DrawStyleBuilder.createDefault()
                .setFill(new CompositeKey(border1, border1, border2, border2))
                .build();

        // The inner lines sit just inside the body. Top and bottom are inset 1 from each side, and
        // the side columns start 1 below the top and are 2 shorter, so no two lines overlap.
        sink.submitGeometry(new StyledElement(RenderLayer.FILL,
                matrixHolder,
                adjustedX + 1,
                adjustedY,
                0,
                adjustedWidth - 2,
                1,
                border1Fill
        ));

        sink.submitGeometry(new StyledElement(RenderLayer.VERTICAL_GRADIENT,
                matrixHolder,
                adjustedX,
                adjustedY + 1,
                0,
                1,
                adjustedHeight - 2,
                gradientFill
        ));

        sink.submitGeometry(new StyledElement(RenderLayer.VERTICAL_GRADIENT,
                matrixHolder,
                adjustedX + adjustedWidth - 1,
                adjustedY + 1,
                0,
                1,
                adjustedHeight - 2,
                gradientFill
        ));

        sink.submitGeometry(new StyledElement(RenderLayer.FILL,
                matrixHolder,
                adjustedX + 1,
                adjustedY + adjustedHeight - 1,
                0,
                adjustedWidth - 2,
                1,
                border2Fill
        ));
    }

    public static void renderTooltipBackground(int x, int y, int width, int height) {
        class_332 graphics = ErrorGuard.getGuiGraphics();
        // Without a graphics object the call logs and draws nothing.
        if (graphics == null) {
            LOGGER.log("GuiGraphics is null - cannot render tooltip background");
            return;
        }

        int adjustedX = x - 3;
        int adjustedY = y - 3;
        int adjustedWidth = width + 3 + 3;
        int adjustedHeight = height + 3 + 3;

        // method_25294 here takes two corner points rather than a size, so each call adds
        // adjustedWidth or adjustedHeight to the origin to match drawFrame's rectangles.
        graphics.method_25294(adjustedX, adjustedY - 1, adjustedX + adjustedWidth, adjustedY, 0xF0100010);
        graphics.method_25294(adjustedX, adjustedY + adjustedHeight, adjustedX + adjustedWidth, adjustedY + adjustedHeight + 1, 0xF0100010);

        graphics.method_25294(adjustedX, adjustedY, adjustedX + adjustedWidth, adjustedY + adjustedHeight, 0xF0100010);
        graphics.method_25294(adjustedX - 1, adjustedY, adjustedX, adjustedY + adjustedHeight, 0xF0100010);
        graphics.method_25294(adjustedX + adjustedWidth, adjustedY, adjustedX + adjustedWidth + 1, adjustedY + adjustedHeight, 0xF0100010);

        int border1 = 0x505000FF;
        int border2 = 0x5028007F;

        graphics.method_25294(adjustedX + 1, adjustedY, adjustedX + adjustedWidth - 1, adjustedY + 1, border1);
        graphics.method_25294(adjustedX + 1, adjustedY + adjustedHeight - 1, adjustedX + adjustedWidth - 1, adjustedY + adjustedHeight, border2);

        // The side columns use method_25296 with border1 and border2, matching the gradient sides
        // in drawFrame.
        graphics.method_25296(adjustedX, adjustedY + 1, adjustedX + 1, adjustedY + adjustedHeight - 1, border1, border2);
        graphics.method_25296(adjustedX + adjustedWidth - 1, adjustedY + 1, adjustedX + adjustedWidth, adjustedY + adjustedHeight - 1, border1, border2);
    }

    public static void drawItem(SceneSink sink, GuiMatrixStack matrices, CustomItem stat, double x, double y, float scale) {
        matrices.begin();
        // The item is lifted 4 before scaling, then drawn at the transformed origin.
        matrices.translate6((float) x, (float) (y - 4));
        matrices.scale5(scale, scale);
        // The cast requires the CustomItem to be a class_1799 instance.
        sink.submitGeometry(new ItemRenderElement((class_1799) stat, new MatrixHolder(matrices), 0, 0, 0, true, false));
        matrices.end();
    }

    public static void drawText(SceneSink sink, GuiMatrixStack matrices, String text, double x, double y, float scale, Color color) {
        matrices.begin();
        matrices.translate6((float)x, (float)y);
        matrices.scale5(scale, scale);

        // The label is drawn with a shadow in the Color's ARGB value, alpha included, at the
        // transformed origin.
        RenderState2 state = RenderState2.RenderStateBuilder.create()
                .shadow(true)
                .color(new ColorModulator(color.getRGB()))
                .build();

        sink.submitSceneData(new StyledLabel(HashedKey.PRIMARY,
                new MatrixHolder(matrices),
                0,
                0,
                FormattedText.fromString(text),
                state));

        matrices.end();
    }

    /**
     * Receives the tooltip's component list together with its position, positioner and identifier.
     */
    public interface TooltipModifier {
        void processModifiedTooltip(class_327 textRenderer, List<class_5684> components, int x, int y, class_8000 tooltipPositioner, class_2960 identifier);
    }
}
