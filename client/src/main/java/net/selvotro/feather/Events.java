package net.selvotro.feather;

import java.util.function.Function;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_12074;
import net.minecraft.class_239;

import org.jetbrains.annotations.Nullable;

/**
 * Access point for Feather render events.
 * Register listeners through this class to receive a {@link RenderContext}.
 */
public final class Events {

  /**
   * Static holder for render events; not instantiable.
   */
  private Events() {
  }

  /**
   * Create a custom event.
   *
   * @param type           type of the listener.
   * @param invokerFactory Callback to create an invoker given the listeners.
   * @param <T>            Type of the listener.
   * @return The Subscribable object for the event.
   */
  public static <T> Subscribable<T> create(Class<? super T> type, Function<T[], T> invokerFactory) {
    // invokerFactory receives the registered listeners as an array and returns one listener
    // standing for all of them; type is passed on to ArrayEvent.
    return new ArrayEvent<>(type, invokerFactory);
  }

  /**
   * Fired at the start of rendering.
   */
  public static final Event<StartListener> onStart = EventFactory.createArrayBacked(
      StartListener.class, context -> {}, listeners -> context -> {
        // Listeners are called in array order. An exception from one stops the ones after it.
        for (StartListener listener : listeners) {
          listener.onStart(context);
        }
      });

  /**
   * Fired after render setup.
   */
  public static final Event<SetupListener> afterSetup = EventFactory.createArrayBacked(
      SetupListener.class, context -> {}, listeners -> context -> {
        for (SetupListener listener : listeners) {
          listener.afterSetup(context);
        }
      });

  /**
   * Fired before entities are rendered.
   */
  public static final Event<EntitiesListener> beforeEntities = EventFactory.createArrayBacked(
      EntitiesListener.class, context -> {}, listeners -> context -> {
        for (EntitiesListener listener : listeners) {
          listener.beforeEntities(context);
        }
      });

  /**
   * Fired after entities are rendered.
   */
  public static final Event<AfterEntitiesListener> afterEntities = EventFactory.createArrayBacked(
      AfterEntitiesListener.class, context -> {}, listeners -> context -> {
        for (AfterEntitiesListener listener : listeners) {
          listener.afterEntities(context);
        }
      });

  /**
   * Fired before the block outline is rendered; the result is false if any listener returns false.
   */
  public static final Event<BlockOutlineListener> beforeBlockOutline = EventFactory.createArrayBacked(
      BlockOutlineListener.class, (context, hitResult) -> true, listeners -> (context, hitResult) -> {
        // Starts at true, so with no listeners the outline is allowed, matching the empty invoker.
        boolean result = true;

        for (BlockOutlineListener listener : listeners) {
          // There is no early exit. Every listener still runs after one returns false, and only
          // the combined result changes.
          if (!listener.beforeBlockOutline(context, hitResult)) {
            result = false;
          }
        }

        return result;
      });

  /**
   * Fired when the block outline is rendered; the result is false if any listener returns false.
   */
  public static final Event<BlockOutlineHitListener> onBlockOutline = EventFactory.createArrayBacked(
      BlockOutlineHitListener.class, (context, hitResult) -> true, listeners -> (context, hitResult) -> {
        boolean result = true;

        for (BlockOutlineHitListener listener : listeners) {
          // As with beforeBlockOutline, every listener runs even after one returns false.
          if (!listener.onBlockOutline(context, hitResult)) {
            result = false;
          }
        }

        return result;
      });

  /**
   * Fired before debug rendering.
   */
  public static final Event<DebugRenderListener> beforeDebugRender = EventFactory.createArrayBacked(
      DebugRenderListener.class, context -> {}, listeners -> context -> {
        for (DebugRenderListener listener : listeners) {
          listener.beforeDebugRender(context);
        }
      });

  /**
   * Fired after translucent geometry has been rendered.
   */
  public static final Event<TranslucentListener> afterTranslucent = EventFactory.createArrayBacked(
      TranslucentListener.class, context -> {}, listeners -> context -> {
        for (TranslucentListener listener : listeners) {
          listener.afterTranslucent(context);
        }
      });

  /**
   * Fired at the last render stage.
   */
  public static final Event<LastRenderListener> onLastRender = EventFactory.createArrayBacked(
      LastRenderListener.class, context -> {}, listeners -> context -> {
        for (LastRenderListener listener : listeners) {
          listener.onLast(context);
        }
      });

  /**
   * Fired at the end of rendering.
   */
  public static final Event<EndListener> onEnd = EventFactory.createArrayBacked(
      EndListener.class, context -> {}, listeners -> context -> {
        for (EndListener listener : listeners) {
          listener.onEnd(context);
        }
      });

  /** Called at the start of rendering. */
  @FunctionalInterface
  public interface StartListener {

    void onStart(RenderContext context);
  }

  /** Called after render setup. */
  @FunctionalInterface
  public interface SetupListener {

    void afterSetup(RenderContext context);
  }

  /** Called before entity rendering. */
  @FunctionalInterface
  public interface EntitiesListener {

    void beforeEntities(RenderContext context);
  }

  /** Called after entity rendering. */
  @FunctionalInterface
  public interface AfterEntitiesListener {

    void afterEntities(RenderContext context);
  }

  /** Called before the block outline is rendered. */
  @FunctionalInterface
  public interface BlockOutlineListener {

    /**
     * hitResult may be null here, unlike in BlockOutlineHitListener.
     */
    boolean beforeBlockOutline(RenderContext context, @Nullable class_239 hitResult);
  }

  /** Called when the block outline is rendered. */
  @FunctionalInterface
  public interface BlockOutlineHitListener {

    /**
     * Returning false vetoes; a single false makes the event's result false.
     */
    boolean onBlockOutline(RenderContext context, class_12074 hitResult);
  }

  /** Called before debug rendering. */
  @FunctionalInterface
  public interface DebugRenderListener {

    void beforeDebugRender(RenderContext context);
  }

  /** Called after translucent geometry is rendered. */
  @FunctionalInterface
  public interface TranslucentListener {

    void afterTranslucent(RenderContext context);
  }

  /** Called at the last render stage. */
  @FunctionalInterface
  public interface LastRenderListener {

    void onLast(RenderContext context);
  }

  /** Called at the end of rendering. */
  @FunctionalInterface
  public interface EndListener {

    void onEnd(RenderContext context);
  }
}
