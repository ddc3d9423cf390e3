// Stand-in for the game class net.minecraft.class_2744 (intermediary name), the server's entity equipment update packet:
// a plain stand-in; it names an entity by its id and the stacks its slots now hold, and the play handler applies it; no
// game logic beyond that.
package net.minecraft;

import com.mojang.datafixers.util.Pair;
import java.util.List;

public class class_2744 {
    private final int field_12565;
    private final List<Pair<class_1304, class_1799>> field_25721;
    public class_2744(int id, List<Pair<class_1304, class_1799>> equipmentList) {
        field_12565 = id;
        field_25721 = equipmentList;
    }
    public int method_11820() { return field_12565; }
    public List<Pair<class_1304, class_1799>> method_30145() { return field_25721; }
}
