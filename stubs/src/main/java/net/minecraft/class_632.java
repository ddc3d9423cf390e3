// Stand-in for the game class net.minecraft.class_632 (intermediary name), the client's advancement handler: it holds the
// client's advancement tree (method_53814) and each advancement's progress; the server's advancement update (method_2861)
// adds its advancements to the tree and sets their progress, telling its listener (class_633, the advancements screen
// while one is open), and an advancement it completes that shows a toast adds an advancement toast (class_367) to the
// toast manager; it selects a tab for its listener (method_2864). No game logic beyond that.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_632 {
    private final class_310 field_3684;
    private final class_163 field_46144 = new class_163();
    private final Map<class_8779, class_167> field_3681 = new HashMap<>();
    private class_632.class_633 field_3682;
    private class_8779 field_3685;
    public class_632() { this(class_310.method_1551()); }
    public class_632(class_310 client) { this.field_3684 = client; }

    public void method_2861(class_2779 packet) {
        field_46144.method_53691(packet.method_11928());
        for (Map.Entry<class_2960, class_167> entry : packet.method_11927().entrySet()) {
            class_8781 placed = field_46144.method_716(entry.getKey());
            if (placed == null) {
                continue;
            }
            class_167 progress = entry.getValue();
            field_3681.put(placed.method_53649(), progress);
            if (field_3682 != null) {
                field_3682.method_2865(placed, progress);
            }
            if (!packet.method_11924() && progress.method_740() && packet.field_55580
                    && placed.method_53647().comp_1913().map(class_185::method_823).orElse(false)) {
                field_3684.method_1566().method_1999(new class_367(placed.method_53649()));
            }
        }
    }
    public class_163 method_53814() { return field_46144; }
    public void method_2864(class_8779 tab, boolean local) {
        field_3685 = tab;
        if (field_3682 != null) {
            field_3682.method_2866(tab);
        }
    }
    public void method_2862(class_632.class_633 listener) {
        field_3682 = listener;
        field_46144.method_717(listener);
        if (listener != null) {
            field_3681.forEach((advancement, progress) -> {
                class_8781 placed = field_46144.method_716(advancement.comp_1919());
                if (placed != null) {
                    listener.method_2865(placed, progress);
                }
            });
            listener.method_2866(field_3685);
        }
    }

    // What the handler tells its listener, besides the tree's news.
    public interface class_633 extends class_163.class_164 {
        void method_2865(class_8781 advancement, class_167 progress);
        void method_2866(class_8779 advancement);
    }
}
