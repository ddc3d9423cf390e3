/*
 * Draws a tooltip row with an item icon on the left and a title, plus an optional grey subtitle,
 * to its right, while the icon shifts and grows over an eased animation. The constructor starts an
 * Animator from the module context's durationSeconds and easing. Each draw call samples that
 * animation at the current time. It submits the labels and the scaled item to the module
 * renderer's GUI_END sink instead of drawing directly.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;

public class AnimatedItemTooltipComponent implements class_5684 {
    protected final TooltipModule module;
    public final class_1799 stack;
    protected final class_2561 title;
    protected final String subtitle;
    protected final long duration;
    protected final Animator animation;

    public AnimatedItemTooltipComponent(TooltipModule module, class_1799 stack, class_2561 title, String subtitle, long duration) {
        this.module = module;
        this.stack = stack;
        this.title = title;
        this.subtitle = subtitle;
        this.duration = duration;
        this.animation = new Animator();

        // Seconds become whole milliseconds by truncation, e.g. 0.25 gives 250.
        long durationInMillis = (long)(module.getContext().durationSeconds * 1000.0D);
        this.animation.start(duration, durationInMillis, 0, module.getContext().easing::calculate, 1);
    }

    @Override
    public int method_32661(class_327 font) {
        return 24;
    }

    @Override
    public int method_32664(class_327 font) {
        // The 26 covers the icon column and padding ahead of the text, which the draw method
        // places at x + 2 + 24.
        return 26 + Math.max(ItemRenderUtil.getTextWidth(title), ItemRenderUtil.getStringWidth(subtitle));
    }

    @Override
    public void method_32666(class_327 font, int x, int y, int width, int height, class_332 drawContext) {
        IDeferredRenderer renderer = module.getRenderer();
        SceneSink sink = renderer.getSink(RenderPhase.GUI_END);

        GuiMatrixStack gui = new GuiMatrixStack();
        gui.setDepth(TimeConstants.delay2500);

        sink.submitSceneData(new StyledLabel(HashedKey.PRIMARY, new MatrixHolder(gui), x + 2 + 24, y + 2, FormattedText.fromComponent(title), IconFactory.solidWithShadow(-1)));

        if(subtitle != null) {
            float titleSize = ItemRenderUtil.getSizeFor(true);
            sink.submitSceneData(new StyledLabel(HashedKey.PRIMARY, new MatrixHolder(gui), x + 2 + 24, y + 2 + titleSize + 2, FormattedText.fromString(subtitle), IconFactory.solidWithShadow(0xFF555555)));
        }

        // At progress 0 the icon is offset by 4 on both axes at scale 1, and at progress 1 it sits
        // at (x, y) at scale 1.5. Progress 0.5 gives offset 2 and scale 1.25.
        float animationProgress = animation.value(Platform2.millis(), 0.0F);
        float offset = (1 - animationProgress) * 4.0F;
        float scale = (float) (1.0D + animationProgress * 0.5D);

        gui.begin();
        gui.translate6(x + offset, y + offset);
        gui.scale5(scale, scale);
        sink.submitGeometry(new ItemRenderElement(stack, new MatrixHolder(gui), 0.0F, 0.0F, 0.0F, false, false));
        gui.end();
    }
}
