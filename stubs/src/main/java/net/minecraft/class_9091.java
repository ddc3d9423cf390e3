// Stand-in for the game class net.minecraft.class_9091 (intermediary name), the client's cookie response: the cookie's key
// and its bytes (none where the client holds none); it says so as text.
package net.minecraft;

public class class_9091 extends class_2596<Object> {
    private final class_2960 key;
    private final byte[] payload;
    public class_9091(class_2960 key, byte[] payload) {
        this.key = key;
        this.payload = payload;
    }
    @Override
    public String toString() { return "cookie " + key + " " + (payload == null ? "none" : java.util.HexFormat.of().formatHex(payload)); }
}
