// Stand-in for the Fabric API's Screens helper: the list of button widgets kept for each screen; a button added to it
// is added to the screen (drawn with it and given its input), as through the API's list.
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
            return BUTTONS.computeIfAbsent(screen, s -> new ArrayList<>() {
                @Override
                public boolean add(class_339 button) {
                    s.method_37063(button);
                    return super.add(button);
                }
            });
        }
    }
}
