// Stand-in for the game class net.minecraft.class_7594 (intermediary name), the client's message handler: a plain
// stand-in written from the client's uses of it. A game message (a server's system message) goes to the chat HUD (the
// HUD stand-in has no overlay line, so an overlay message goes there too).
package net.minecraft;

public class class_7594 {
    private final class_310 field_39779;
    public class_7594(class_310 client) { this.field_39779 = client; }
    public Object method_44944() { return null; }
    public void method_44736(class_2561 message, boolean overlay) {
        field_39779.field_1705.method_1743().method_1812(message);
    }
}
