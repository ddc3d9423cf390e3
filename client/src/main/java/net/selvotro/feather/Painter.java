/*
 * Single-method callback that receives a GuiContext and a float delta through submit.
 */
package net.selvotro.feather;

@FunctionalInterface
public interface Painter {
    void submit(GuiContext context, float delta);
}
