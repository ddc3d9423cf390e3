// Stand-in for the game class net.minecraft.class_500 (intermediary name), the multiplayer screen: a plain stand-in
// written from the client's uses of it and the program's mixins on it. Made with the screen it came from (which Escape
// returns to), its first init loads the server list (class_641, from servers.dat) and makes the list of its servers
// (class_4267) between its layout's header and footer (class_8132); it draws the list and hands it the clicks, and joins
// a server through the connect screen; no game logic beyond that (its buttons are not made).
package net.minecraft;

public class class_500 extends class_437 {
    private final class_8132 field_62178 = new class_8132(this, 33, 60);
    private final class_437 field_3049;
    protected class_4267 field_3043;
    private class_641 field_3040;
    // Its Delete and Edit buttons (the game's, not made here).
    private class_4185 field_3047;
    private class_4185 field_3041;
    private boolean field_3048;
    public class_500(class_437 a) {
        super(class_2561.method_43471("multiplayer.title"));
        field_3049 = a;
    }
    protected void method_25426() {
        if (!field_3048) {
            field_3048 = true;
            field_3040 = new class_641(field_22787);
            field_3040.method_2981();
            field_3043 = new class_4267(this, field_22787, field_22789, field_62178.method_57727(), field_62178.method_48998(), 36);
            field_3043.method_20125(field_3040);
        }
    }
    public void method_25394(class_332 a0, int a1, int a2, float a3) {
        field_3043.method_25311(a0, a1, a2, a3);
        super.method_25394(a0, a1, a2, a3);
    }
    public boolean method_25402(class_11909 a0, boolean a1) {
        return super.method_25402(a0, a1) || field_3043.method_25402(a0, a1);
    }
    public void method_25419() { field_22787.method_1507(field_3049); }
    public class_641 method_2529() { return field_3040; }
    // Its buttons' states for the selected entry, and the answer to deleting the selected server (neither is reached here:
    // the stand-in makes no buttons).
    public void method_20121() {}
    public void method_20377(boolean a) {}
    // Joins the server, through the connect screen.
    public void method_2548(class_642 a) { class_412.method_36877(this, field_22787, class_639.method_2950(a.field_3761), a, false, null); }
}
