package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_1937;

import org.jetbrains.annotations.NotNull;

/**
 * Called when an entity joins a level.
 */
public interface LevelJoinListener {

  /**
   * The invoker passes the same entity and level to each listener in turn. An exception from one
   * skips the rest.
   */
  Subscribable<LevelJoinListener> joinEvent = EventFactory.create(LevelJoinListener.class, (listeners) -> (entity, level) -> {
    for (LevelJoinListener listener : listeners) {
      listener.joinLevel(entity, level);
    }
  });

  /**
   * Called when an entity joins a level.
   *
   * @param entity the entity joining the level
   * @param level the level that the entity is joining
   */
  void joinLevel(@NotNull class_1297 entity, @NotNull class_1937 level);
}
