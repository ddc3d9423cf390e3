package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.List;
import java.util.function.DoubleSupplier;

import net.selvotro.vendor.javax.inject.Singleton;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Feather's {@link FlowNotifications.ToastHost} for overlay consumers: wraps a {@link NotificationLayer}
 * in a small {@link HudScene} that is created on demand and closed once the layer empties.
 */
@Singleton
@ProfileClass
public class HudNotifications implements FlowNotifications.ToastHost {

  private static final Logger logger = LoggerFactory2.createAllLevelLogger("HudNotifications");

  @Nullable
  private HudScene scene;

  /** Created on demand when the first toast is posted. */
  @Nullable
  private NotificationLayer layer;

  @Override
  public void show(FlowNotifications.Toast toast) {
    // If the scene could not be created, the toast is dropped.
    final NotificationLayer target = this.ensureLayer();
    if (target != null) {
      target.show(toast);
    }
  }

  /** Takes every live toast from this layer, closes the scene, and re-posts the toasts into
   *  {@code sink} on the main thread. */
  void flushTo(FlowNotifications.ToastHost sink) {
    if (this.layer == null) {
      return;
    }
    // Toasts are taken before close, because close clears layer.
    final List<FlowNotifications.Toast> pending = this.layer.takeAll();
    this.close();
    if (!pending.isEmpty()) {
      // Re-posting is deferred to the main thread. When sink is this host, show then builds a
      // fresh scene via ensureLayer.
      WishMod.getScheduler().mainThread().scheduleDirect(() -> pending.forEach(sink::show));
    }
  }

  /** Re-posts every live toast into this host, recreating its scene. */
  public void flush() {
    // With no layer there is nothing to re-post, and no scene is created.
    if (this.layer != null) {
      this.flushTo(this);
    }
  }

  @Nullable
  private NotificationLayer ensureLayer() {
    if (this.layer != null) {
      return this.layer;
    }
    try {
      final HudScene created = new HudScene();
      created.setScale((DoubleSupplier) UiScale::getGuiScaleFactor);
      ComponentStyles.install(created.getRoot());
      UiLoader.loadSheet("wish:ui/theme/modern.css").apply(created.getRoot());
      final NotificationLayer newLayer = new NotificationLayer();
      // Close the scene once this layer is still current and has no toasts left.
      newLayer.setOnEmpty(() -> WishMod.getScheduler().mainThread().scheduleDirect(() -> {
        // Rechecked on the main thread because, by then, the layer may have been replaced or
        // received a new toast.
        if (this.layer == newLayer && newLayer.getCurrentToast() == null && newLayer.getToastCount() == 0) {
          this.close();
        }
      }));
      created.attachNode(newLayer);
      // Lets runFrameCallbacks update this layer's availability every frame.
      created.layer = newLayer;
      this.scene = created;
      this.layer = newLayer;
      return this.layer;
    } catch (final RuntimeException exception) {
      logger.error("Couldn't create the HUD toast scene", exception);
      // Clears any partial state, so the next show retries creation from scratch.
      this.close();
      return null;
    }
  }

  private void close() {
    final HudScene closing = this.scene;
    // Fields are cleared before the scene closes, so this host never holds a closed scene.
    this.scene = null;
    this.layer = null;
    if (closing != null) {
      closing.close();
    }
  }

  static final class HudScene extends ScaledScreen implements CosmeticTag {

    @Nullable
    NotificationLayer layer;

    HudScene() {
      // Passive overlay: input is disabled.
      this.getInputTree().setEnabled(false);
    }

    @Override
    public void runFrameCallbacks(long frameTimeNanos) {
      if (this.layer != null) {
        // The layer is marked available only while some screen is open.
        this.layer.setAvailable(MinecraftHelper.getCurrentScreen() != null);
      }
      super.runFrameCallbacks(frameTimeNanos);
    }
  }
}
