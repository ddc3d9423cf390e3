/*
 * Queues render passes into a render phase, with optional pass data and an optional rank.
 */
package net.selvotro.feather;

public interface RenderQueue2 {
    <T> void enqueue(RenderPhase phase, RenderPass2<T> pass, T data);

    <T> void enqueue(RenderPhase phase, RenderPass2<T> pass, T data, int rank);

    void enqueue(RenderPhase phase, RenderPass2<Void> pass);

    void enqueue(RenderPhase phase, RenderPass2<Void> pass, int rank);
}
