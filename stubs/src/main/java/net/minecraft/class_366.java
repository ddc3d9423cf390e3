// Stand-in for the game class net.minecraft.class_366 (intermediary name), a recipe toast: a plain stand-in written from the
// client's uses of it and the program's mixins on it; it draws its background; no game logic.
package net.minecraft;

public class class_366 extends class_368 {
    public void method_1986(class_332 a0, Object a1, long a2) {
        a0.method_52706(null, class_2960.method_60656("toast/recipe"), 0, 0, (int) method_29049(), (int) method_29050());
    }
}
