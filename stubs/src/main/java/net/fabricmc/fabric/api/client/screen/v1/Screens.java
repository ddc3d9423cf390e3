// Stand-in for the Fabric API's Screens helper: the list of button widgets kept for each screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    private static final Map<class_437, List<class_339>> BUTTONS = new WeakHashMap<>();

    private Screens() {
    }

    public static List<class_339> getButtons(class_437 screen) {
        synchronized (BUTTONS) {
            return BUTTONS.computeIfAbsent(screen, s -> new ArrayList<>());
        }
    }
}
