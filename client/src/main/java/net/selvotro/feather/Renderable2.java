/*
 * Renderable with a width, a height and a render method. Default helpers push, translate and scale
 * the shared render matrix stack, and pop it again.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;

public interface Renderable2 {

  /**
   * Scales x and y only and keeps z at 1. Each call must be matched by popTransform, or the stack
   * stays pushed.
   */
  default void applyTransform(float x, float y, float z, float scale) {
    RenderMatrices.pushStack();
    RenderMatrices.translate(x, y, z);
    RenderMatrices.scale(scale, scale, 1.0F);
  }

  void render(class_4587 stack);

  default void popTransform() {
    RenderMatrices.popStack();
  }

  int getWidth2();

  int getHeight2();
}
