package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

/**
 * A widget that shows text whose content, colour and shadow can be set: single lines
 * ({@link ShadowedText}) and stacked lines ({@link MultiLineText}).
 */
public interface LabelWidget {
    void setText(TextSequence text);

    default void setText(String text) {
        setText(TextSequence.of(text));
    }

    default void setText(class_5481 text) {
        setText(TextSequence.ofSequence(text));
    }

    default void setText(class_2561 text) {
        setText(TextSequence.ofComponent(text));
    }

    /**
     * Removes the text; a single line is left empty.
     */
    default void clearText() {
        setText(TextSequence.EMPTY);
    }

    TextSequence getText();

    void setColor(int r, int g, int b);

    void setColor(ColorSetting color);

    /**
     * Sets the colour from a packed RGB value; an alpha byte is ignored.
     */
    default void setColorValue(int rgb) {
        setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    void setShadow(boolean shadow);

    Widget self();
}
