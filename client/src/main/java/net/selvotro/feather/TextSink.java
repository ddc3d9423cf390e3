/*
 * Receives formatted text pieces and styling for a UI element. Each append helper wraps its input
 * as FormattedText and passes it to accept, and each color helper ends in setRgb.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

public interface TextSink {

    void accept(FormattedText text);

    default void appendText(String text) {
        this.accept(FormattedText.plain(text));
    }

    default void appendText(class_2561 text) {
        this.accept(FormattedText.ofComponent(text));
    }

    default void appendOrdered(class_5481 text) {
        this.accept(FormattedText.ofOrdered(text));
    }

    void finish();

    void setRgb(int red, int green, int blue);

    /**
     * Only red, green and blue are passed on; the color's alpha is not forwarded.
     */
    default void setColor(Color color) {
        this.setRgb(color.getRed(), color.getGreen(), color.getBlue());
    }

    default void setColorValue(int color) {
        this.setRgb(ColorUtil.getRed(color), ColorUtil.getGreen(color), ColorUtil.getBlue(color));
    }

    /**
     * Goes through setColor, so the alpha of the setting's color is dropped as well.
     */
    default void setStyle(ColorSetting style) {
        this.setColor(style.getColor());
    }

    void setShadow(boolean shadow);

    FormattedText getStyle();

    UiElement getSelf();
}
