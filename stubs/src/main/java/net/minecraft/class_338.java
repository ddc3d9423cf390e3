// Stand-in for the game class net.minecraft.class_338 (intermediary name), the chat HUD: a plain stand-in written from the
// client's uses of it. Made with the client, it holds its message lists; a message added (method_1812, through
// method_44811, where the program's ChatMessageNullGuard hooks the line's making) becomes a line (class_303) put at the
// front of the messages (method_58744) and printed (`[chat HUD] TEXT`); no game logic.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    public List<class_303> field_2061 = new ArrayList<>();
    public List<class_303.class_7590> field_2064 = new ArrayList<>();
    public int field_2066;
    public boolean field_2067;
    private final class_310 client;
    public class_338(class_310 a) { client = a; }
    // The chat's width in pixels for a width option (the game's default: 1.0, 320 pixels); its scale option's default is 1.0.
    public static int method_1806(double a) { return class_3532.method_15357(a * 280.0 + 40.0); }
    public void method_1803(String a) {}
    public void method_1808(boolean a) {}
    // The chat's height in pixels: its focused height's (the option's default 1.0: 180) while the chat screen is open, else its
    // unfocused height's (the option's default: 90).
    public int method_1810() { return client.field_1755 instanceof class_408 ? 180 : 90; }
    public int method_1811() { return method_1806(1.0); }
    public void method_1812(class_2561 a) { method_44811(a, null, null); }
    // A message with its signature and tag made into a line at the HUD's tick count, shown and kept.
    public void method_44811(class_2561 a0, class_7469 a1, class_7591 a2) {
        class_303 line = new class_303(client.field_1705.method_1738(), a0, a2);
        System.out.println("[chat HUD] " + a0.getString());
        method_1815(line);
        method_58744(line);
    }
    public int method_1813() { return 0; }
    public double method_1814() { return 1.0; }
    public void method_1815(class_303 a) {}
    public void method_58744(class_303 a) { field_2061.add(0, a); }
    public void method_58743(class_338.class_9477 a) {}
    public class_338.class_9477 method_58745() { return null; }
    public void method_75804(class_332 a0, class_327 a1, int a2, int a3, int a4, boolean a5, boolean a6) {}

    public static class class_9477 {
    }
}
