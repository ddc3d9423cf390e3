// Stand-in for the game class net.minecraft.class_7367 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_7367<T> {
    T get() throws java.io.IOException;
}
