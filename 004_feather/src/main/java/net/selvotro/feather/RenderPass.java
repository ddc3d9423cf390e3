/*
 * Base for passes that render into a graph view, given per-call data of type T.
 */
package net.selvotro.feather;

public abstract class RenderPass<T> {

    public abstract void render(RenderGraphView context, T data);

}
