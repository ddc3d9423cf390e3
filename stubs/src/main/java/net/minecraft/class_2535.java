// Stand-in for the game class net.minecraft.class_2535 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.net.InetSocketAddress;

public class class_2535 {
    // Whether it is the integrated server's local connection (a singleplayer world's) rather than a server's.
    private final boolean local;
    public class_2535() { this(false); }
    public class_2535(boolean local) { this.local = local; }
    public static class_2535 method_10753(InetSocketAddress a0, Object a1, Object a2) { return null; }
    // A packet sent: the server at its other end receives it (the host's stand-in server, which prints it).
    public static java.util.function.Consumer<Object> server = packet -> {};
    public void method_10743(Object a) { server.accept(a); }
    public float method_10745() { return 0.0F; }
    public void method_10747(class_2561 a) {}
    public void method_10754() {}
    public boolean method_10756() { return local; }
    public boolean method_10758() { return false; }
    public float method_10762() { return 0.0F; }
    public void method_10768() {}
    public void method_52903(String a0, Object a1, class_2921 a2) {}
}
