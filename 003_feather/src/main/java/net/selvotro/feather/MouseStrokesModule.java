/*
 * Draws a HUD widget in which a small ball moves away from the widget's centre by the offsets
 * passed to updateOffsets, then eases back once those offsets are cleared. updateOffsets stores
 * the offsets in static fields and asks the lazily provided module instance to retarget its two
 * tweens. A listener runs on each tick: once a tween reports it has finished, the listener sets
 * that axis's offset back to 0 and retargets, which sends the ball back to the centre.
 * MouseStrokesElement samples the tweens each frame and places the ball on top of a filled,
 * outlined panel whose size is kept in the settings.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_287;
import net.minecraft.class_310;
import net.minecraft.class_4587;

@Singleton
@ModuleInfo(
        type = ModuleType.MOUSE_STROKES,
        metadata =
        @ModuleMetadata(
                nameKey = "feather.modulename.mousestrokes",
                iconUrl = "https://cdn.example/game/mods/mousestrokes.svg",
                descriptionKey = "feather.moduledescription.mousestrokes",
                categories = {
                        ModCategory.PVP,
                        ModCategory.HUD
                }
        )
)
@HudModule(
        hudElements = {
                @HudElements(
                        value = MouseStrokesModule.MouseStrokesElement.class
                )
        }
)
public class MouseStrokesModule extends HudModule2<MouseStrokesModule.MouseStrokesSettings>
{

    // The provider hands out the module instance, which lets the static updateOffsets reach
    // instance state such as the settings and the tweens.
    private static final Provider2<MouseStrokesModule> logger = ComponentRegistry2.lazyProvider(MouseStrokesModule.class);

    // Raw offsets from the last updateOffsets call, shared as static state. The tick listener sets
    // each one to 0 once its tween has finished, and renderIndicator scales and clamps them before
    // use.
    private static double mouseOffsetX;
    private static double mouseOffsetY;

    // There is one tween per axis: renderIndicator retargets them and renderElement samples them
    // into animatedX and animatedY.
    final Tween xAnimation = new Tween();
    final Tween yAnimation = new Tween();

    // The ball's current offset from the centre. It is written only when the element renders and
    // serves as the start value of the next transition.
    float animatedX;
    float animatedY;

    @Override
    public void registerListeners()
    {
        // The phase argument is ignored, so this runs on every tick; after updates stop, the
        // offsets drop to 0 and the ball is sent back to the centre.
        TickEvents.tickListeners.addListener((phase) ->
        {
            long now = System.currentTimeMillis(); // just to not call multiple times

            if (this.xAnimation.checkFinished(now)) // attempt to finish the animation if needed
            {
                mouseOffsetX = 0; // reset moving distance
            }

            if (this.yAnimation.checkFinished(now)) // attempt to finish the animation if needed
            {
                mouseOffsetY = 0; // reset moving distance
            }

            // Retargeting after the resets means an axis that has just finished gets a transition
            // back to 0 straight away.
            this.renderIndicator();
        });

    }

    // Turns the stored offsets into clamped targets and restarts a tween only when its target
    // changes.
    public void renderIndicator()
    {
        // While field_1755 of the method_1551 instance is non-null, both tweens are left
        // untouched.
        if (class_310.method_1551().field_1755 != null)
        {
            return;
        }

        // The ball may move at most half the size minus 7 from the centre; with the default 60 by
        // 30 element this gives ±23 horizontally and ±8 vertically.
        int maxOffsetX = this.getWidth() / 2 - 7;
        int maxOffsetY = this.getHeight() / 2 - 7;
        // Sensitivity is limited to 0..2; at 0 every target is 0 and the ball stays centred.
        double sensitivity = 1 * settings.sensitivity;

        // These locals shadow the static fields, which are read through the class name. Example
        // with sensitivity 1 on a 60 by 30 element: a raw X of 5 becomes 15, a raw X of 10 gives
        // 30 and clamps to 23, and a raw Y of 6 gives 10.5 and clamps to 8.
        double mouseOffsetX = MathUtils.clampDouble(MouseStrokesModule.mouseOffsetX * 3 * sensitivity, -maxOffsetX, maxOffsetX);
        double mouseOffsetY = MathUtils.clampDouble(MouseStrokesModule.mouseOffsetY * 1.75D * sensitivity, -maxOffsetY, maxOffsetY);

        long now = System.currentTimeMillis();

        // The comparison is exact. A new transition starts only when the target differs both from
        // the drawn position and from the running tween's target, with a null toValue also
        // counting as new. Repeated calls with the same offsets therefore do not restart the tween
        // on every tick.
        if (this.animatedX != mouseOffsetX && (xAnimation.toValue == null
                || xAnimation.toValue != mouseOffsetX))
        { // only create a new transition when another animation isn't running for the same values
            // The tween starts from the last rendered position, so a retarget mid-flight carries
            // on from where the ball is drawn instead of jumping; 150 and an identity lambda are
            // passed as they stand.
            xAnimation.reset(
                    now, 150, animatedX, (value) -> value, mouseOffsetX
            );
        }

        if (this.animatedY != mouseOffsetY && (yAnimation.toValue == null
                || yAnimation.toValue != mouseOffsetY))
        { // only create a new transition when another animation isn't running for the same values
            yAnimation.reset(
                    now, 150, animatedY, (value) -> value, mouseOffsetY
            );
        }
    }

    // The size is read from the settings, so the element and the offset limits above always use
    // the same numbers.
    public int getWidth()
    {
        return this.getSettings().elementWidth;
    }

    public int getHeight()
    {
        return this.getSettings().elementHeight;
    }

    // The element's width and height fields are refreshed from the settings whenever getWidth or
    // getHeight is called, and setWidth and setHeight write new sizes back to the settings.
    public class MouseStrokesElement extends AbstractBounds
    {

        /**
         * All three render types start from the same pipeline preset; the line and triangle types
         * swap in a different vertex format.
         */
        private final PipelineRenderType quadRenderType = new PipelineRenderType(
                "quadColor",
                PipelinePresets.getPipelineOne()
        );

        private final PipelineRenderType lineRenderType = new PipelineRenderType(
                "lineColor",
                PipelinePresets.getPipelineOne().withFormat(FormatHolders.positionFormatHolder)
        );

        private final PipelineRenderType triangleRenderType = new PipelineRenderType(
                "triangleColor",
                PipelinePresets.getPipelineOne().withFormat(FormatHolders.positionTexFormatHolder)
        );

        /**
         * Emits eight corners into the quad buffer: a rectangle over the top two thirds, and a
         * four-sided piece below it that reaches the bottom edge between width/4 and width.
         */
        @Override
        public void drawBackground(BufferSource bufferSource)
        {
            class_287 bufferBuilder = bufferSource.getBuffer(this.quadRenderType);

            DrawHelper.getBuffer().color(0xFFFFFFFF);

            DrawHelper.getBuffer()
                    .vertex(width, height / 3f * 2, 0)
                    .endVertex(bufferBuilder);

            DrawHelper.getBuffer()
                    .vertex(width, 0, 0)
                    .endVertex(bufferBuilder);

            DrawHelper.getBuffer()
                    .vertex(0, 0, 0)
                    .endVertex(bufferBuilder);

            DrawHelper.getBuffer()
                    .vertex(0, height / 3f * 2, 0)
                    .endVertex(bufferBuilder);

            DrawHelper.getBuffer()
                    .vertex(width, height, 0)
                    .endVertex(bufferBuilder);

            DrawHelper.getBuffer()
                    .vertex(width, height / 3f * 2, 0)
                    .endVertex(bufferBuilder);

            DrawHelper.getBuffer()
                    .vertex(0, height / 3f * 2, 0)
                    .endVertex(bufferBuilder);

            DrawHelper.getBuffer()
                    .vertex(width / 4f, height, 0)
                    .endVertex(bufferBuilder);
        }

        @Override
        public void renderElement(LayoutMode mode, class_4587 matrices)
        {
            // Copies the size into locals; the ball position further down reads the fields
            // directly.
            int width = this.width;
            int height = this.height;

            // advance the ball animation to the current time
            final long now = System.currentTimeMillis();
            // Both tweens are sampled at one timestamp so the axes stay in step, and the results
            // become the start values for renderIndicator's next transitions.
            animatedX = xAnimation.valueAt(now, 0f);
            animatedY = yAnimation.valueAt(now, 0f);

            int backgroundColor = settings.backgroundColor.getRGB();
            int color = settings.mainColor.getRGB();

            // The pose pushed here is popped after the last flush, so it brackets all four
            // batches.
            RenderMatrices.pushPose(matrices);
            BufferSource bufferSource = BufferSource.getInstance();

            class_287 bufferBuilder = bufferSource.getBuffer(this.quadRenderType);

            // First quad is the background rectangle over the top two thirds, for example 60 by 20
            // on a 60 by 30 element.
            DrawHelper.getBuffer()
                    .vertex(width, height / 3f * 2, 0)
                    .color(backgroundColor)
                    .endVertex(bufferBuilder);

            DrawHelper.getBuffer()
                    .vertex(width, 0, 0)
                    .color(backgroundColor)
                    .endVertex(bufferBuilder);

            DrawHelper.getBuffer()
                    .vertex(0, 0, 0)
                    .color(backgroundColor)
                    .endVertex(bufferBuilder);

            DrawHelper.getBuffer()
                    .vertex(0, height / 3f * 2, 0)
                    .color(backgroundColor)
                    .endVertex(bufferBuilder);

            // Second quad is a 0.5 by 0.5 square at the centre in the main colour, the point where
            // the ball sits when both offsets are 0.
            DrawHelper.getBuffer()
                    .vertex(width / 2f - 0.25f, height / 2f + 0.25f, 0)
                    .color(color)
                    .endVertex(bufferBuilder);

            DrawHelper.getBuffer()
                    .vertex(width / 2f + 0.25f, height / 2f + 0.25f, 0)
                    .color(color)
                    .endVertex(bufferBuilder);

            DrawHelper.getBuffer()
                    .vertex(width / 2f + 0.25f, height / 2f - 0.25f, 0)
                    .color(color)
                    .endVertex(bufferBuilder);

            DrawHelper.getBuffer()
                    .vertex(width / 2f - 0.25f, height / 2f - 0.25f, 0)
                    .color(color)
                    .endVertex(bufferBuilder);

            // Each batch is flushed before the next render type is requested, so the panel, lower
            // band, outline and ball are drawn in that order and the ball ends up on top.
            bufferSource.flush();

            // Background-coloured vertices for the band below the rectangle, running from the left
            // edge at two thirds height to the bottom edge between width/4 and width.
            class_287 bufferBuilderTriangle = bufferSource.getBuffer(this.triangleRenderType);

            DrawHelper.getBuffer()
                    .vertex(0, height / 3f * 2, 0)
                    .color(backgroundColor)
                    .endVertex(bufferBuilderTriangle);

            DrawHelper.getBuffer()
                    .vertex(width / 4f, height, 0)
                    .color(backgroundColor)
                    .endVertex(bufferBuilderTriangle);

            DrawHelper.getBuffer()
                    .vertex(width / 4f, height / 3f * 2, 0)
                    .color(backgroundColor)
                    .endVertex(bufferBuilderTriangle);


            DrawHelper.getBuffer()
                    .vertex(width, height, 0)
                    .color(backgroundColor)
                    .endVertex(bufferBuilderTriangle);

            DrawHelper.getBuffer()
                    .vertex(width, height / 3f * 2, 0)
                    .color(backgroundColor)
                    .endVertex(bufferBuilderTriangle);

            bufferSource.flush();

            // Draw outline
            GlCommands.setLineWidth(1f);
            // The six vertices trace the border in order: along the bottom, up the diagonal, up
            // the left side, across the top, and down to the bottom-right corner where the path
            // started.
            class_287 bufferBuilderLine = bufferSource.getBuffer(this.lineRenderType);

            DrawHelper.getBuffer()
                    .vertex(width, height, 0)
                    .color(color)
                    .endVertex(bufferBuilderLine);

            DrawHelper.getBuffer()
                    .vertex(width / 4f, height, 0)
                    .color(color)
                    .endVertex(bufferBuilderLine);

            DrawHelper.getBuffer()
                    .vertex(0, height / 3f * 2, 0)
                    .color(color)
                    .endVertex(bufferBuilderLine);

            DrawHelper.getBuffer()
                    .vertex(0, 0, 0)
                    .color(color)
                    .endVertex(bufferBuilderLine);

            DrawHelper.getBuffer()
                    .vertex(width, 0, 0)
                    .color(color)
                    .endVertex(bufferBuilderLine);

            DrawHelper.getBuffer()
                    .vertex(width, height, 0)
                    .color(color)
                    .endVertex(bufferBuilderLine);

            bufferSource.flush();

            class_287 bufferBuilder1 = bufferSource.getBuffer(this.quadRenderType);
            // The ball's centre is the element's centre plus the animated offset; on a 60 by 30
            // element it rests at (30, 15) and can range over x from 7 to 53.
            float x1 = this.width / 2f;
            float y1 = this.height / 2f;

            DrawHelper.QuadDrawer.drawCircleSegment(bufferBuilder1, x1 + MouseStrokesModule.this.animatedX, y1 + MouseStrokesModule.this.animatedY, 0f, 36, 1f,
                    2.5f, 0.5f, settings.mainColor.getRGB()); // draw movement ball
            bufferSource.flush();
            RenderMatrices.popPose();
        }

        @Override
        public int getHeight()
        {
            // Assigns as well as returns, keeping the inherited field equal to the setting so
            // renderElement picks up a resize on the next size query.
            return this.height = MouseStrokesModule.this.getHeight();
        }

        @Override
        public int getWidth()
        {
            return this.width = MouseStrokesModule.this.getWidth();
        }

        @Override
        public int getMinWidth()
        {
            // Width is bounded to 60..120 and height to 30..60, and the defaults of 60 and 30 sit
            // at the minimum; at the maximum width the horizontal limit in renderIndicator grows
            // to 53.
            return 60;
        }

        @Override
        public int getMaxWidth()
        {
            return 120;
        }

        @Override
        public int getMinHeight()
        {
            return 30;
        }

        @Override
        public int getMaxHeight()
        {
            return 60;
        }

        @Override
        public void setWidth(int width)
        {
            // The new size is also written into the settings, which is where renderIndicator and
            // the module's getWidth and getHeight read it.
            super.setWidth(width);
            MouseStrokesModule.this.getSettings().elementWidth = width;
        }

        @Override
        public void setHeight(int height)
        {
            super.setHeight(height);
            MouseStrokesModule.this.getSettings().elementHeight = height;
        }

        @Override
        public HudLayout getLayout()
        {
            return MouseStrokesModule.this.settings.position;
        }
    }

    // Stores first and then retargets, because renderIndicator reads these statics; the tweens
    // change right away instead of waiting for the next tick.
    public static void updateOffsets(double mouseOffsetX, double mouseOffsetY)
    {
        MouseStrokesModule.mouseOffsetX = mouseOffsetX;
        MouseStrokesModule.mouseOffsetY = mouseOffsetY;

        logger.provide().renderIndicator();
    }

    public static class MouseStrokesSettings extends ModuleConfig2
    {

        @Layout(anchor = HudAnchor.TOP_CENTER, offsetX = 0, offsetY = 0)
        @HudPosition(section = @Section(order = 0))
        public HudLayout position;

        @Section(order = 0)
        public ModInfo generalTitle = new ModInfo("feather.titles.general");

        /**
         * Scales the raw offsets in renderIndicator; a value of 2 doubles how far a given offset
         * moves the ball before clamping.
         */
        @Range(min = 0, max = 2)
        @Option(
                id = "sensitivity",
                descriptionKey = "feather.modules.mousestrokes.sensitivity",
                defaultValue = "1.0",
                section = @Section(order = 1)
        )
        public double sensitivity;

        @Section(order = 10)
        public ModInfo styleTitle = new ModInfo("feather.titles.style");

        @Option(
                id = "backgroundColor",
                descriptionKey = "feather.commonterm.backgroundcolor",
                defaultValue = "0/0/0/100",
                section = @Section(order = 11)
        )
        public Color backgroundColor;

        @Option(
                id = "mainColor",
                descriptionKey = "feather.commonterm.maincolor",
                defaultValue = "221/53/56",
                section = @Section(order = 12)
        )
        public Color mainColor;

        /**
         * The defaults for width and height equal the element's minimum bounds.
         */
        @Option(
                id = "width",
                descriptionKey = "feather.modules.direction.width",
                defaultValue = "60",
                section = @Section(order = -90)
        )
        public transient int elementWidth;

        @Option(
                id = "height",
                descriptionKey = "Height",
                defaultValue = "30",
                section = @Section(order = -89)
        )
        public transient int elementHeight;
    }
}
