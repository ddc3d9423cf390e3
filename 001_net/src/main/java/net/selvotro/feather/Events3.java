package net.selvotro.feather;

public interface Events3 {
    Event2<Listener> firstRenderEvent = createEvent();
    Event2<Listener> secondRenderEvent = createEvent();
    Event2<Listener> thirdRenderEvent = createEvent();
    Event2<Listener> fourthRenderEvent = createEvent();
    Event2<Listener> fifthRenderEvent = createEvent();
    Event2<Listener> sixthRenderEvent = createEvent();
    Event2<Listener> seventhRenderEvent = createEvent();
    Event2<Listener> eighthRenderEvent = createEvent();
    Event2<Listener> ninthRenderEvent = createEvent();
    Event2<Listener> tenthRenderEvent = createEvent();
    Event2<Listener> eleventhRenderEvent = createEvent();
    Event2<Listener> twelfthRenderEvent = createEvent();

    /**
     * Runs once per field when Events3 initializes, so the VulkanModDetector result at that moment
     * holds for all twelve events.
     */
    private static Event2<Listener> createEvent() {
        if (VulkanModDetector.isLoaded()) {
            // uses the shared empty listener so hasListeners can tell when nothing is registered
            return EventFactory.create(Listener.class, EmptyListener.INSTANCE, Events3::combine);
        } else {
            return EventFactory.create(Listener.class, Events3::combine);
        }
    }

    static boolean hasListeners(Event2<Listener> event) {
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
