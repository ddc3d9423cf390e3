// Stand-in for the game class net.minecraft.class_456 (intermediary name), an advancement's widget in its tab: a plain
// stand-in holding its tab, advancement, display, progress and place (the display's, 28 by 27 a step); the mouse is over
// it within its 26x26 frame (method_2329); its tooltip (method_2331) draws nothing; no game logic.
package net.minecraft;

public class class_456 {
    private final class_454 field_2703;
    private final class_310 field_2704;
    private final class_8781 field_46143;
    private final class_185 field_2712;
    private final int field_2711;
    private final int field_2710;
    private class_167 field_2714;
    public class_456(class_454 tab, class_310 client, class_8781 advancement, class_185 display) {
        this.field_2703 = tab;
        this.field_2704 = client;
        this.field_46143 = advancement;
        this.field_2712 = display;
        this.field_2711 = class_3532.method_15357(display.method_818() * 28.0F);
        this.field_2710 = class_3532.method_15357(display.method_819() * 27.0F);
    }
    public void method_2333(class_167 progress) { this.field_2714 = progress; }
    public int method_2327() { return field_2711; }
    public int method_2326() { return field_2710; }
    public boolean method_2329(int originX, int originY, int mouseX, int mouseY) {
        int left = originX + field_2711;
        int top = originY + field_2710;
        return mouseX >= left && mouseX <= left + 26 && mouseY >= top && mouseY <= top + 26;
    }
    // Draws the widget's tooltip.
    public void method_2331(class_332 context, int originX, int originY, float alpha, int x, int y) {}
}
