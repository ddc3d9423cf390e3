/*
 * A fluent builder that collects label text, a press handler, a position and a size, then creates
 * a class_4185 through that class's builder chain. After the widget is created, build() also
 * stores the same press handler on it through a cast to ButtonOnPressAccessor, so the built widget
 * must implement that interface.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_4185;

public class ButtonBuilder {

  private final class_2561 message;

  private Consumer<class_4185> pressAction;

  private int x;
  private int y;
  private int width;
  private int height;

  private ButtonBuilder(String text) {
    this.message = TextUtil2.literalText(text);
  }

  public ButtonBuilder setOnPress(Consumer<class_4185> pressAction) {
    this.pressAction = pressAction;
    return this;
  }

  public ButtonBuilder setX(int x) {
    this.x = x;
    return this;
  }

  public ButtonBuilder setY(int y) {
    this.y = y;
    return this;
  }

  public ButtonBuilder setPosition(int x, int y) {
    this.x = x;
    this.y = y;
    return this;
  }

  public ButtonBuilder setSize(int width, int height) {
    this.width = width;
    this.height = height;
    return this;
  }

  public class_4185 build() {
    // setOnPress must be called before build. The method reference evaluates this.pressAction now,
    // so a null handler throws NullPointerException here. Position and size default to 0.
    class_4185 button = class_4185.method_46430(this.message, this.pressAction::accept)
        .method_46434(this.x, this.y, this.width, this.height).method_46431();

    ((ButtonOnPressAccessor) button).feather$setOnPress(this.pressAction);

    return button;
  }

  public static ButtonBuilder create(String text) {
    return new ButtonBuilder(text);
  }
}
