// Stand-in for the game class net.minecraft.class_1145 (intermediary name), a listener to the sounds played: a plain
// stand-in written from the client's uses of it.
package net.minecraft;

public interface class_1145 {
    void method_4884(class_1113 sound, class_1146 soundSet, float range);
}
