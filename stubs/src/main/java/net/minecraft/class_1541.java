// Stand-in for the game class net.minecraft.class_1541 (intermediary name), a primed TNT: a plain stand-in written from the
// client's uses of it; it holds its fuse; no game logic.
package net.minecraft;

public class class_1541 extends class_1297 {
    // Its fuse: 80 ticks at priming, one less each tick; burnt out, it leaves the world (its explosion is the server's part).
    private int fuse = 80;
    public int method_6969() { return fuse; }
    @Override
    public void method_5773() {
        if (--fuse <= 0) {
            ((class_638) field_6002).method_2945(method_5628(), class_1297.class_5529.field_26999);
        }
    }
}
