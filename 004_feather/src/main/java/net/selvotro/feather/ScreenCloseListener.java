/*
 * Callback for a screen being closed; invoker is built from the array of registered listeners and
 * forwards each closeScreen call, with its forced flag, to every listener in array order.
 */
package net.selvotro.feather;

import net.minecraft.class_437;

import org.jetbrains.annotations.NotNull;

public interface ScreenCloseListener {
  CachedProvider<ScreenCloseListener> invoker = DefaultValues.create(ScreenCloseListener.class, listeners -> (screen, forcedClose) -> {
      ScreenCloseListener[] all = listeners;
      int count = listeners.length;

      for (int index = 0; index < count; ++index) {
          ScreenCloseListener l = all[index];
          l.closeScreen(screen, forcedClose);
      }

  });

  void closeScreen(@NotNull class_437 screen, boolean forced);
}
