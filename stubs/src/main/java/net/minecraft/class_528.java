// Stand-in for the game class net.minecraft.class_528 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_528 extends class_4280<class_528.class_7414> {

    public static class class_4272 extends class_528.class_7414 {
    }

    public static class class_7414 extends class_4280.class_4281 {
    }
}
