/*
 * Collects text, position, size and a press consumer, then builds a class_4185 through the
 * method_46430 chain and stores the same consumer on it through ButtonOnPressAccessor.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_4185;

public class TextButtonBuilder {

    private final class_2561 message;
    private Consumer<class_4185> onPress;
    /**
     * Any coordinate or size left unset stays 0.
     */
    private int x, y, width, height;

    private TextButtonBuilder(String text) {
        this.message = TextUtil.literal(text);
    }

    public TextButtonBuilder onPress(Consumer<class_4185> consumer) {
        this.onPress = consumer;
        return this;
    }

    public TextButtonBuilder setX(int x) {
        this.x = x;
        return this;
    }

    public TextButtonBuilder setY(int y) {
        this.y = y;
        return this;
    }

    public TextButtonBuilder setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public TextButtonBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public class_4185 build() {
        // onPress::accept evaluates onPress at this point, so build throws NullPointerException if
        // no consumer was set, and later changes to the builder do not reach the built object.
        class_4185 button = class_4185.method_46430(this.message, onPress::accept)
                .method_46434(x, y, width, height)
                .method_46431();

        // The cast needs the built object to implement ButtonOnPressAccessor; otherwise it throws
        // ClassCastException.
        ButtonOnPressAccessor buttonOnPressAccessor = (ButtonOnPressAccessor) button;
        buttonOnPressAccessor.feather$setOnPress(onPress);
        return button;
    }

    public static TextButtonBuilder of(String text) {
        return new TextButtonBuilder(text);
    }
}
