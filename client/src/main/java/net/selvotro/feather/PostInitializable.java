/*
 * Listener interface whose shared handlers event passes a single postInitialization call for a
 * class_437 screen on to every handler in the handlers array.
 */
package net.selvotro.feather;

import net.minecraft.class_437;

public interface PostInitializable {

    Subscribable<PostInitializable> handlers = EventFactory.create(
            PostInitializable.class,
            handlers -> screen -> {
                for (PostInitializable handler : handlers) {
                    handler.postInitialization(screen);
                }
            }
    );

    void postInitialization(final class_437 screen);
}
