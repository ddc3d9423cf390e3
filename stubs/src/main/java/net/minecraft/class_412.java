// Stand-in for the game class net.minecraft.class_412 (intermediary name), the connect screen: a plain stand-in written
// from the client's uses of it. Connecting opens it and hands the connection to the server the address names: there is
// no network here, so the host's stand-in server (set by the host) takes it; no game logic beyond that.
package net.minecraft;

public class class_412 extends class_437 {
    /** The host's stand-in server, which logs the connecting client in (set by the host). */
    public static Server server;

    private class_412(class_437 a0, class_2561 a1) {}

    public static void method_36877(class_437 a0, class_310 a1, class_639 a2, class_642 a3, boolean a4, class_9112 a5) {
        class_412 screen = new class_412(a0, class_2561.method_43471("connect.failed"));
        a1.method_1507(screen);
        screen.method_2130(a1, a2, a3, a5);
    }

    private void method_2130(class_310 a0, class_639 a1, class_642 a2, class_9112 a3) {
        if (server != null) {
            server.connect(a1, a2);
        }
    }

    @FunctionalInterface
    public interface Server {
        void connect(class_639 address, class_642 info);
    }
}
