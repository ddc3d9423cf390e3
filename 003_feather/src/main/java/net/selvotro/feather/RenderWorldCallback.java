package net.selvotro.feather;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * Hook points during world rendering. Each hook calls every registered callback in order, passing
 * the same matrix stack and consumers.
 */
public interface RenderWorldCallback {
  EventHook<RenderWorldCallback> START = Providers.createProvider(RenderWorldCallback.class, callbacks -> {
    return (matrices, consumers) -> {
      // The whole loop sits inside a debug marker group named after the hook, so a capture shows
      // each stage's draws grouped together.
      DebugMarkers.pushGroup("RenderWorldCallback.START");
      for (RenderWorldCallback callback : callbacks) {
        callback.render(matrices, consumers);
      }

      // Closes the group opened above. Every push needs exactly one pop to keep the marker nesting
      // balanced.
      DebugMarkers.popGroup();
    };
  });
  EventHook<RenderWorldCallback> AFTER_TRANSLUCENT = Providers.createProvider(RenderWorldCallback.class, callbacks -> {
    return (matrices, consumers) -> {
      DebugMarkers.pushGroup("RenderWorldCallback.AFTER_TRANSLUCENT");
      for (RenderWorldCallback callback : callbacks) {
        callback.render(matrices, consumers);
      }
      DebugMarkers.popGroup();
    };
  });

  EventHook<RenderWorldCallback> POST = Providers.createProvider(RenderWorldCallback.class, callbacks -> {
    return (matrices, consumers) -> {
      DebugMarkers.pushGroup("RenderWorldCallback.POST");
      for (RenderWorldCallback callback : callbacks) {
        callback.render(matrices, consumers);
      }
      DebugMarkers.popGroup();
    };
  });
  EventHook<RenderWorldCallback> END = Providers.createProvider(RenderWorldCallback.class, callbacks -> {
    return (matrices, consumers) -> {
      DebugMarkers.pushGroup("RenderWorldCallback.END");
      for (RenderWorldCallback callback : callbacks) {
        callback.render(matrices, consumers);
      }
      DebugMarkers.popGroup();
    };
  });

  void render(class_4587 matrices, class_4597 consumers);
}
