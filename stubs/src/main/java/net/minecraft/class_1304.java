// Stand-in for the game class net.minecraft.class_1304 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;

public enum class_1304 {
    field_6166, field_6169, field_6171, field_6172, field_6173, field_6174;
    public static final List<class_1304> field_54086 = List.of(values()); // all slots
    // Its name: the lower-case name of the slot.
    public String method_5923() {
        return switch (this) {
            case field_6166 -> "feet";
            case field_6169 -> "head";
            case field_6171 -> "offhand";
            case field_6172 -> "legs";
            case field_6173 -> "mainhand";
            case field_6174 -> "chest";
        };
    }
    // Its type: a hand's, or worn armor's.
    public class_1305 method_5925() { return this == field_6173 || this == field_6171 ? class_1305.field_6177 : class_1305.field_6178; }

    public enum class_1305 {
        field_6177, field_6178
    }
}
