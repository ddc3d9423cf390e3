package net.selvotro.feather;

import java.awt.Color;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

/**
 * Represents a text block with automatic line wrapping.
 *
 * <p>This widget wraps its text into multiple lines to fit the widget's width.
 * The text is wrapped once, when the widget is created.
 *
 * <p>The widget height follows the wrapped text:
 * <ul>
 *   <li>Set from the number of lines and the line spacing</li>
 *   <li>Recalculated when the line spacing changes</li>
 * </ul>
 */
public class TextBlock extends Widget {
	/**
	 * The wrapped lines of the text.
	 */
	protected List<class_5481> lines;
	protected class_2561 text;
	protected float lineSpacing = 3;
	protected ColorSetting color = new ColorSetting(false, new Color(255, 255, 255, 255));
	protected boolean shadow;

	public TextBlock(String text, int width, ColorSetting color) {
		// The color is set after the delegating constructor, so it replaces the default white.
		this(TextUtils.literal(text), width);
		this.color = color;
	}

	public TextBlock(class_2561 text, int width) {
		this.text = text;
		this.setWidth(width);
		this.rewrapText();
	}

	public void setColor(ColorSetting color) {
		this.color = color;
	}

	public void setShadow(boolean shadow) {
		this.shadow = shadow;
	}

	@Override
	protected void renderContent(GuiContext guiContext, float alphaCoefficient) {
		// Below 0.1 alpha nothing is drawn.
		if (alphaCoefficient < 0.1f) return;

		var textStyle = TextStyle2.Builder.obtain()
				.textBrush(new SolidColor(this.color.colorAt((int) x, (int) y)))
				.shadow(this.shadow)
				.build();

		for (int ind = 0; ind < this.lines.size(); ind++) {
			float messagePosX = x;
			if (ind != 0) {
				// Every line after the first is drawn 5 units left of x.
				messagePosX -= 5;
			}

			var textData = new TextElement2(
					RenderStateKey.NORMAL,
					guiContext.createTransform(),
					messagePosX,
					y + (int) (ind * (Fonts.baseTextHeight() + this.lineSpacing)),
					TextSequence.ofSequence(this.lines.get(ind)),
					textStyle
			);

			guiContext.getSceneCollector().submit(textData);
		}
	}

	private void rewrapText() {
		// This runs only from the constructor, so the wrap width is fixed at creation.
		this.lines = TextUtils.wrapText(this.text, (int) this.getEffectiveWidth());
		this.updateHeight();
	}

	public void setLineSpacing(float lineSpacing) {
		this.lineSpacing = lineSpacing;
		this.updateHeight();
	}

	private void updateHeight() {
		// Spacing is counted only between lines. Three lines with spacing 3 give 3 line heights +
		// 6. With no lines the max keeps the height at 0.
		this.setHeight(
				this.lines.size() * Fonts.textHeight(this.shadow)
						+ this.lineSpacing * Math.max(this.lines.size() - 1, 0)
		);
	}
}
