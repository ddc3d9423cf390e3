/*
 * Declares the render-phase events (world, composite, GUI and fallback) as shared constants, each
 * built once by createEvent when the interface initialises. Listeners share one ComponentHolder2
 * context per dispatch, and combine merges the registered listeners into a single invoker.
 */
package net.selvotro.feather;

public interface Events3 {
    Subscribable<Listener> worldAfterSetup = createEvent();
    Subscribable<Listener> worldAfterOpaqueBlocks = createEvent();
    Subscribable<Listener> worldAfterEntities = createEvent();
    Subscribable<Listener> worldAfterTranslucency = createEvent();
    Subscribable<Listener> worldEnd = createEvent();
    Subscribable<Listener> compositeEnd = createEvent();
    Subscribable<Listener> guiStart = createEvent();
    Subscribable<Listener> guiBeforePreBlur = createEvent();
    Subscribable<Listener> guiBeforePostBlur = createEvent();
    Subscribable<Listener> guiInventoryPlayerPip = createEvent();
    Subscribable<Listener> guiEnd = createEvent();
    Subscribable<Listener> fallbackPhase = createEvent();

    private static Subscribable<Listener> createEvent() {
        if (VulkanModDetector.isVulkanModLoaded()) {
            // uses the shared empty listener so hasListeners can tell when nothing is registered
            return EventFactory.create(Listener.class, EmptyListener.INSTANCE, Events3::combine);
        } else {
            // No empty listener is passed here, so what hasListeners reports depends on the
            // invoker EventFactory returns when nothing is registered.
            return EventFactory.create(Listener.class, Events3::combine);
        }
    }

    static boolean hasListeners(Subscribable<Listener> event) {
        // Compares by reference, so only the exact shared instance counts as having no listeners.
        return event.getListener() != EmptyListener.INSTANCE;
    }

    interface Listener {
        void execute(ComponentHolder2 ctx);
    }

    static Listener combine(Listener[] listeners) {
        return ctx -> {
            // Runs listeners in array order with the same ctx; an empty array does nothing, and an
            // exception from one listener skips the rest.
            for (Listener listener : listeners) listener.execute(ctx);
        };
    }

    final class EmptyListener implements Events3.Listener {
        /**
         * Kept as a single instance because hasListeners relies on identity.
         */
        static final EmptyListener INSTANCE = new EmptyListener();

        private EmptyListener() {
        }

        @Override
        public void execute(ComponentHolder2 ctx) {
        }
    }
}
