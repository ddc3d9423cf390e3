// Stand-in for the game class net.minecraft.class_4770 (intermediary name), a fire block: a plain placeholder with only the members the client
// code uses; no game logic.
package net.minecraft;

public class class_4770 {
    // An entity in a fire catches fire, as the game's (one immune to fire aside): its negative fire ticks (its immunity)
    // count up, else a server's player's rise by 1 or 2; once they are not negative it burns for 8 seconds.
    public static void method_67678(class_1297 a0) {
        if (!a0.method_5753()) {
            if (a0.method_20802() < 0) {
                a0.method_20803(a0.method_20802() + 1);
            } else if (a0 instanceof class_3222) {
                a0.method_20803(a0.method_20802() + java.util.concurrent.ThreadLocalRandom.current().nextInt(1, 3));
            }
            if (a0.method_20802() >= 0) {
                a0.method_5639(8.0F);
            }
        }
    }
}
