// Stand-in for the game class net.minecraft.class_1059 (intermediary name), a texture atlas: a plain stand-in written
// from the client's uses of it; it stitches nothing: each sprite asked for by its id is made once and kept, in the order
// asked, covering the whole of the atlas's texture (textures/atlas/PATH.png of the atlas id), which it names.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1059 {
    private final class_2960 texture;
    public final Map<class_2960, class_1058> sprites = new LinkedHashMap<>();
    public class_1059(Object atlasId) {
        texture = atlasId instanceof class_2960 id ? class_2960.method_60655(id.method_12836(), "textures/atlas/" + id.method_12832() + ".png") : null;
    }
    public class_1058 method_4608(class_2960 a) { return sprites.computeIfAbsent(a, id -> new class_1058(texture, 0.0F, 0.0F, 1.0F, 1.0F)); }
}
