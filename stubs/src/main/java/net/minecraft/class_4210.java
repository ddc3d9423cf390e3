// Stand-in for the game class net.minecraft.class_4210 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4210 {
    public class_4210() {}
    public class_4210(class_1267 a0) {}
}
