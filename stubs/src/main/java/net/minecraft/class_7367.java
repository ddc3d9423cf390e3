// Stand-in for the game class net.minecraft.class_7367 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.io.InputStream;

public class class_7367<T> {
    public InputStream get() { return null; }
}
