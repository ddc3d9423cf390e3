// Stand-in for the game class net.minecraft.class_8685 (intermediary name), a player's skin textures: a plain placeholder
// with only the members the client code uses, holding the skin's model (wide, the default, or slim); no game logic.
package net.minecraft;

public class class_8685 {
    private final class_8685.HolderOf_method_15434 model;
    public class_8685(String model) { this.model = new class_8685.HolderOf_method_15434(model); }
    // Its body texture: the default skin's, Steve's of its model (no cape, no elytra).
    public class_8685.HolderOf_comp_3627 comp_1626() { return new class_8685.HolderOf_comp_3627(class_2960.method_60656("textures/entity/player/" + model.method_15434() + "/steve.png")); }
    public class_8685.HolderOf_comp_3627 comp_1627() { return null; }
    public class_8685.HolderOf_comp_3627 comp_1628() { return null; }
    public class_8685.HolderOf_method_15434 comp_1629() { return model; }
    // The type the client code reaches only through comp_1626(), never by name: a stand-in with what it calls.
    public static class HolderOf_comp_3627 {
        private final class_2960 path;
        public HolderOf_comp_3627(class_2960 path) { this.path = path; }
        public class_2960 comp_3627() { return path; }
    }
    // The type the client code reaches only through comp_1629(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_15434 {
        private final String name;
        public HolderOf_method_15434(String name) { this.name = name; }
        public String method_15434() { return name; }
    }
}
