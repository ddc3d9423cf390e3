// Stand-in for the game class net.minecraft.class_337 (intermediary name), the boss bar overlay: a plain stand-in written
// from the client's uses of it and the program's mixins on it. It keeps the boss bars the server has sent (by name, each
// one's progress from 0 to 1); its render (method_1796) draws each one centred below the top of the screen, its bar
// and its name above it; no game logic beyond that.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_337 {
    public final Map<String, Float> bars = new LinkedHashMap<>();
    public void method_1796(class_332 context) {
        if (bars.isEmpty()) {
            return;
        }
        int width = context.method_51421();
        class_327 font = class_310.method_1551().field_1772;
        int y = 12;
        for (Map.Entry<String, Float> bar : bars.entrySet()) {
            int x = width / 2 - 91;
            context.method_25294(x, y, x + 182, y + 5, 0xFF3C0A3C);
            context.method_25294(x, y, x + (int) (182 * bar.getValue()), y + 5, 0xFFE33CE3);
            class_2561 name = class_2561.method_43470(bar.getKey());
            context.method_27535(font, name, width / 2 - font.method_27525(name) / 2, y - 9, -1);
            y += 19;
        }
    }
}
