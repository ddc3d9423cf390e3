/*
 * Builds a class_410 confirmation screen from two strings and a Boolean consumer. It also provides
 * ButtonWrapper, which pairs a class_4185 with an integer id and a ButtonCallback; the wrapper's
 * getters and setters read and write the wrapped widget directly. ButtonWrapperBuilder collects an
 * id, text, a callback and bounds, defaulting to 150 by 20 at 0,0. Its widget's press handler
 * creates a fresh ButtonWrapper around the pressed button every time, so the callback receives a
 * different object from the one build() returned, with the same id and callback.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.feather.mixin.client.WidgetPositionAccessor;
import net.minecraft.class_2561;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class ScreenFactory {

  public static class_437 createConfirmScreen(
      String title,
      String description,
      Consumer<Boolean> callback
  ) {
    return new class_410(callback::accept, TextUtil2.text(title),
        TextUtil2.text(description));
  }

  public static class ButtonWrapper {

    private final int id;
    private final ButtonCallback callback;
    private final class_4185 button;

    ButtonWrapper(
        int id,
        ButtonCallback callback,
        class_4185 button
    ) {
      this.id = id;
      this.callback = callback;
      this.button = button;
    }

    public int getId() {
      return this.id;
    }

    public class_4185 getButton() {
      return this.button;
    }

    public int getX() {
      return this.button.method_46426();
    }

    public void setX(int x) {
      this.button.method_46421(x);
    }

    public int getY() {
      return this.button.method_46427();
    }

    public void setY(int y) {
      this.button.method_46419(y);
    }

    public int getWidth() {
      return this.button.method_25368();
    }

    public void setWidth(int width) {
      this.button.method_25358(width);
    }

    public int getHeight() {
      return this.button.method_25364();
    }

    public void setHeight(int height) {
      // The height is set twice: once through the widget method and once through a cast to
      // WidgetPositionAccessor. The widget must implement that accessor, or the cast throws
      // ClassCastException.
      this.button.method_53533(height);
      ((WidgetPositionAccessor) this.button).setHeight(height);
    }

    public void setMessage(String message) {
      this.button.method_25355(TextUtil2.text(message));
    }

    /**
     * press() passes this same wrapper to the stored callback, whereas clicking a builder-made
     * widget passes a new wrapper.
     */
    public void press() {
      this.callback.onPress(this);
    }

    public static ButtonWrapper wrap(class_4185 button) {
      // Wrapped buttons share the fixed id -854574 and store a null callback. The button's own
      // press handler is left as it was.
      return new ButtonWrapper(-854574, null, button);
    }

    public static ButtonWrapperBuilder builder(
        int id,
        String message,
        ButtonCallback callback
    ) {
      return new ButtonWrapperBuilder(id, message, callback);
    }

    public interface ButtonCallback {

      void onPress(ButtonWrapper buttonWrapper);
    }

    public static class ButtonWrapperBuilder {

      private final int id;
      private final class_2561 message;
      private final ButtonCallback callback;
      private int x;
      private int y;
      /**
       * The 150 by 20 size applies unless setSize or setBounds is called.
       */
      private int width = 150;
      private int height = 20;

      public ButtonWrapperBuilder(int id, String message, ButtonCallback callback) {
        this.id = id;
        this.message = TextUtil2.text(message);
        this.callback = callback;
      }

      public ButtonWrapperBuilder setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
      }

      public ButtonWrapperBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
      }

      public ButtonWrapperBuilder setBounds(int x, int y, int width, int height) {
        return this.setPosition(x, y).setSize(width, height);
      }

      private class_4185 buildWidget() {
        // Each click creates a new ButtonWrapper around the clicked widget, using the builder's
        // final id and callback.
        return new class_4185.class_7840(this.message,
            button -> this.callback.onPress(new ButtonWrapper(this.id, this.callback, button)))
            .method_46434(this.x,
            this.y, this.width, this.height).method_46431();
      }

      public ButtonWrapper build() {
        return new ButtonWrapper(this.id, this.callback, this.buildWidget());
      }
    }
  }
}
