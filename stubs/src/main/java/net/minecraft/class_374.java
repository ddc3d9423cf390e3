// Stand-in for the game class net.minecraft.class_374 (intermediary name), the toast manager: a plain stand-in written from
// the client's uses of it and the program's mixins on it. A toast added waits in its queue; its draw (after the current
// screen, each frame) shows up to five, each updated with its time on screen (ms since its first draw) and drawn at its
// place down the window's right edge until it is hidden; no game logic beyond that.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class class_374 {
    private final class_310 field_2245;
    private final List<class_368> field_2243 = new ArrayList<>();
    private final List<class_368> field_2242 = new ArrayList<>();
    private final Map<class_368, Long> shownSince = new IdentityHashMap<>();
    public class_374() { this(null); }
    public class_374(class_310 client) { this.field_2245 = client; }
    public void method_1996(class_332 context) {
        while (field_2243.size() < 5 && !field_2242.isEmpty()) {
            field_2243.add(field_2242.remove(0));
        }
        long now = System.currentTimeMillis();
        int y = 0;
        for (class_368 toast : new ArrayList<>(field_2243)) {
            long time = now - shownSince.computeIfAbsent(toast, shown -> now);
            toast.method_61989(this, time);
            context.method_51448().pushMatrix();
            context.method_51448().translate(field_2245.method_22683().method_4486() - toast.method_29049(), y);
            toast.method_1986(context, field_2245.field_1772, time);
            context.method_51448().popMatrix();
            y += (int) toast.method_29050();
            if (toast.method_61988() == class_368.class_369.field_2209) {
                field_2243.remove(toast);
                shownSince.remove(toast);
            }
        }
    }
    public void method_1999(class_368 toast) { field_2242.add(toast); }
    // How many toasts the last frame updated, through this draw or the program's (the game renderer starts each frame's
    // count, each toast's update adds itself; the host's state line reads it).
    public int updated;
    public int shown() { return updated; }
    // A toast of the type with the token, shown or waiting.
    public <T extends class_368> T method_1997(Class<? extends T> type, Object token) {
        for (List<class_368> toasts : List.of(field_2243, field_2242)) {
            for (class_368 toast : toasts) {
                if (type.isInstance(toast) && token.equals(toast.method_1987())) {
                    return type.cast(toast);
                }
            }
        }
        return null;
    }
    public void method_2000() {
        field_2243.clear();
        field_2242.clear();
        shownSince.clear();
    }
}
