// Stand-in for the game class net.minecraft.class_163 (intermediary name), the advancement tree (the client's advancement
// manager): it places the advancement entries added (method_53691) under their parents, an entry without a parent as a
// root, one whose parent it does not hold left out; it tells its listener (class_164, the advancements screen while one
// is open) of each root and dependent added, and of all it holds when the listener is set; no game logic beyond that.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class class_163 {
    private final Map<class_2960, class_8781> field_1157 = new LinkedHashMap<>();
    private final Set<class_8781> field_1154 = new LinkedHashSet<>();
    private final Set<class_8781> field_1156 = new LinkedHashSet<>();
    private class_163.class_164 field_1155;

    public void method_53691(Collection<class_8779> advancements) {
        for (class_8779 advancement : advancements) {
            method_53692(advancement);
        }
    }
    private boolean method_53692(class_8779 advancement) {
        class_8781 parent = advancement.comp_1920().comp_1912().map(field_1157::get).orElse(null);
        if (parent == null && advancement.comp_1920().comp_1912().isPresent()) {
            return false;
        }
        class_8781 placed = new class_8781(advancement, parent);
        if (parent != null) {
            parent.method_53650(placed);
        }
        field_1157.put(advancement.comp_1919(), placed);
        if (parent == null) {
            field_1154.add(placed);
            if (field_1155 != null) {
                field_1155.method_723(placed);
            }
        } else {
            field_1156.add(placed);
            if (field_1155 != null) {
                field_1155.method_721(placed);
            }
        }
        return true;
    }
    public Collection<class_8781> method_53693() { return field_1157.values(); }
    public Iterable<class_8781> method_715() { return field_1154; }
    public class_8781 method_716(class_2960 id) { return field_1157.get(id); }
    public void method_717(class_163.class_164 listener) {
        this.field_1155 = listener;
        if (listener != null) {
            field_1154.forEach(listener::method_723);
            field_1156.forEach(listener::method_721);
        }
    }

    // What the tree tells its listener.
    public interface class_164 {
        void method_723(class_8781 root);
        void method_720(class_8781 root);
        void method_721(class_8781 dependent);
        void method_719(class_8781 dependent);
        void method_722();
    }
}
