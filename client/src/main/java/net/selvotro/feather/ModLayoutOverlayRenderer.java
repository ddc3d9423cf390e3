/*
 * Draws the edit-mode overlay for one scalable element: a background fill, a title label, outline
 * strips, corner squares, and a row with settings and remove buttons. setup stores the element
 * that every render method reads and finish clears it, so render calls belong between the two.
 * Horizontal positions come from getY2 and vertical ones from getX2. Each shape is submitted as a
 * command to the context's scene collector.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_2960;

@Singleton
class ModLayoutOverlayRenderer implements ItemRenderer {

    private static final class_2960 REMOVE_ICON =
        Identifiers.wishId("textures/gui/modlayout/remove.png");
    private static final class_2960 SETTINGS_ICON =
        Identifiers.wishId("textures/gui/modlayout/settings.png");

    private Scalable element;

    private long hoverTime;

    @Override
    public void setup(Scalable element) {
        this.element = element;
    }

    @Override
    public void finish() {
        this.element = null;
    }

    @Override
    public void renderCount(GuiContext guiContext, int backgroundColor) {
        // Fills the element's scaled rectangle with backgroundColor, width and height rounded to
        // whole units.
        BoxStyle style = BoxStyle.BoxStyleBuilder
            .obtain()
            .setBackground(new SolidColor(backgroundColor))
            .build();
        BackgroundRenderCommand rectData = new BackgroundRenderCommand(
            RenderState.OPAQUE_BLEND,
            guiContext.createTransform(),
            (float) element.getY2(),
            (float) element.getX2(),
            0,
            Math.round(element.getScaledWidth()),
            Math.round(element.getScaledHeight()),
            style
        );

        guiContext.getSceneCollector().submit(rectData);

    }

    @Override
    public void renderFlag(GuiContext guiContext, boolean isResizing) {
        int maxX = WindowInfo.getFramebufferWidth();
        int maxY = WindowInfo.getFramebufferHeight();
        int height = (int) element.getScaledHeight();
        int heightOffset = 4;

        String text = TextUtils.translate(element.getTitle());
        if (isResizing) {
            text += " (" + element.getScaleLabel() + ")";
        }

        int textLen = Fonts.stringWidth(text);

        int width = (int) Math.round(element.getScaledWidth());

        // alignRight holds when the element's centre is at or right of the framebuffer's middle,
        // so the label ends at the element's right edge. alignBottom holds when the centre is at
        // or above the vertical middle, so the label goes below the element instead of above it.
        boolean alignRight = element.getY2() + element.getScaledWidth() / 2.0 >= maxX / 2.0;
        boolean alignBottom = element.getX2() + element.getScaledHeight() / 2.0 <= maxY / 2.0;

        double x = element.getY2();
        if (alignRight) {
            x += width;
        }
        double y = element.getX2();

        // Below: bottom edge plus 4 plus one text height, clamped, then one text height is taken
        // off, so the label's bottom stays inside the framebuffer. Example: top 100, height 40,
        // text height 9 gives 153, then 144. Above: top minus 13 at text height 9, clamped at 0.
        if (alignBottom) {
            y += height + heightOffset;
            y += Fonts.baseTextHeight();
        } else {
            y -= heightOffset + Fonts.baseTextHeight();
        }

        x = MathUtils.clampDouble(x, 0, maxX);
        y = MathUtils.clampDouble(y, 0, maxY);
        if (alignBottom) {
            y -= Fonts.baseTextHeight();
        }

        // The shift happens after clamping, so the clamp limits the label's right end rather than
        // its start.
        if (alignRight) {
            x -= textLen;
        }

        TextStyle2 textStyle =
            TextStyle2.Builder.obtain().textBrush(new SolidColor(-1)).shadow(false).build();
        guiContext
            .getSceneCollector()
            .submit(
                new TextElement2(
                    RenderStateKey.NORMAL,
                    guiContext.createTransform(),
                    (float) x,
                    (float) y,
                    TextSequence.of(text),
                    textStyle
                )
            );
    }

    @Override
    public void renderStack(GuiContext guiContext, Transform transform, int color) {
        int width = (int) Math.round(element.getScaledWidth());
        int height = (int) Math.round(element.getScaledHeight());
        BoxStyle style = BoxStyle.BoxStyleBuilder.obtain().setBackground(new SolidColor(color)).build();
        BackgroundRenderCommand baseCorner = new BackgroundRenderCommand(
            RenderState.OPAQUE_BLEND,
            transform,
            -2.0F,
            -2.0F,
            0,
            4.0F,
            4.0F,
            style
        );
        guiContext.getSceneCollector().submit(baseCorner);
        guiContext.getSceneCollector().submit(baseCorner.toBuilder().setX(width - 2).build());
        guiContext.getSceneCollector().submit(baseCorner.toBuilder().setY(height - 2).build());
        guiContext.getSceneCollector().submit(baseCorner.toBuilder().setX(width - 2).setY(height - 2).build());
    }

    @Override
    public void renderStackWithCallback(
        GuiContext context,
        Transform transform,
        int color,
        HudEditor.HandleSide point
    ) {
        int width = (int) Math.round(element.getScaledWidth());
        int height = (int) Math.round(element.getScaledHeight());
        BoxStyle style = BoxStyle.BoxStyleBuilder.obtain().setBackground(new SolidColor(color)).build();
        // Inverse of the GUI scale: at scale 2 each strip is 0.5 units thick.
        float lineWidth = (float) (1.0 / WindowInfo.getGuiScale());
        BackgroundRenderCommand baseLine = new BackgroundRenderCommand(RenderState.OPAQUE_BLEND, transform, 0, 0, 0, width, lineWidth, style);
        // Top strip at full width; left and right strips start lineWidth down and are 2*lineWidth
        // shorter so they do not overlap the top and bottom strips; the bottom strip sits at
        // height - lineWidth.
        context.getSceneCollector().submit(baseLine);
        context.getSceneCollector().submit(baseLine.update((b) -> b.setY(lineWidth).setWidth(lineWidth).setHeight(height - (lineWidth * 2))));
        context.getSceneCollector()
            .submit(
                baseLine.update(
                    (b) ->
                        b
                            .setX(width - lineWidth)
                            .setY(lineWidth)
                            .setWidth(lineWidth)
                            .setHeight(height - (lineWidth * 2))
                )
            );
        context.getSceneCollector().submit(baseLine.update((b) -> b.setY(height - lineWidth)));
    }

    @Override
    public void renderArea(
        GuiContext context,
        double x,
        double y,
        int lineColor,
        int cornerColor,
        HudEditor.HandleSide interactionPoint
    ) {
        // The transform is captured with the element's offset applied, then the stack is popped,
        // so shapes are placed relative to the element while the shared matrix stack is left as it
        // was.
        context.getMatrixStack().pushMatrix();
        context.getMatrixStack().translate((float) element.getY2(), (float) element.getX2());
        Transform transform = context.createTransform();
        context.getMatrixStack().popMatrix();
        if (lineColor != 0) {
            // Edge handles set a resize cursor; any other handle except NONE destroys the custom
            // cursor.
            if (
                interactionPoint == HudEditor.HandleSide.LEFT ||
                interactionPoint == HudEditor.HandleSide.RIGHT ||
                interactionPoint == HudEditor.HandleSide.TOP ||
                interactionPoint == HudEditor.HandleSide.BOTTOM
            ) {
                // GLFW horizontal / vertical resize cursor shapes
                CursorManager.setCursor(
                    interactionPoint == HudEditor.HandleSide.LEFT || interactionPoint == HudEditor.HandleSide.RIGHT
                        ? 221189
                        : 221190
                );
            } else {
                if (interactionPoint != HudEditor.HandleSide.NONE) {
                    CursorManager.destroyCursor();
                }
            }
            this.renderStackWithCallback(context, transform, lineColor, interactionPoint);
        }

        // A zero colour skips that layer, so outline and corners can be drawn separately.
        if (cornerColor != 0) {
            this.renderStack(context, transform, cornerColor);
        }
    }

    @Override
    public void renderModel(GuiContext context, ResizeHandles handles) {
        ResizeHandles.Box settings = handles.leftButton;
        ResizeHandles.Box remove = handles.rightButton;
        // If either button box is missing, nothing is drawn, not even the row background.
        if (settings == null || remove == null) {
            return;
        }
        var matrixStack = context.getMatrixStack();
        matrixStack.pushMatrix();

        var row = handles.buttonRow;
        if (row != null) {
            // Half the row height as radius makes a pill shape; nextZLayer then puts the icons on
            // a layer above it.
            BoxStyle rowStyle = BoxStyle.BoxStyleBuilder.obtain()
                    .setBackground(new SolidColor(1057002222))
                    .setCornerRadius(row.getHeight() / 2.0f)
                    .build();
            context.getSceneCollector().submit(new BackgroundRenderCommand(
                    RenderState.OPAQUE_BLEND,
                    context.createTransform(),
                    row.getX(), row.getY(), 0f, row.getWidth(), row.getHeight(),
                    rowStyle
            ));
            matrixStack.nextZLayer();
        }

        renderHandle(context, SETTINGS_ICON, settings);
        renderHandle(context, REMOVE_ICON, remove);

        matrixStack.popMatrix();
    }

    /**
     * Each icon is drawn as the texture background of a box covering the handle's bounds.
     */
    private void renderHandle(GuiContext context, class_2960 icon,
                              ResizeHandles.Box box) {
        BoxStyle style = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(TextureView.fromTextureTinted(icon, -1))
                .build();
        context.getSceneCollector().submit(new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                context.createTransform(),
                box.getX(), box.getY(), 0f, box.getWidth(), box.getHeight(),
                style
        ));
    }
}
