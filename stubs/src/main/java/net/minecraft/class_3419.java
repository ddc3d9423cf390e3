// Stand-in for the game class net.minecraft.class_3419 (intermediary name), the sound categories: a plain placeholder with
// only the members the client code uses; each has its name; no game logic.
package net.minecraft;

public enum class_3419 {
    field_15245("block"), field_15246("voice"), field_15247("record"), field_15248("player"), field_15251("hostile"), field_15252("weather"),
    field_15253("music"), field_15254("neutral"), field_15256("ambient"), field_15250("master");
    private final String name;
    class_3419(String name) { this.name = name; }
    // The category's name.
    public String method_14840() { return name; }
}
