// Stand-in for the game class net.minecraft.class_329 (intermediary name), the in-game HUD: a plain stand-in written
// from the client's uses of it; it holds the chat HUD (made with the client), and its render (which the program's HUD
// mixins hook) draws nothing of the game's own.
package net.minecraft;

public class class_329 {
    public class_338 field_2021;
    private final class_310 client;
    public class_329(class_310 client) {
        this.client = client;
        field_2021 = new class_338(client);
    }
    public static class_2960 method_71644(class_6880<class_1291> a) { return null; }
    public class_338 method_1743() { return field_2021; }
    // What the server's title packets set: the title, the subtitle and the overlay (action bar) message, held.
    public class_2561 title;
    public class_2561 subtitle;
    public class_2561 overlayMessage;
    public void method_34004(class_2561 a) { title = a; }
    public void method_34002(class_2561 a) { subtitle = a; }
    public void method_1758(class_2561 a0, boolean a1) { overlayMessage = a0; }
    public int method_1738() { return 0; }
    // The HUD's render, once a frame in a world: its parts that the program's HUD mixins hook, the main part and the
    // crosshair, each drawing nothing of the game's own, then the chat HUD's render (focused while the chat screen is open).
    public void method_1753(class_332 context, class_9779 tickCounter) {
        method_1766(context, tickCounter);
        method_1736(context, tickCounter);
        field_2021.method_75804(context, client.field_1772, method_1738(), (int) client.field_1729.method_1603(),
                (int) client.field_1729.method_1604(), client.field_1755 instanceof class_408, false);
    }
    public void method_1766(class_332 context, class_9779 tickCounter) {}
    public void method_1736(class_332 context, class_9779 tickCounter) {}
    // The other parts the HUD mixins hook: the player's health and stats (which ask for the vehicle whose health they
    // show: none), the bottom part, the food and the armor.
    public void method_1760(class_332 context) { method_1734(); }
    protected class_1309 method_1734() { return null; }
    public void method_1759(class_332 context, class_9779 tickCounter) {}
    public void method_58477(class_332 context, class_1657 player, int a2, int a3) {}
    public static void method_58478(class_332 context, class_1657 player, int a2, int a3, int a4, int a5) {}

    public static class class_11220 {
        public static class_329.class_11220 field_59820;
        public static class_329.class_11220 field_59822;
    }
}
