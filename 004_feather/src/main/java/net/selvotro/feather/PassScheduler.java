/*
 * Queues a render pass into a phase, with optional data and priority; the Void forms take no data.
 */
package net.selvotro.feather;

public interface PassScheduler {

    <T> void schedule(RenderPhase stage, RenderPass<T> pass, T data);

    <T> void schedule(RenderPhase stage, RenderPass<T> pass, T data, int priority);

    void schedule(RenderPhase stage, RenderPass<Void> pass);

    void schedule(RenderPhase stage, RenderPass<Void> pass, int priority);

}
