// Stand-in for the game class net.minecraft.class_6368 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_6368 {
    public String method_36898() { return null; }
    public java.net.InetSocketAddress method_36902() { return null; }
    public String method_36900() { return null; }
}
