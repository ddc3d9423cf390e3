// Stand-in for the game class net.minecraft.class_1060 (intermediary name), the game's texture manager: a plain
// stand-in written from the client's uses of it; it holds the textures registered under their ids (field_5286, which
// the program reads through its accessor mixin), loading one asked for that is not there yet.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> field_5286 = new HashMap<>();
    public void method_4616(class_2960 a0, Object a1) {
        if (a1 instanceof class_1044 texture) {
            field_5286.put(a0, texture);
        }
    }
    // As the game's: a texture not yet registered is read from its resource and registered.
    public class_1044 method_4619(class_2960 a) {
        return field_5286.computeIfAbsent(a, id -> {
            class_1049 texture = new class_1049(id);
            texture.load();
            return texture;
        });
    }
}
