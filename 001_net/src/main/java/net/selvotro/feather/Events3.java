package net.selvotro.feather;

public interface Events3 {
    Subscribable<Listener> firstRenderEvent = createEvent();
    Subscribable<Listener> secondRenderEvent = createEvent();
    Subscribable<Listener> thirdRenderEvent = createEvent();
    Subscribable<Listener> fourthRenderEvent = createEvent();
    Subscribable<Listener> fifthRenderEvent = createEvent();
    Subscribable<Listener> sixthRenderEvent = createEvent();
    Subscribable<Listener> seventhRenderEvent = createEvent();
    Subscribable<Listener> eighthRenderEvent = createEvent();
    Subscribable<Listener> ninthRenderEvent = createEvent();
    Subscribable<Listener> tenthRenderEvent = createEvent();
    Subscribable<Listener> eleventhRenderEvent = createEvent();
    Subscribable<Listener> twelfthRenderEvent = createEvent();

    /**
     * Runs once per field when Events3 initializes, so the VulkanModDetector result at that moment
     * holds for all twelve events.
     */
    private static Subscribable<Listener> createEvent() {
        if (VulkanModDetector.isLoaded()) {
            // uses the shared empty listener so hasListeners can tell when nothing is registered
            return EventFactory.create(Listener.class, EmptyListener.INSTANCE, Events3::combine);
        } else {
            return EventFactory.create(Listener.class, Events3::combine);
        }
    }

    static boolean hasListeners(Subscribable<Listener> event) {
        // Identity check: only the shared INSTANCE counts as empty, so any other no-op listener
        // counts as registered.
        return event.getListener() != EmptyListener.INSTANCE;
    }

    interface Listener {
        void execute(RenderContext ctx);
    }

    static Listener combine(Listener[] listeners) {
        return ctx -> {
            // Runs in array order; an exception skips the rest.
            for (Listener listener : listeners) listener.execute(ctx);
        };
    }

    final class EmptyListener implements Events3.Listener {
        static final EmptyListener INSTANCE = new EmptyListener();

        /**
         * Private so INSTANCE stays the only instance.
         */
        private EmptyListener() {
        }

        @Override
        public void execute(RenderContext ctx) {
        }
    }
}
