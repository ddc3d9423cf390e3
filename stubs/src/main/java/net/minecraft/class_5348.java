// Stand-in for the game class net.minecraft.class_5348 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_5348 {
    public interface class_5245<T> {
    }
}
