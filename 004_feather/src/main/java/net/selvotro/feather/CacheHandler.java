/*
 * Callbacks a named cache implements: binding to a scheduler and handle factory, update work, and
 * optional start, render-phase and dispose hooks.
 */
package net.selvotro.feather;

public interface CacheHandler extends AutoCloseable {
    @Override
    void close();
    String name();
    void update();
    void bind(PassScheduler scheduler, ResourceHandleFactory handleFactory);
    default void onStart() {

    }

    default void onEvent(RenderPhase phase, RenderStageContext stageContext) {
    }

    default void onDispose() {

    }
}
