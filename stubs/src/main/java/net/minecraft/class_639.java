// Stand-in for the game class net.minecraft.class_639 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_639 {
    private final String host;
    private final int port;

    public class_639(String host, int port) { this.host = host; this.port = port; }
    /** "host" or "host:port" (25565 when no port is given). */
    public static class_639 method_2950(String a) {
        int colon = a.lastIndexOf(':');
        return colon < 0 ? new class_639(a, 25565) : new class_639(a.substring(0, colon), Integer.parseInt(a.substring(colon + 1)));
    }
    public String method_2952() { return host; }
    public int method_2954() { return port; }
}
