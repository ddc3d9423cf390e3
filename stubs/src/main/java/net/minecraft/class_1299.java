// Stand-in for the game class net.minecraft.class_1299 (intermediary name), an entity type: a plain stand-in written from
// the client's uses of it; of the types, those the host's world holds or its server spawns (a zombie, a horse, a player, an end crystal)
// are made with their sizes and registered under their ids, each making its entities (a player is made from its player
// list entry, not by its type); no game logic.
package net.minecraft;

import java.util.function.BiFunction;

public class class_1299<T> {
    public static class_1299 field_42456;
    public static class_1299 field_42460;
    public static Object field_6133;
    public static final class_1299<class_1309> field_6051 = register("zombie", class_1309::new, 0.6F, 1.95F);
    public static final class_1299<class_1498> field_6139 = register("horse", class_1498::new, 1.3964844F, 1.6F);
    public static final class_1299<class_1657> field_6097 = register("player", null, 0.6F, 1.8F);
    public static final class_1299<class_1511> field_6110 = register("end_crystal", class_1511::new, 2.0F, 2.0F);
    private final BiFunction<class_1299<T>, class_1937, T> factory;
    private final class_4048 dimensions;
    public class_1299() { this(null, null); }
    private class_1299(BiFunction<class_1299<T>, class_1937, T> factory, class_4048 dimensions) { this.factory = factory; this.dimensions = dimensions; }
    private static <T> class_1299<T> register(String path, BiFunction<class_1299<T>, class_1937, T> factory, float width, float height) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60654(path), new class_1299<>(factory, class_4048.method_18384(width, height)));
    }
    public class_4048 method_18386() { return dimensions; }
    public class_6880.class_6883<class_1299<?>> method_40124() { return new class_6880.class_6883<>(this); }
    // Its translation key comes from its id in the entity type registry.
    public String method_5882() { class_2960 id = class_7923.field_41177.method_10221(this); return id == null ? null : id.method_42093("entity"); }
    // An entity of this type in the world.
    public T method_5883(class_1937 a) { return factory.apply(this, a); }
}
