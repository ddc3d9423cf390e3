package net.selvotro.feather;

import net.minecraft.class_437;

public interface PostInitializable {

    /**
     * The combined handler calls every registered handler in turn with the same screen. No handler
     * can stop the rest.
     */
    EventHook<PostInitializable> handlers = EventFactory.createProvider(
            PostInitializable.class,
            handlers -> screen -> {
                for (PostInitializable handler : handlers) {
                    handler.postInitialization(screen);
                }
            }
    );

    void postInitialization(final class_437 screen);
}
