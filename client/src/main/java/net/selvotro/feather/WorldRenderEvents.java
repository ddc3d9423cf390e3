/*
 * Declares ten Fabric events for points in world rendering, each built with
 * EventFactory.createArrayBacked from a default for when no listener is registered and a combiner
 * over the registered callback array. Eight void events pass the same WorldRenderContext2 to every
 * listener in turn. The two block-outline events return a boolean, run every listener without
 * stopping early and combine the answers with a logical AND, giving true when none are registered.
 * Callers fire an event through its invoker, and nothing here fixes the order in which the stages
 * are fired.
 */
package net.selvotro.feather;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_12074;
import net.minecraft.class_239;

import org.jetbrains.annotations.Nullable;

/**
 * Events fired during world rendering.
 */
public final class WorldRenderEvents {

    /**
     * Holds only static events and is never instantiated.
     */
    private WorldRenderEvents() {
    }

    /**
     * Fired at the start of world rendering.
     */
    public static final Event<StartCallback> startEvent = EventFactory.createArrayBacked(
        StartCallback.class,
        context -> {},
        callbacks -> context -> {
            // Listeners run in the array order Fabric keeps, which is registration order by
            // default; a listener that throws stops the remaining ones from running.
            for (StartCallback callback : callbacks) {
                callback.onStart(context);
            }
        }
    );

    /**
     * Fired after setup.
     */
    public static final Event<AfterSetupCallback> afterSetupEvent = EventFactory.createArrayBacked(
        AfterSetupCallback.class,
        context -> {},
        callbacks -> context -> {
            for (AfterSetupCallback callback : callbacks) {
                callback.afterSetup(context);
            }
        }
    );

    /**
     * Fired before entities have been rendered.
     */
    public static final Event<BeforeEntitiesCallback> beforeEntitiesEvent = EventFactory.createArrayBacked(
        BeforeEntitiesCallback.class,
        context -> {},
        callbacks -> context -> {
            // Like the start event, this returns nothing, so listeners cannot cancel anything
            // through it.
            for (BeforeEntitiesCallback callback : callbacks) {
                callback.beforeEntities(context);
            }
        }
    );

    /**
     * Fired after entities have been rendered.
     */
    public static final Event<AfterEntitiesCallback> afterEntitiesEvent = EventFactory.createArrayBacked(
        AfterEntitiesCallback.class,
        context -> {},
        callbacks -> context -> {
            for (AfterEntitiesCallback callback : callbacks) {
                callback.afterEntities(context);
            }
        }
    );

    /**
     * Fired before the outline of a block is rendered.
     * Returns false if any listener returned false.
     */
    public static final Event<BeforeBlockOutlineCallback> beforeBlockOutlineEvent = EventFactory.createArrayBacked(
        BeforeBlockOutlineCallback.class,
        (context, hitResult) -> true,
        callbacks -> (context, hitResult) -> {
            // Starts true, so an outline renders unless some listener vetoes it.
            boolean shouldRender = true;
            // The loop has no break, so every listener still receives the call after one has
            // vetoed, and side effects in later listeners still happen.
            for (BeforeBlockOutlineCallback callback : callbacks) {
                if (!callback.beforeBlockOutline(context, hitResult)) {
                    shouldRender = false;
                }
            }
            // For example, listeners returning true, false, true give false; with no listeners the
            // loop is skipped and true is returned.
            return shouldRender;
        }
    );

    /**
     * Fired when the outline of a block is rendered.
     * Returns false if any listener returned false.
     */
    public static final Event<BlockOutlineCallback> blockOutlineEvent = EventFactory.createArrayBacked(
        BlockOutlineCallback.class,
        (context, blockOutlineRenderState) -> true,
        callbacks -> (context, blockOutlineRenderState) -> {
            // A single false from any listener makes the combined result false.
            boolean result = true;
            // As with the pre-outline event, every listener runs whatever earlier ones returned,
            // and each receives the same render state object.
            for (BlockOutlineCallback callback : callbacks) {
                if (!callback.onBlockOutline(context, blockOutlineRenderState)) {
                    result = false;
                }
            }
            // Two listeners returning true and true give true; a single false among any number of
            // listeners gives false.
            return result;
        }
    );

    /**
     * Fired before debug rendering.
     */
    public static final Event<BeforeDebugRenderCallback> beforeDebugRenderEvent = EventFactory.createArrayBacked(
        BeforeDebugRenderCallback.class,
        context -> {},
        callbacks -> context -> {
            for (BeforeDebugRenderCallback callback : callbacks) {
                callback.beforeDebugRender(context);
            }
        }
    );

    /**
     * Fired after translucent rendering.
     */
    public static final Event<AfterTranslucentCallback> afterTranslucentEvent = EventFactory.createArrayBacked(
        AfterTranslucentCallback.class,
        context -> {},
        callbacks -> context -> {
            // Each after-translucent listener gets the context in turn; the empty default lambda
            // makes invoking with no listeners a no-op.
            for (AfterTranslucentCallback callback : callbacks) {
                callback.afterTranslucent(context);
            }
        }
    );

    /**
     * Fired right before the world rendering finishes.
     */
    public static final Event<LastCallback> lastEvent = EventFactory.createArrayBacked(
        LastCallback.class,
        context -> {},
        callbacks -> context -> {
            for (LastCallback callback : callbacks) {
                callback.onLast(context);
            }
        }
    );

    /**
     * Fired at the end of world rendering.
     */
    public static final Event<EndCallback> endEvent = EventFactory.createArrayBacked(
        EndCallback.class,
        context -> {},
        callbacks -> context -> {
            for (EndCallback callback : callbacks) {
                callback.onEnd(context);
            }
        }
    );

    /**
     * Each callback interface has exactly one abstract method, so a listener can be registered as
     * a lambda or method reference matching that signature.
     */
    @FunctionalInterface
    public interface StartCallback {
        void onStart(WorldRenderContext2 context);
    }

    @FunctionalInterface
    public interface AfterSetupCallback {
        void afterSetup(WorldRenderContext2 context);
    }

    @FunctionalInterface
    public interface BeforeEntitiesCallback {
        void beforeEntities(WorldRenderContext2 context);
    }

    @FunctionalInterface
    public interface AfterEntitiesCallback {
        void afterEntities(WorldRenderContext2 context);
    }

    @FunctionalInterface
    public interface BeforeBlockOutlineCallback {
        /**
         * cursorTarget may be null, so implementations must check it before use; returning false
         * makes the combined event result false.
         */
        boolean beforeBlockOutline(WorldRenderContext2 context, @Nullable class_239 cursorTarget);
    }

    @FunctionalInterface
    public interface BlockOutlineCallback {
        /**
         * Returning false here makes the combined blockOutlineEvent result false, whatever the
         * other listeners return.
         */
        boolean onBlockOutline(WorldRenderContext2 context, class_12074 blockOutlineRenderState);
    }

    @FunctionalInterface
    public interface BeforeDebugRenderCallback {
        void beforeDebugRender(WorldRenderContext2 context);
    }

    @FunctionalInterface
    public interface AfterTranslucentCallback {
        void afterTranslucent(WorldRenderContext2 context);
    }

    @FunctionalInterface
    public interface LastCallback {
        void onLast(WorldRenderContext2 renderContext);
    }

    @FunctionalInterface
    public interface EndCallback {
        /**
         * The endEvent invoker hands every EndCallback the same renderContext object it was given.
         */
        void onEnd(WorldRenderContext2 renderContext);
    }
}
