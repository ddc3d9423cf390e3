/*
 * Declares one event field per render stage, each made by EventFactory.create from a callback
 * interface, a do-nothing lambda and a factory that folds the given callbacks into one lambda of
 * that same interface. The void events pass the same WorldRenderContext2 to every callback in the
 * order the collection yields them. The two boolean events also call every callback and return
 * false if any one of them returned false. The nested functional interfaces fix each event's
 * parameters and return type.
 */
package net.selvotro.feather;

import net.minecraft.class_12074;
import net.minecraft.class_239;

import org.jetbrains.annotations.Nullable;

public final class RenderEvents {

    /**
     * With a private constructor and only static members, the class is never instantiated.
     */
    private RenderEvents() {
    }

    /**
     * Every void event below has this shape: the second argument ignores its context and returns
     * nothing, and the third returns a lambda that loops over the callbacks and forwards the
     * context to each.
     */
    public static final Subscribable<FrameStartCallback> frameStartEvent =
            EventFactory.create(FrameStartCallback.class,
                    (context) -> {
                    },
                    (callbacks) -> (context) -> {
                        // An exception thrown by one callback leaves the loop, so the callbacks
                        // after it are not called for that invocation.
                        for (final FrameStartCallback callback : callbacks) {
                            callback.onStart(context);
                        }
                    }
            );

    public static final Subscribable<AfterSetupCallback> afterSetupEvent =
            EventFactory.create(AfterSetupCallback.class,
                    (context) -> {
                    },
                    (callbacks) -> (context) -> {
                        for (final AfterSetupCallback callback : callbacks) {
                            callback.afterSetup(context);
                        }
                    }
            );

    public static final Subscribable<BeforeEntitiesCallback> beforeEntitiesEvent =
            EventFactory.create(BeforeEntitiesCallback.class,
                    (context) -> {
                    },
                    (callbacks) -> (context) -> {
                        for (final BeforeEntitiesCallback callback : callbacks) {
                            callback.beforeEntities(context);
                        }
                    }
            );

    public static final Subscribable<AfterEntitiesCallback> afterEntitiesEvent =
            EventFactory.create(AfterEntitiesCallback.class,
                    (context) -> {
                    },
                    (callbacks) -> (context) -> {
                        for (final AfterEntitiesCallback callback : callbacks) {
                            callback.afterEntities(context);
                        }
                    }
            );

    /**
     * Here the do-nothing lambda returns true, so it lets the outline through.
     */
    public static final Subscribable<BeforeBlockOutlineCallback> beforeBlockOutlineEvent =
            EventFactory.create(BeforeBlockOutlineCallback.class,
                    (context, hit) -> true,
                    (callbacks) -> (context, hit) -> {
                        // The flag starts true and can only turn false, so the result is a logical
                        // AND of all callback results; with no callbacks it stays true.
                        boolean shouldRender = true;
                        for (final BeforeBlockOutlineCallback callback : callbacks) {
                            // There is no early return: callbacks after a false one still run.
                            // Example: three callbacks returning true, false, true are all called,
                            // and the result is false.
                            if (!callback.beforeBlockOutline(context, hit)) {
                                shouldRender = false;
                            }
                        }
                        return shouldRender;
                    }
            );

    /**
     * Folds callbacks exactly like beforeBlockOutlineEvent, but each one receives a class_12074
     * instead of a nullable class_239.
     */
    public static final Subscribable<BlockOutlineCallback> blockOutlineEvent =
            EventFactory.create(BlockOutlineCallback.class,
                    (worldRenderContext, outlineState) -> true,
                    (callbacks) -> (worldRenderContext, outlineState) -> {
                        boolean shouldRender = true;
                        for (final BlockOutlineCallback callback : callbacks) {
                            if (!callback.onBlockOutline(worldRenderContext, outlineState)) {
                                shouldRender = false;
                            }
                        }
                        return shouldRender;
                    }
            );

    public static final Subscribable<BeforeDebugRenderCallback> beforeDebugRenderEvent =
            EventFactory.create(BeforeDebugRenderCallback.class,
                    (context) -> {
                    },
                    (callbacks) -> (context) -> {
                        for (final BeforeDebugRenderCallback callback : callbacks) {
                            callback.beforeDebugRender(context);
                        }
                    }
            );

    public static final Subscribable<AfterTranslucentCallback> afterTranslucentEvent =
            EventFactory.create(AfterTranslucentCallback.class,
                    (context) -> {
                    },
                    (callbacks) -> (context) -> {
                        for (final AfterTranslucentCallback callback : callbacks) {
                            callback.afterTranslucent(context);
                        }
                    }
            );

    public static final Subscribable<RenderLastCallback> renderLastEvent =
            EventFactory.create(RenderLastCallback.class,
                    (context) -> {
                    },
                    (callbacks) -> (context) -> {
                        for (final RenderLastCallback callback : callbacks) {
                            callback.onLast(context);
                        }
                    }
            );

    public static final Subscribable<RenderEndCallback> renderEndEvent =
            EventFactory.create(RenderEndCallback.class,
                    (context) -> {
                    },
                    (callbacks) -> (context) -> {
                        for (final RenderEndCallback callback : callbacks) {
                            callback.onEnd(context);
                        }
                    }
            );

    @FunctionalInterface
    public interface FrameStartCallback {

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


    /**
     * A false return from any implementation makes the combined beforeBlockOutlineEvent result
     * false.
     */
    @FunctionalInterface
    public interface BeforeBlockOutlineCallback {

        /**
         * hit is marked nullable, so implementations must check it before use.
         */
        boolean beforeBlockOutline(WorldRenderContext2 context, @Nullable class_239 hit);
    }


    /**
     * A false return from any implementation makes the combined blockOutlineEvent result false.
     */
    @FunctionalInterface
    public interface BlockOutlineCallback {

        boolean onBlockOutline(WorldRenderContext2 worldRenderContext, class_12074 outlineState);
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
    public interface RenderLastCallback {

        void onLast(WorldRenderContext2 context);
    }

    /**
     * Implementations receive the context from renderEndEvent's combined lambda, one after
     * another.
     */
    @FunctionalInterface
    public interface RenderEndCallback {

        void onEnd(WorldRenderContext2 context);
    }
}
