// Stand-in for the game class net.minecraft.class_12155 (intermediary name), the entities' hitbox renderer: it marks
// the state whose hitbox it drew; no game logic beyond that.
package net.minecraft;

public class class_12155 {
    public void method_23109(class_10017 state) {
        state.hitbox = true;
    }
}
