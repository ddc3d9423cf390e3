/*
 * Fluent builder for a class_4185 button with a literal label, a press callback, a position and a
 * size. Each setter overwrites one value and returns the builder, and build() turns the current
 * values into a button. Position and size stay 0 until set.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_4185;

public class ButtonBuilder {

    private final class_2561 message;

    /**
     * Must be set before build(): the method reference this.onPress::accept throws
     * NullPointerException when onPress is null.
     */
    private Consumer<class_4185> onPress;
    private int posX;
    private int posY;
    /**
     * Width and height default to 0 unless setSize is called.
     */
    private int width;
    private int height;

    private ButtonBuilder(String text) {
        this.message = TextUtils.literal(text);
    }

    public ButtonBuilder onPress(Consumer<class_4185> press) {
        this.onPress = press;
        return this;
    }

    public ButtonBuilder setPosX(int posX) {
        this.posX = posX;
        return this;
    }

    public ButtonBuilder setPosY(int posY) {
        this.posY = posY;
        return this;
    }

    public ButtonBuilder setPos(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
        return this;
    }

    public ButtonBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public class_4185 build() {
        // The consumer is wrapped as the button's press action and is also handed to the built
        // button through ButtonOnPressAccessor.feather$setOnPress, so both hold the same consumer.
        class_4185 button = class_4185.method_46430(this.message, this.onPress::accept)
                .method_46434(this.posX, this.posY, this.width, this.height)
                .method_46431();

        ((ButtonOnPressAccessor) button).feather$setOnPress(this.onPress);

        return button;
    }

    public static ButtonBuilder create(String text) {
        return new ButtonBuilder(text);
    }

}
