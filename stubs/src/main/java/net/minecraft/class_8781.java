// Stand-in for the game class net.minecraft.class_8781 (intermediary name), a placed advancement: an advancement entry in
// the client's advancement tree with its parent and children, whose root is the top of its parents; no game logic.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_8781 {
    private final class_8779 field_46077;
    private final class_8781 field_46078;
    private final Set<class_8781> field_46079 = new LinkedHashSet<>();
    public class_8781(class_8779 advancementEntry, class_8781 parent) {
        this.field_46077 = advancementEntry;
        this.field_46078 = parent;
    }
    public class_161 method_53647() { return field_46077.comp_1920(); }
    public class_8779 method_53649() { return field_46077; }
    public class_8781 method_53651() { return field_46078; }
    public void method_53650(class_8781 child) { field_46079.add(child); }
    public Iterable<class_8781> method_53653() { return field_46079; }
    public class_8781 method_53652() { return method_53648(this); }
    public static class_8781 method_53648(class_8781 advancement) {
        class_8781 root = advancement;
        while (root.field_46078 != null) {
            root = root.field_46078;
        }
        return root;
    }
}
