/*
 * Creates confirmation screens from translation keys and wraps class_4185 buttons behind a small
 * API with an integer id, position, size, message and a press handler. A ButtonBuilder holds the
 * id, translated message, handler and bounds until build() creates the button. That button's press
 * action makes a fresh wrapper with the same id and handler and passes it to the handler. Wrappers
 * from wrap() carry no handler.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.feather.mixin.client.ClickableWidgetAccessor;
import net.minecraft.class_2561;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class ConfirmScreens {

    /**
     * title and text are translation keys, not literal text.
     */
    public static class_437 createConfirmScreen(String title, String text, Consumer<Boolean> callback) {
        // The Consumer is adapted with a method reference, so each boolean answer reaches
        // callback.accept unchanged.
        return new class_410(callback::accept, TextUtil.translatable(title), TextUtil.translatable(text));
    }

    public static class ButtonWrapper {

        private final int id;
        private final PressHandler handler;
        private final class_4185 button;

        /**
         * Package-private, so instances come only from wrap(), build() or a built button's press
         * action.
         */
        ButtonWrapper(int id, PressHandler handler,class_4185 button) {
            this.id = id;
            this.handler = handler;
            this.button = button;
        }

        public int getId() {
            return id;
        }

        public class_4185 getButton() {
            return button;
        }

        public int getX() {
            return button.method_46426();
        }

        public void setX(int x) {
            button.method_46421(x);
        }

        public int getY() {
            return button.method_46427();
        }

        public void setY(int y) {
            button.method_46419(y);
        }

        public int getWidth() {
            return button.method_25368();
        }

        public void setWidth(int width) {
            button.method_25358(width);
        }

        public int getHeight() {
            return button.method_25364();
        }

        public void setHeight(int height) {
            // The cast requires the button to implement ClickableWidgetAccessor at runtime, or it
            // throws ClassCastException.
            button.method_53533(height);
            ((ClickableWidgetAccessor)button).setHeight(height);
        }

        public void setMessage(String message) {
            // Like the builder's message, the argument is a translation key, not literal text.
            button.method_25355(TextUtil.translatable(message));
        }

        /**
         * Wrapped buttons carry no handler, so press() must only be called on wrappers made by a
         * builder.
         */
        public void press() {
            // On a wrapper from wrap() the handler is null, so this throws NullPointerException.
            handler.onPress(this);
        }

        /**
         * Every wrapped button shares this fixed id, so the id cannot tell wrapped buttons apart.
         */
        public static ButtonWrapper wrap(class_4185 button) {
            return new ButtonWrapper(-854574, null, button);
        }

        public static ButtonBuilder builder(int id, String message, PressHandler handler) {
            return new ButtonBuilder(id, message, handler);
        }

        public interface PressHandler {

            void onPress(ButtonWrapper button);
        }

        public static class ButtonBuilder {

            private final int id;
            private final class_2561 message;
            private final PressHandler handler;
            /**
             * Defaults to 150 by 20 when size() or bounds() is not called.
             */
            private int x, y, width = 150, height = 20;

            public ButtonBuilder(int id, String message, PressHandler handler) {
                this.id = id;
                // The key is translated once here, and each button built from this builder gets
                // that resulting text.
                this.message = TextUtil.translatable(message);
                this.handler = handler;
            }

            public ButtonBuilder position(int x, int y) {
                this.x = x;
                this.y = y;
                return this;
            }

            public ButtonBuilder size(int width, int height) {
                this.width = width;
                this.height = height;
                return this;
            }

            public ButtonBuilder bounds(int x, int y, int width, int height) {
                // Position is set before size, and a later position() or size() call overrides
                // either part.
                return this.position(x, y).size(width, height);
            }

            private class_4185 buildButton() {
                // On click the handler receives a wrapper with the builder's id and handler.
                class_4185.class_7840 builder = new class_4185.class_7840(message, button -> handler.onPress(new ButtonWrapper(id, handler, button)));
                // Position defaults to (0, 0); builder(1, key, h).position(10, 40).build() yields
                // a 150 by 20 button at (10, 40).
                return builder.method_46434(x, y, width, height).method_46431();
            }

            public ButtonWrapper build() {
                // Each call creates a new button, so one builder can produce several buttons with
                // the same id.
                return new ButtonWrapper(id, handler, buildButton());
            }
        }
    }
}
