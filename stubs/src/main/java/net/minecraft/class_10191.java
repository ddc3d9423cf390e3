// Stand-in for the game class net.minecraft.class_10191 (intermediary name), the equipment assets' keys: a plain stand-in
// written from the client's uses of it; each key holds its asset's id; no game logic.
package net.minecraft;

public class class_10191 {
    public static class_5321<class_10394> field_54134 = of("leather");
    public static class_5321<class_10394> field_54137 = of("gold");
    public static class_5321<class_10394> field_54138 = of("diamond");
    public static class_5321<class_10394> field_54140 = of("netherite");
    private static class_5321<class_10394> of(String path) { return new class_5321<>(class_2960.method_60656(path)); }
}
