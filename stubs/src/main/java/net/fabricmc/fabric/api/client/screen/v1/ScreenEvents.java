// Stand-in for the Fabric API's ScreenEvents: AFTER_INIT, fired by the host after a screen is initialised, and the
// per-screen render events, one set kept for each screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, callbacks -> (client, screen, scaledWidth, scaledHeight) -> {
        for (AfterInit callback : callbacks) callback.afterInit(client, screen, scaledWidth, scaledHeight);
    });

    private static final Map<class_437, PerScreen> SCREENS = new WeakHashMap<>();

    private ScreenEvents() {
    }

    public static Event<BeforeRender> beforeRender(class_437 screen) {
        return of(screen).beforeRender;
    }

    public static Event<AfterRender> afterRender(class_437 screen) {
        return of(screen).afterRender;
    }

    public static Event<AfterBackground> afterBackground(class_437 screen) {
        return of(screen).afterBackground;
    }

    private static PerScreen of(class_437 screen) {
        synchronized (SCREENS) {
            return SCREENS.computeIfAbsent(screen, s -> new PerScreen());
        }
    }

    private static final class PerScreen {
        final Event<BeforeRender> beforeRender = EventFactory.createArrayBacked(BeforeRender.class, callbacks -> (screen, context, mouseX, mouseY, tickDelta) -> {
            for (BeforeRender callback : callbacks) callback.beforeRender(screen, context, mouseX, mouseY, tickDelta);
        });
        final Event<AfterRender> afterRender = EventFactory.createArrayBacked(AfterRender.class, callbacks -> (screen, context, mouseX, mouseY, tickDelta) -> {
            for (AfterRender callback : callbacks) callback.afterRender(screen, context, mouseX, mouseY, tickDelta);
        });
        final Event<AfterBackground> afterBackground = EventFactory.createArrayBacked(AfterBackground.class, callbacks -> (screen, context, mouseX, mouseY, tickDelta) -> {
            for (AfterBackground callback : callbacks) callback.afterBackground(screen, context, mouseX, mouseY, tickDelta);
        });
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface BeforeRender {
        void beforeRender(class_437 screen, class_332 context, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 context, int mouseX, int mouseY, float tickDelta);
    }

    @FunctionalInterface
    public interface AfterBackground {
        void afterBackground(class_437 screen, class_332 context, int mouseX, int mouseY, float tickDelta);
    }
}
