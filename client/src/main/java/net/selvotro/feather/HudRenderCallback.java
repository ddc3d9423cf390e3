/*
 * Defines three HUD render events, and each one passes its ZLayerMatrixStack to every registered
 * callback inside a named GL debug group. OVERLAY_PRE leaves a "Render overlay" group open after
 * its callbacks, and TAIL closes it before its own. OVERLAY_PRE must therefore fire before TAIL in
 * a frame for the pushes and pops to pair up.
 */
package net.selvotro.feather;

/**
 * Callbacks for rendering into the HUD.
 */
public interface HudRenderCallback {
        /**
         * Callbacks run in the order EventFactory supplies them, all inside the OVERLAY debug
         * group.
         */
        Subscribable<HudRenderCallback> OVERLAY = EventFactory.create(HudRenderCallback.class, callbacks -> matrices -> {
            GlDebugMarkers.pushGroup("RenderHudCallback.OVERLAY");
            for (HudRenderCallback callback : callbacks) {
                callback.render(matrices);
            }
            GlDebugMarkers.popGroup("RenderHudCallback.OVERLAY");
        });

        /**
         * Opens the "Render overlay" debug group after running its callbacks.
         */
        Subscribable<HudRenderCallback> OVERLAY_PRE = EventFactory.create(HudRenderCallback.class, callbacks -> matrices -> {
            GlDebugMarkers.pushGroup("RenderHudCallback.OVERLAY_PRE");
            for (HudRenderCallback callback : callbacks) {
                callback.render(matrices);
            }
            GlDebugMarkers.popGroup("RenderHudCallback.OVERLAY_PRE");
            // This is pushed only after the pre group has been popped, so the groups stay nested.
            // It then spans everything drawn until TAIL pops it.
            GlDebugMarkers.pushGroup("Render overlay");
        });

        /**
         * Closes the "Render overlay" debug group before running its callbacks.
         */
        Subscribable<HudRenderCallback> TAIL = EventFactory.create(HudRenderCallback.class, callbacks -> matrices -> {
            // This pop must come before TAIL's own group is pushed, or the debug groups would
            // overlap instead of nesting.
            GlDebugMarkers.popGroup("Render overlay");
            GlDebugMarkers.pushGroup("RenderHudCallback.TAIL");
            for (HudRenderCallback callback : callbacks) {
                callback.render(matrices);
            }
            GlDebugMarkers.popGroup("RenderHudCallback.TAIL");
        });

        void render(ZLayerMatrixStack matrices);
}
