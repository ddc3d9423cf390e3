/*
 * Wraps a title to the element's width once, at construction, and sizes its height from the line
 * count, the text box height and the line spacing. onDrawContent submits each wrapped line as a
 * Placement to the HUD layer renderer, coloured by the background setting sampled at the element's
 * absolute position. Changing the shadow flag or the spacing recomputes the height, but only the
 * constructor re-wraps the lines.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_5481;

import org.joml.Matrix4f;

public class TooltipList extends UiElement {

	/**
	 * Resolved once when the class loads; get() is called again for each line drawn.
	 */
	private static final Provider<HudLayerRenderer> rendererProvider = GuiceServices.getProvider(HudLayerRenderer.class);

    protected class_2561 title;

    protected ColorSetting background2;
    protected float lineSpacing;
    protected boolean shadow;

    protected List<class_5481> lines;

    /**
     * Delegates to the two-argument constructor, then replaces its default white background with
     * the given setting.
     */
    public TooltipList(String s, int width, ColorSetting background) {
        this(TextUtil.literal(s), width);
        this.background2 = background;
    }

    public TooltipList(class_2561 name, int width) {
        this.lineSpacing = 3;
        this.background2 = new ColorSetting(false, new Color(255, 255, 255, 255));
        this.title = name;
        this.setWidth(width);
        this.loadLines();
    }

    public void setBackground(ColorSetting background) {
        this.background2 = background;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        this.updateHeight();
    }

	@Override
	protected void onDrawContent(float alpha) {
		// Below an alpha of 0.1, no lines are submitted at all.
		if (alpha < 0.1f) {
			return;
		}

		// Copies the current model matrix, so the z translation by layoutX does not change the
		// shared matrix.
		final Matrix4f matrix = new Matrix4f(RenderMatrices.currentModelMatrix());
		matrix.translate(0, 0, layoutX);

		// background2's colour at the element's absolute position becomes the solid text brush for
		// every line.
		TextStyle2 state = TextStyle2.Builder.obtain()
			.textBrush(new SolidColor(background2.colorAt((int) absoluteX, (int) absoluteY)))
			.shadow(this.shadow)
			.build();

		for (int i = 0; i < lines.size(); i++) {
			float x = absoluteX;
			// Every line after the first starts 5 units further left.
			if (i != 0) {
				x -= 5;
			}

			Placement placement = new Placement(ValueKey.DEFAULT_PRIMARY, matrix, x, absoluteY + (int) (i * (TextRenderHelper.getLineHeight() + lineSpacing)), FormattedText.fromOrdered(lines.get(i)), state);
			rendererProvider.get().submitForLayer(17L, placement);
		}
	}

    /**
     * Wraps at the width set before this call, which is why the constructor calls setWidth first.
     */
    private void loadLines() {
        this.lines = TextUtil.wrapLines(this.title, (int) this.getWidth());
        this.updateHeight();
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        this.updateHeight();
    }

    private void updateHeight() {
        // Example: 3 lines with box height b and spacing 3 give 3b + 6; an empty list gives 0,
        // because max(..., 0) avoids a negative spacing term.
        this.setHeight(this.lines.size() * TextRenderHelper.getBoxHeight(this.shadow) + this.lineSpacing * Math.max(this.lines.size() - 1, 0));
    }
}
