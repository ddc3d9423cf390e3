// Stand-in for the game class net.minecraft.class_8673 (intermediary name), the common part of the network handlers: a
// plain stand-in written from the client's uses of it; it holds the connection and answers the server's cookie request;
// no game logic beyond that.
package net.minecraft;

public class class_8673 {
    protected final class_2535 field_45589;
    protected class_8673(class_2535 connection) { this.field_45589 = connection; }
    // The server's cookie request: the client answers with the cookie it holds under that key (none: it keeps no
    // cookies of a transfer here).
    public void method_55845(class_9088 a) { field_45589.method_10743(new class_9091(a.comp_2194(), null)); }
    // The server's resource pack: its prompt and download are the game's, not held here.
    public void method_52784(class_2720 a) {}
}
