// Stand-in for the game class net.minecraft.class_1299 (intermediary name), an entity type: a plain stand-in written from
// the client's uses of it; of the types, those the host's server spawns (a horse, a player) are made and registered
// under their ids, each making its entities (a player is made from its player list entry, not by its type); no game logic.
package net.minecraft;

import java.util.function.BiFunction;

public class class_1299<T> {
    public static class_1299 field_42456;
    public static class_1299 field_42460;
    public static Object field_6110;
    public static Object field_6133;
    public static final class_1299<class_1498> field_6139 = register("horse", class_1498::new);
    public static final class_1299<class_1657> field_6097 = register("player", null);
    private final BiFunction<class_1299<T>, class_1937, T> factory;
    public class_1299() { this(null); }
    private class_1299(BiFunction<class_1299<T>, class_1937, T> factory) { this.factory = factory; }
    private static <T> class_1299<T> register(String path, BiFunction<class_1299<T>, class_1937, T> factory) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60654(path), new class_1299<>(factory));
    }
    public class_4048 method_18386() { return null; }
    public class_6880.class_6883<class_1299<?>> method_40124() { return new class_6880.class_6883<>(this); }
    // Its translation key comes from its id in the entity type registry.
    public String method_5882() { class_2960 id = class_7923.field_41177.method_10221(this); return id == null ? null : id.method_42093("entity"); }
    // An entity of this type in the world.
    public T method_5883(class_1937 a) { return factory.apply(this, a); }
}
