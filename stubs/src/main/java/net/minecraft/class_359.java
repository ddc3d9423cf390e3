// Stand-in for the game class net.minecraft.class_359 (intermediary name), the subtitles overlay: a plain stand-in written
// from the client's uses of it and the program's mixins on it. Drawn with the HUD, it listens to the sounds played while
// the subtitles option is on; a sound with a subtitle adds it (or keeps one with the same text), and a subtitle is shown
// three seconds; it draws nothing of the game's own; no game logic beyond that.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_359 implements class_1145 {
    private final class_310 field_2182;
    private final List<class_359.class_360> field_2183 = new ArrayList<>();
    private boolean field_2184;
    public class_359() { this(null); }
    public class_359(class_310 client) { this.field_2182 = client; }
    public void method_1957(class_332 context) {
        boolean shown = field_2182.field_1690.method_42443().method_41753();
        if (!field_2184 && shown) {
            field_2182.method_1483().method_4878(this);
            field_2184 = true;
        } else if (field_2184 && !shown) {
            field_2182.method_1483().method_4866(this);
            field_2184 = false;
        }
        field_2183.removeIf(entry -> !entry.method_60574());
    }
    public void method_4884(class_1113 sound, class_1146 soundSet, float range) {
        if (soundSet == null || soundSet.method_4886() == null) {
            return;
        }
        class_2561 text = soundSet.method_4886();
        if (!field_2183.isEmpty()) {
            for (class_359.class_360 entry : field_2183) {
                if (entry.method_1960().equals(text)) {
                    entry.time = System.currentTimeMillis();
                    return;
                }
            }
        }
        field_2183.add(new class_359.class_360(text, range));
    }

    public static class class_360 {
        private final class_2561 text;
        private final float range;
        long time = System.currentTimeMillis();
        public class_360() { this(null, 0.0F); }
        public class_360(class_2561 text, float range) {
            this.text = text;
            this.range = range;
        }
        public class_2561 method_1960() { return text; }
        // Whether it is still shown: three seconds from its last sound.
        public boolean method_60574() { return System.currentTimeMillis() - time < 3000L; }
    }
}
