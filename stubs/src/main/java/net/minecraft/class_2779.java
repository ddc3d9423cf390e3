// Stand-in for the game class net.minecraft.class_2779 (intermediary name), the server's advancement update: a plain
// stand-in holding whether it clears the client's advancements, the advancements it adds, the ids it removes, the
// progress it sets by id and whether it shows toasts (the game's constructor); no game logic.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_2779 {
    private final boolean field_12718;
    private final List<class_8779> field_12717;
    private final Set<class_2960> field_12715;
    private final Map<class_2960, class_167> field_12716;
    final boolean field_55580;
    public class_2779(boolean clearCurrent, Collection<class_8779> toEarn, Set<class_2960> toRemove, Map<class_2960, class_167> toSetProgress, boolean showToast) {
        this.field_12718 = clearCurrent;
        this.field_12717 = List.copyOf(toEarn);
        this.field_12715 = toRemove;
        this.field_12716 = toSetProgress;
        this.field_55580 = showToast;
    }
    public boolean method_11924() { return field_12718; }
    public Set<class_2960> method_11926() { return field_12715; }
    public Map<class_2960, class_167> method_11927() { return field_12716; }
    public List<class_8779> method_11928() { return field_12717; }
}
