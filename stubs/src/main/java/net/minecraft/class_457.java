// Stand-in for the game class net.minecraft.class_457 (intermediary name), the advancements screen: a plain stand-in
// written from the client's uses of it and the program's mixin on it. It holds the client's advancement handler; its
// render centres its 252x140 window and draws the tree's 234x113 area (no tab is selected: no advancement is known),
// then the window and its title; a click and a scroll are taken in the window; no game logic beyond that.
package net.minecraft;

public class class_457 extends class_437 {
    private static final class_2960 field_2717 = class_2960.method_60656("textures/gui/advancements/window.png");
    private final class_632 field_2721;
    private class_454 field_2719;
    public class_457() { this(null); }
    public class_457(Object a) {
        super(class_2561.method_43471("gui.advancements"));
        this.field_2721 = (class_632) a;
    }
    public Object method_2335(class_8781 a) { return null; }
    // The tab of an advancement's root: none is known.
    protected class_454 method_2336(class_8781 node) { return null; }
    protected void method_25426() {}
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int x = (field_22789 - 252) / 2;
        int y = (field_22790 - 140) / 2;
        method_2337(context, mouseX, mouseY, x, y);
        method_2334(context, x, y, mouseX, mouseY);
    }
    // The selected tab's tree, or the empty area without one.
    private void method_2337(class_332 context, int mouseX, int mouseY, int x, int y) {
        if (field_2719 == null) {
            context.method_25294(x + 9, y + 18, x + 9 + 234, y + 18 + 113, 0xFF000000);
        }
    }
    private void method_2334(class_332 context, int x, int y, int mouseX, int mouseY) {
        context.method_25290(null, field_2717, x, y, 0.0F, 0.0F, 252, 140, 256, 256);
        context.method_51439(field_22793, field_22785, x + 8, y + 6, 0xFF404040, false);
    }
    public boolean method_25402(class_11909 click, boolean doubled) {
        int x = (field_22789 - 252) / 2;
        int y = (field_22790 - 140) / 2;
        if (click.method_74245() == 0 && click.comp_4798() >= x && click.comp_4798() < x + 252 && click.comp_4799() >= y && click.comp_4799() < y + 140) {
            return true;
        }
        return super.method_25402(click, doubled);
    }
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return field_2719 != null;
    }
    public boolean method_25404(class_11908 a) {
        if (field_22787.field_1690.field_1844.method_1417(a)) {
            field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(a);
    }
}
