// Stand-in for the game class net.minecraft.class_8132 (intermediary name), a screen's layout of a header, a body and a
// footer: a plain stand-in written from the client's uses of it; it holds its screen and the header's and footer's
// heights and answers the body's height between them; no game logic beyond that.
package net.minecraft;

public class class_8132 {
    private final class_437 field_42494;
    private final int field_42495;
    private final int field_42496;
    public class_8132(class_437 a0, int a1, int a2) {
        field_42494 = a0;
        field_42495 = a1;
        field_42496 = a2;
    }
    public int method_48998() { return field_42495; }
    public int method_48994() { return field_42496; }
    public int method_57727() { return field_42494.field_22790 - field_42495 - field_42496; }
}
