package net.selvotro.feather;

/**
 * Only close, getName, initialize and bind must be implemented; other hooks default to no-ops and
 * shouldRun to true.
 */
public interface RenderFeature extends AutoCloseable {

    @Override
    void close();

    String getName();

    void initialize();

    void bind(RenderQueue2 profiler, ResourceLoader resourceManager);

    default void onBeforeFrame() {}

    default void onPhaseContext(RenderPhase feature, ComponentHolder2 device) {}

    default boolean shouldRun(RenderPhase feature) {
        return true;
    }

    default void onAfterFrame() {}

    default void onPhasePass(RenderPhase feature, ScreenListener device) {}

}
