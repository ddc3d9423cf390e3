// Stand-in for the Fabric API's ScreenMouseEvents: the per-screen event asking whether a mouse click may reach the
// screen; a click is allowed only if every callback allows it.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_11909;
import net.minecraft.class_437;

public final class ScreenMouseEvents {
    private static final Map<class_437, Event<AllowMouseClick>> ALLOW_MOUSE_CLICK = new WeakHashMap<>();

    private ScreenMouseEvents() {
    }

    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        synchronized (ALLOW_MOUSE_CLICK) {
            return ALLOW_MOUSE_CLICK.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AllowMouseClick.class, callbacks -> (target, click) -> {
                for (AllowMouseClick callback : callbacks) {
                    if (!callback.allowMouseClick(target, click)) return false;
                }
                return true;
            }));
        }
    }

    @FunctionalInterface
    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, class_11909 click);
    }
}
