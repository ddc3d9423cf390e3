// Stand-in for the game class net.minecraft.class_1011 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.io.InputStream;

public class class_1011 implements AutoCloseable {
    public static class_1011 method_4309(InputStream a) { return null; }
    public void close() {}
    public int method_4307() { return 0; }
    public int method_4323() { return 0; }
    public void method_4325(java.io.File a0) throws java.io.IOException {}
    public int[] method_48463() { return new int[0]; }
}
