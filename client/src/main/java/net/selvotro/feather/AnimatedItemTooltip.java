/*
 * Lays out and draws a tooltip row with an item icon on the left and one or two text lines to its
 * right. Everything is submitted to a scene collector for the end of the GUI phase. The
 * constructor arms a Tween from the configured duration and easing. Each draw samples that Tween
 * at the current time, so the icon moves from a small offset at normal size to its resting spot at
 * one and a half times the size.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;

public class AnimatedItemTooltip implements class_5684 {
    protected final TooltipModule tooltips;
    public final class_1799 stack;
    protected final class_2561 component;
    protected final String rarity;
    protected final long animationStartTime;
    protected final Tween animation;


    public AnimatedItemTooltip(TooltipModule tooltips, class_1799 stack, class_2561 component, String rarity, long animationStartTime) {
        this.tooltips = tooltips;
        this.stack = stack;
        this.component = component;
        this.rarity = rarity;
        this.animationStartTime = animationStartTime;
        this.animation = new Tween();
        // Duration is configured in seconds and becomes milliseconds, e.g. 0.25 gives 250.
        var duration = (long) (tooltips.getConfig().tooltipAnimationDuration * 1000.0);
        animation.reset(animationStartTime, duration,0, tooltips.getConfig().tooltipAnimationEasing::calculate, 1);
    }

    public int method_32661(class_327 font) {
        return 24;
    }

    @Override
    public int method_32664(class_327 font) {
        int textWidth = Math.max(Fonts.textWidth(component), Fonts.stringWidth(rarity));
        // Width is the 24-pixel icon column plus a 2-pixel gap plus the wider of the two text
        // lines.
        return 24 + 2 + textWidth;
    }

    public void method_32666(class_327 font, int posX, int posY, int width, int height, class_332 guiGraphics) {
        ISceneCollector collector = this.tooltips.getSceneStorage().createCollector(RenderPhase.GUI_END);
        GraphicsMatrixStack matrixStack = GraphicsMatrixStack.of(guiGraphics);
        collector.submit(new TextElement2(
                RenderStateKey.NORMAL,
                matrixStack.createTransform(),
                posX + 2 + 24,
                posY + 2,
                TextSequence.ofComponent(this.component),
                Brushes.fromColorAntialiased(0xFFFFFFFF)
        ));

        if (this.rarity != null) {
            // The second line sits one text height plus 2 pixels below the first and is drawn in
            // grey.
            collector.submit(new TextElement2(
                    RenderStateKey.NORMAL,
                    matrixStack.createTransform(),
                    posX + 2 + 24,
                    posY + 2 + Fonts.textHeight(true) + 2f,
                    TextSequence.of(this.rarity),
                    Brushes.fromColorAntialiased(0xFF555555)
            ));
        }

        float percent = this.animation.valueAt(Platform2.millis(), 0);
        // At percent 0 the icon is shifted 4 pixels right and down at scale 1; at percent 1 the
        // offset is 0 and the scale is 1.5.
        float animOffset = (1f-percent) * 4f;
        float scale = (float) (1d + 0.5d * percent);

        // Push and pop confine the offset and scale to the item transform; the text transforms
        // above were taken before this push and stay unscaled.
        matrixStack.pushMatrix();
        matrixStack.translate(posX + animOffset, posY + animOffset);
        matrixStack.scale(scale, scale);
        collector.submit(new ItemStackRenderData(stack, matrixStack.createTransform(), 0, 0, 0, false, false));
        matrixStack.popMatrix();
    }
}
