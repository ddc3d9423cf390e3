/*
 * Keeps a preview row built from the search box text and draws it at a fixed place. Edits are
 * debounced on TaskScheduler tick counts: onSearchChanged marks an update pending and rebuilds the
 * row only once at least DEBOUNCE_MILLIS ticks have passed since the previous edit, and render
 * retries a pending update once that gap has been exceeded. No row is built while the public
 * screen field is null.
 */
package net.selvotro.feather;

import net.minecraft.class_342;
import net.minecraft.class_4267;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_642;

public class ServerSearchHandler {
    private static final ValueHolder<CoreModule> CONFIG = ModuleRegistry2.lazy(CoreModule.class);
    public static final int Y_OFFSET = -24;
    private static final int DEBOUNCE_MILLIS = 5;

    public class_4267 screen = null;

    private class_4267.class_4270 entry = null;

    private long lastUpdate = -1;
    private boolean pendingUpdate = false;

    public static boolean isServerListScreen(class_437 screen) {
        return screen instanceof class_500 && CONFIG.getValue().getConfig().serverSearchBar;
    }

    public void onSearchChanged(class_437 currentScreen, class_342 searchBox) {
        pendingUpdate = true;
        ServerListManager.getInstance().resetPingUpdates();
        // The first edit only starts the clock, leaving the update pending for render to pick up.
        if (lastUpdate < 0) {
            lastUpdate = TaskScheduler.getTickCount();
            return;
        }
        // Each quick edit restarts the window: edits at ticks 10 and 12 both wait, and a render at
        // tick 18 (18 - 12 = 6 > 5) performs the rebuild.
        if ((TaskScheduler.getTickCount() - lastUpdate) < DEBOUNCE_MILLIS) {
            lastUpdate = TaskScheduler.getTickCount();
            return;
        }
        lastUpdate = TaskScheduler.getTickCount();
        pendingUpdate = false;
        createEntry(currentScreen, searchBox.method_1882());
    }

    private void createEntry(class_437 currentScreen, String text) {
        if (screen == null) {
            return; //safety
        }
        entry = screen.new class_4270((class_500) currentScreen, new class_642(text, text, class_642.class_8678.field_45611));
    }

    public void render(class_437 currentScreen, class_342 searchBox, int mouseX, int mouseY, int width, float pTick) {
        // Until a row exists, render builds one from non-empty text and draws nothing that frame.
        if (entry == null) {
            if (!searchBox.method_1882().isEmpty()) {
                createEntry(currentScreen, searchBox.method_1882());
            }
            return;
        }
        if (pendingUpdate && (TaskScheduler.getTickCount() - lastUpdate) > DEBOUNCE_MILLIS) {
            onSearchChanged(currentScreen, searchBox);
        }
        // The row is drawn at a fixed y of 124 with size 305 by 32 and is centred horizontally:
        // for width 400, x is 200 - 152 = 48.
        final int y = 124;
        final int x = (width / 2) - 152;
        final int entryWidth = 305;
        final int entryHeight = 32;
        entry.method_46421(x);
        entry.method_46419(y);
        entry.method_73381(entryWidth);
        entry.method_73383(entryHeight);
        entry.method_25343(RenderMatrices.getDrawContext(), mouseX, mouseY, false, pTick);
        CONFIG.getValue().legacyHook();
    }
}
