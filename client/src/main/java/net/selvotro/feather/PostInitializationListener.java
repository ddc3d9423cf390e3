/*
 * Callback that takes a class_437 value. EVENT merges all registered listeners into one that calls
 * each of them in turn with the same value.
 */
package net.selvotro.feather;

import net.minecraft.class_437;

public interface PostInitializationListener {
    Subscribable<PostInitializationListener> EVENT = EventFactory.create(PostInitializationListener.class, listeners -> screen -> {
        for (PostInitializationListener listener : listeners) {
            listener.postInitialization(screen);
        }
    });

    void postInitialization(class_437 screen);
}
