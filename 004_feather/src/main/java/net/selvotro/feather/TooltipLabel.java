/*
 * Lays text out as lines for a fixed width and draws them one under another in a single
 * background-derived color. The lines are computed once at construction from the text and the
 * width. The element height is recomputed from the line count whenever the lines or the spacing
 * change.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

public class TooltipLabel extends UiElement {

    protected List<class_5481> lines;
    protected class_2561 text;
    protected float lineSpacing = 3.0F;
    protected ChromaColor background;
    protected boolean shadow;

    public TooltipLabel(String raw, int width, ChromaColor background) {
        // Delegates with the default background, then replaces it with the given one.
        this(TextUtil2.literalText(raw), width);
        this.background = background;
    }

    public TooltipLabel(class_2561 text, int width) {
        this.background = new ChromaColor(false, new Color(0xFFFFFFFF, true));
        this.text = text;
        this.setWidth(width);
        updateLines();
    }

    public void setBackground(ChromaColor background) {
        this.background = background;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    @Override
    protected void renderOverlay(HudRenderState stack, float mouseX) {
        // Nothing is drawn while the mouseX argument is below 0.1.
        if (mouseX < 0.1f) return;

        // The color is sampled once at the label origin and shared by every line.
        RenderState2 command = RenderState2.RenderStateBuilder.create()
            .color(new ColorModulator(background.getRgbAt((int) posX, (int) posY)))
            .shadow(shadow)
            .build();

        for (int i = 0; i < lines.size(); ++i) {
            float x = posX;

            if (i != 0)
                x -= 5; // continuation lines are shifted to the left

            StyledLabel model = new StyledLabel(
                HashedKey.PRIMARY, stack.wrapRenderSource(),
                x, posY + (int) (i * (ItemRenderUtil.getBaseSize() + lineSpacing)),
                FormattedText.fromOrdered(lines.get(i)),
                command
            );
            stack.getModelRenderer().submit((RenderCommand) model);
        }
    }

    private void updateLines() {
        this.lines = TextUtil2.wrapLines(this.text, (int) this.getWidth());
        this.updateSize();
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        this.updateSize();
    }

    private void updateSize() {
        // Spacing counts only between lines, e.g. three lines at spacing 3 give three line sizes
        // plus 6, and zero lines give height 0.
        this.setHeight(
            this.lines.size() * ItemRenderUtil.getSizeFor(shadow) + this.lineSpacing * Math.max(this.lines.size() - 1, 0)
        );
    }
}
