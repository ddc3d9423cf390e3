// Stand-in for the game class net.minecraft.class_3414 (intermediary name), a sound event: a plain stand-in written from
// the client's uses of it; it holds its id; no game logic.
package net.minecraft;

public class class_3414 {
    private final class_2960 field_15199;
    public class_3414() { this(null); }
    public class_3414(class_2960 id) { this.field_15199 = id; }
    // A sound event of the id.
    public static class_3414 method_47908(class_2960 id) { return new class_3414(id); }
    public class_2960 method_14833() { return field_15199; }
}
