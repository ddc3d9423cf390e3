/*
 * Declares a callback for an entity joining a level. The shared hook's invoker passes the same
 * entity and level to each registered listener in turn.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_1937;

import org.jetbrains.annotations.NotNull;

public interface LevelJoinListener {

    EventHook<LevelJoinListener> joinLevelEvent = EventHookFactory.createProvider(LevelJoinListener.class, listeners -> (entity, level) -> {
        for(LevelJoinListener listener : listeners) {
            listener.joinLevel(entity, level);
        }
    });

    void joinLevel(@NotNull class_1297 entity, @NotNull class_1937 level);
}
