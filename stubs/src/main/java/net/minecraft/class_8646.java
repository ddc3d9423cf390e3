// Stand-in for the game class net.minecraft.class_8646 (intermediary name), a scoreboard display slot: a plain placeholder
// with only the members the client code uses (the sidebar, whose id is 1); no game logic.
package net.minecraft;

public enum class_8646 {
    field_45157(1);

    private final int id;
    class_8646(int id) { this.id = id; }
    public int method_52621() { return id; }
}
