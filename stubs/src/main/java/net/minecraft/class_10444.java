// Stand-in for the game class net.minecraft.class_10444 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10444 {
    public class class_10446 implements class_4597 {
    }
}
