// Stand-in for the game class net.minecraft.class_1011 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.io.InputStream;

public class class_1011 implements AutoCloseable {
    public static class_1011 method_4309(InputStream a) { return null; }
    public void close() {}
}
