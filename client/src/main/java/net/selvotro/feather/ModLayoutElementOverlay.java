/*
 * Keeps one target element, set by bindData and cleared to null by clearAll. Every drawing method
 * reads that target's position and scaled size to build quads, text and icons, which it submits to
 * the injected renderer under layer 17. Because those methods dereference target, they can only
 * run between bindData and clearAll. addEntryAt is the combined entry point: it updates the cursor
 * and draws the outline and the corner squares, each only when its colour is nonzero.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;

import org.joml.Matrix4f;

/**
 * Draws the layout-editor decorations for one bound HUD element: fill, outline, corner squares,
 * title label and settings/remove icons. Throughout, getScreenX and getScaledHeight are paired with the
 * x axis, and getScreenY and getScaledWidth with the y axis.
 */
@Singleton
class ModLayoutElementOverlay implements PanelController {

    private static final long layerId = 17L;
    private static final class_2960 removeIcon = Identifiers.wishId("textures/gui/modlayout/remove.png");
    private static final class_2960 settingsIcon = Identifiers.wishId("textures/gui/modlayout/settings.png");
    private static final float renderDepth = 2000.0F;

    private HudElement2 target;
    private long lastUpdate;

    @Inject
    private HudLayerRenderer renderer;

    @Override
    public void bindData(HudElement2 element) {
        target = element;
    }

    @Override
    public void clearAll() {
        target = null;
    }

    /**
     * Fills the element's box with one colour at depth 50, below the 2000 used for the outline,
     * corners and icons; both sizes are rounded.
     */
    @Override
    public void selectIndex(int color) {
        ShapeStyle style = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(new SolidColor(color))
                .build();

        PlacedElement quad = new PlacedElement(
                RenderLayer.ALTERNATE,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                (float) target.getScreenX(), (float) target.getScreenY(), 50.0F,
                Math.round(target.getScaledHeight()),
                Math.round(target.getScaledWidth()),
                style
        );

        renderer.submitForLayer(layerId, quad);
    }

    @Override
    public void setEnabledAt(boolean showScale, int zOffset) {
        int screenX = WindowHelper.getX();
        int screenY = WindowHelper.getY();
        int boxWidth = (int) target.getScaledWidth();
        int padding = 4;
        String title = TextUtil.translate(target.getTitle());
        if (showScale) {
            title += " (" + target.getScaleLabel() + ")";
        }
        int titleWidth = TextRenderHelper.getTextWidth(title);
        int boxHeight = (int) Math.round(target.getScaledHeight());
        // Chooses the label side from the element's centre: the element counts as right when its
        // centre x is at or past half the window width, and the label goes below when its centre y
        // is no greater than half the window height.
        boolean isRight = target.getScreenX() + target.getScaledHeight() / 2.0 >= screenX / 2.0;
        boolean isBottom = target.getScreenY() + target.getScaledWidth() / 2.0 <= screenY / 2.0;
        double textX = target.getScreenX();
        if (isRight) {
            textX += boxHeight;
        }
        double textY = target.getScreenY();
        if (isBottom) {
            textY += boxWidth + padding + TextRenderHelper.getLineHeight();
        } else {
            textY -= (padding + TextRenderHelper.getLineHeight());
        }
        textX = MathUtils.clampDouble(textX, 0.0, screenX);
        textY = MathUtils.clampDouble(textY, 0.0, screenY);
        if (isBottom) {
            textY -= TextRenderHelper.getLineHeight();
        }
        // For labels on the right side, the title width is subtracted after clamping, so the text
        // ends at the box's far x edge and extends leftward.
        if (isRight) {
            textX -= titleWidth;
        }
        TextStyle2 textState = TextStyle2.Builder.obtain()
                .textBrush(new SolidColor(-1)) // 0xFFFFFFFF
                .shadow(false)
                .build();

        Matrix4f matrix = new Matrix4f(RenderMatrices.currentModelMatrix());
        // Moves only this label along z by the caller's offset.
        matrix.translate(0.0F, 0.0F, zOffset);

        Placement placement = new Placement(
                ValueKey.DEFAULT_PRIMARY,
                matrix,
                (float) textX,
                (float) textY,
                FormattedText.plain(title),
                textState
        );

        renderer.submitForLayer(layerId, placement);
    }

    @Override
    public void removeAt(int color) {
        int boxHeight = (int) Math.round(target.getScaledHeight());
        int boxWidth = (int) Math.round(target.getScaledWidth());

        Matrix4f offsetMatrix = new Matrix4f(RenderMatrices.currentModelMatrix());
        // The quads below are given relative to the element's corner, because the matrix is first
        // moved to the element's screen position.
        offsetMatrix.translate((float) target.getScreenX(), (float) target.getScreenY(), 0.0F);

        ShapeStyle iconStyle = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(new SolidColor(color))
                .build();

        // A 4 by 4 square at -2, -2 is centred on the origin corner; the copies move to boxHeight
        // - 2 and boxWidth - 2, so a 40-unit extent puts a square over 38 to 42.
        PlacedElement baseQuad = new PlacedElement(
                RenderLayer.WITH_CATEGORY,
                offsetMatrix,
                -2.0F, -2.0F, 2000.0F, 4.0F, 4.0F,
                iconStyle
        );

        renderer.submitForLayer(layerId, baseQuad);

        PlacedElement topRight = baseQuad.toBuilder()
                .setX(boxHeight - 2)
                .build();

        renderer.submitForLayer(layerId, topRight);

        PlacedElement topLeft = baseQuad.toBuilder()
                .setY(boxWidth - 2)
                .build();

        renderer.submitForLayer(layerId, topLeft);

        PlacedElement bottomRight = baseQuad.toBuilder()
                .setX(boxHeight - 2)
                .setY(boxWidth - 2)
                .build();

        renderer.submitForLayer(layerId, bottomRight);
    }

    @Override
    public void addEntry(int color, HudEditor.HandleSide side) {
        int boxHeight = (int) Math.round(target.getScaledHeight());
        int boxWidth = (int) Math.round(target.getScaledWidth());

        Matrix4f offsetMatrix = new Matrix4f(RenderMatrices.currentModelMatrix());
        offsetMatrix.translate((float) target.getScreenX(), (float) target.getScreenY(), 0.0F);
        ShapeStyle iconStyle = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(new SolidColor(color))
                .build();
        // One physical pixel in GUI units: a scale factor of 2 gives 0.5, so the outline stays one
        // pixel thick at any GUI scale.
        float pixelScale = (float) (1.0 / WindowHelper.getScaleFactor());
        PlacedElement quad = new PlacedElement(
                RenderLayer.WITH_CATEGORY,
                offsetMatrix,
                0.0F, 0.0F, 2000.0F,
                boxHeight,
                pixelScale,
                iconStyle
        );

        renderer.submitForLayer(layerId, quad);

        // The two cross strips start at pixelScale and are shortened by two thicknesses, so they
        // fit between the strips at 0 and at boxWidth - pixelScale without overlapping at the
        // corners.
        PlacedElement top = quad.build(b -> b
                .setY(pixelScale)
                .setWidth(pixelScale)
                .setHeight(boxWidth - pixelScale * 2.0f)
        );

        renderer.submitForLayer(layerId, top);

        PlacedElement bottom = quad.build(b -> b
                .setX(boxHeight - pixelScale)
                .setY(pixelScale)
                .setWidth(pixelScale)
                .setHeight(boxWidth - pixelScale * 2.0f)
        );

        renderer.submitForLayer(layerId, bottom);

        PlacedElement right = quad.build(b -> b.setY(boxWidth - pixelScale));

        renderer.submitForLayer(layerId, right);
    }

    @Override
    public void addEntryAt(double x, double y, int primary, int secondary, HudEditor.HandleSide side) {
        // A zero colour skips that part: primary 0 draws no outline and leaves the cursor alone,
        // and secondary 0 draws no corner squares.
        if (primary != 0) {
            if (side != HudEditor.HandleSide.LEFT && side != HudEditor.HandleSide.RIGHT
                    && side != HudEditor.HandleSide.TOP && side != HudEditor.HandleSide.BOTTOM) {
                // For any side other than the four edges and NONE the cursor is destroyed; NONE
                // leaves it unchanged.
                if (side != HudEditor.HandleSide.NONE) {
                    CursorUtil.destroyCursor();
                }
            } else {
                // GLFW vertical (0x36006) or horizontal (0x36005) resize cursor
                CursorUtil.setStandardCursor(
                        side != HudEditor.HandleSide.LEFT && side != HudEditor.HandleSide.RIGHT
                                ? 221190 : 221189);
            }

            addEntry(primary, side);
        }

        if (secondary != 0) {
            removeAt(secondary);
        }
    }

    @Override
    public void refresh() {
        // The icon size shrinks as the scale factor grows: 48 / (2 * 2) = 12 at factor 2, and 8 at
        // factor 3.
        float size = 48.0F / ((float) WindowHelper.getScaleFactor() * 2.0F);
        // These casts truncate where addEntry rounds, so an extent of 40.6 places the icons
        // against 40 while the outline uses 41.
        int boxHeight = (int) target.getScaledHeight();
        int boxWidth = (int) target.getScaledWidth();

        ShapeStyle settingsStyle = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(TintedTextureRegion.of(settingsIcon, -1)) // 0xFFFFFFFF
                .build();

        PlacedElement topRight = new PlacedElement(
                RenderLayer.WITH_CATEGORY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                (float) target.getScreenX() + size * 0.5F,
                (float) target.getScreenY() + boxWidth - size,
                renderDepth, size, size, settingsStyle
        );

        renderer.submitForLayer(layerId, topRight);

        ShapeStyle removeStyle = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(TintedTextureRegion.of(removeIcon, -1))
                .build();

        // Both icons sit against the far y edge. The settings icon is half a size in from the box
        // origin and the remove icon half a size in from the far x edge: size 12 on a 60 extent
        // puts them at x + 6 and x + 42.
        PlacedElement bottomRight = new PlacedElement(
                RenderLayer.WITH_CATEGORY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                (float) target.getScreenX() + boxHeight - size * 1.5F,
                (float) target.getScreenY() + boxWidth - size,
                renderDepth, size, size, removeStyle
        );

        renderer.submitForLayer(layerId, bottomRight);
    }
}
