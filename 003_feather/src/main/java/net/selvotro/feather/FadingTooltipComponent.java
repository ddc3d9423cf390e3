/*
 * Draws a tooltip row with an item icon on the left and a title, plus an optional subtitle, to its
 * right, while the icon grows in as a tween moves forward. The constructor starts the tween from
 * the owning module's settings. The two size methods reserve a fixed 24-high row that is wide
 * enough for the longer text. method_32666 reads the tween against the current clock on every
 * draw, so the icon animates without any other state being updated.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;

public class FadingTooltipComponent implements class_5684
{
    protected final TooltipModule owner;
    public final class_1799 stack;
    protected final class_2561 title;
    protected final String subtitle;
    protected final long displayTime;
    protected final Tween fadeAnimation;
    
    public FadingTooltipComponent(final TooltipModule module, final class_1799 stack, final class_2561 title, final String subtitle, final long displayTime) {
        this.owner = module;
        this.stack = stack;
        this.title = title;
        this.subtitle = subtitle;
        this.displayTime = displayTime;
        this.fadeAnimation = new Tween();
        // The duration setting is multiplied by 1000 and truncated, so 0.25 becomes 250; the tween
        // is anchored at displayTime with 0 and 1 as its end values and the configured easing.
        this.fadeAnimation.reset(displayTime, (long)(((TooltipModule.Settings) module.getConfig()).tooltipAnimationDuration * 1000.0), 0, ((TooltipModule.Settings) module.getConfig()).tooltipAnimationEasing::calculate, 1);
    }
    
    public int method_32661(final class_327 textRenderer) {
        return 24;
    }
    
    @Override
    public int method_32664(final class_327 textRenderer) {
        // 26 is the 2-pixel margin plus the 24-pixel icon column that the text is drawn after; for
        // example, a 40-wide title and a 60-wide subtitle give 86.
        return 26 + Math.max(TextRenderHelper.getTextWidth(this.title), TextRenderHelper.getStringWidth(this.subtitle));
    }
    
    public void method_32666(final class_327 textRenderer, final int x, final int y, final int screenWidth, final int screenHeight, final class_332 drawContext) {
        RenderMatrices.beginDraw(drawContext);
        RenderMatrices.pushStack();
        RenderMatrices.translate(0.0f, 0.0f, 500.0f);
        TextRenderHelper.drawText(this.title, x + 2 + 24, y + 2, -1, true);
        if (this.subtitle != null) {
            // The subtitle's top is placed one shadowed text-box height plus 2 below the title's
            // top, still inside the 24-high row.
            TextRenderHelper.drawText(this.subtitle, x + 2 + 24, y + 2 + TextRenderHelper.getBoxHeight(true) + 2.0f, -11184811, true);
        }
        RenderMatrices.popStack();
        RenderMatrices.pushStack();
        RenderMatrices.translate((float)x, (float)y, 9.0f);
        // At value 0 the icon is shifted 4 right and 4 down at scale 1; at value 1 it is unshifted
        // at scale 1.5, so it appears to grow from its centre area toward the corner.
        final float animationValue = this.fadeAnimation.valueAt(DesktopHelper.getTimeMillis(), 0.0f);
        RenderMatrices.translate((1.0f - animationValue) * 4.0f, (1.0f - animationValue) * 4.0f, 0.0f);
        RenderMatrices.scaleDouble(1.0 + 0.5 * animationValue, 1.0 + 0.5 * animationValue, 1.0);
        BaseMatrixTransform.INSTANCE.renderItem(this.stack, 0, 0);
        RenderMatrices.popStack();
        // Both stack pushes have been popped by this point, so popPose is the last matrix call of
        // the draw.
        RenderMatrices.popPose();
    }
}
